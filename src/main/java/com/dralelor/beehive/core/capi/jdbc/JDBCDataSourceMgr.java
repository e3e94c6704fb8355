package com.dralelor.beehive.core.capi.jdbc;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.internal.jdbc.DataSourceInfo;

import javax.sql.DataSource;

/**
 * Retrieves JDBC data sources from the platform for this customer.
 * 
 */
public interface JDBCDataSourceMgr
    extends Manager
{
    /**
     * Key under which this manager is looked up in the registry. Changing it breaks every lookup
     * that uses the literal name.
     */
    public static final String REGISTRY_NAME = "JDBCDataSourceMgr";

    /**
     * The JDBC <code>DataSource</code>, which is allocated for the
     * current customer used in the current request response cycle.
     *
     * @return <code>DataSource</code>, which is allocated by the
     *         current customer.
     */

    DataSource getDataSource();

    /**
     * Returns the <code>DataSourceInfo</code> of the data source, which is used
     * to create a database connection in the current context.
     *
     * @return the <code>DataSourceInfo</code> of the data source used in the
     * current context.
     */
    DataSourceInfo getDataSourceInfo();

}
