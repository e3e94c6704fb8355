package com.dralelor.beehive.core.internal.jdbc;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.jdbc.JDBCDataSourceMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import javax.sql.DataSource;

/**
 * This class provides the data source for JDBC queries. The data source
 * information is configured via the 'dralelor.jdbc' configuration
 * properties.
 */
public class JDBCDataSourceMgrImpl extends ManagerImpl implements JDBCDataSourceMgr {
    
    /**
     * Lazily created singleton; guarded by the synchronized getInstance.
     */
    private static JDBCDataSourceMgr instance;
    
    // Connection pool to the database = connection pool for jdbc queries
    private DataSource defaultDS = null;
    // The DataSourceInfo object for the default data source
    private DataSourceInfo defaultDSInfo = null;
    
    private JDBCDataSourceMgrImpl() 
    {
    }
    
    /**
     * Synchronized so concurrent first calls cannot create two managers.
     */
    public static synchronized JDBCDataSourceMgr getInstance()
    {
        if (instance == null) { // prevent instantiating multiple managers
            instance = new JDBCDataSourceMgrImpl();
        }
        return instance;
    }
    
    public void onStartup()
    { 
        Logger.log(LogScope.DEBUG, "core", this, 
                   "ServerEnvironment JDBCDataSourceMgrImpl onStartupHook starts.");

    }
    
    /**
     * Reuses the ORM engine's data source; this lazy initialization is not synchronized.
     */
    public DataSource getDataSource()
    {
        // we can reuse the dataSource object that is allocated in
        // the ORM Engine as a singleton
        if (defaultDS == null) {
            defaultDS = ORMEngine.getInstance().getJDBCManager().getDataSource();
        }
        return defaultDS;
    }
        
    public DataSourceInfo getDataSourceInfo()
    {
        if (defaultDSInfo == null) {
            ORMEngine engine = ORMEngine.getInstance();
            
            defaultDSInfo = new DataSourceInfoImpl();
            
            // The configured JNDI lookup name is used as the data source name; where none is
            // configured (the data source name must not be blank), the property key stands in.
            defaultDSInfo.setDataSourceName(engine.getProperties().getProperty("dralelor.jdbc.jndiLookupName",
                    "dralelor.jdbc.jndiLookupName"));
            defaultDSInfo.setDescription(engine.getProperty("dralelor.jdbc.description"));
            // Password, server and user must be configured; a missing or blank property throws
            // IllegalArgumentException.
            defaultDSInfo.setPassword(engine.getProperty("dralelor.jdbc.password"));
            defaultDSInfo.setServerName(engine.getProperty("dralelor.jdbc.serverName"));            
            defaultDSInfo.setUser(engine.getProperty("dralelor.jdbc.user"));
            
            // Tablespace properties are optional; missing ones become "".
            defaultDSInfo.setIndexTablespaceName(engine.getProperty("dralelor.jdbc.tablespaces.index"));
            defaultDSInfo.setUserTablespaceName(engine.getProperty("dralelor.jdbc.tablespaces.users"));
            defaultDSInfo.setTempTablespaceName(engine.getProperty("dralelor.jdbc.tablespaces.temp"));
            
        }
        return defaultDSInfo;
    }
 
}
