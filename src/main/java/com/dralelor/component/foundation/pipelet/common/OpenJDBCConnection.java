/*
 * Opens a JDBC connection from the data source that the naming manager's JDBCDataSourceMgr
 * provides, applies the configured auto-commit mode and publishes the connection to the pipeline
 * under Connection. init must succeed first, since it checks both mandatory settings and fixes the
 * autoCommit flag that execute applies to every new connection.
 */
package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.jdbc.JDBCDataSourceMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.capi.common.NestedException;

import java.sql.Connection;
import java.sql.SQLException;

public class OpenJDBCConnection extends Pipelet {

    public static final String IO_CONNECTION_NAME = "Connection";

    private String cfg_autoCommit;
    private String cfg_connectionCartridge;
    boolean autoCommit;

    public void init() throws PipelineInitializationException, SystemException {
        cfg_autoCommit = (String) getConfiguration().get("AutoCommit");
        if (cfg_autoCommit != null && cfg_autoCommit.trim().length() != 0) {
            // Boolean.valueOf yields true only for 'true' in any letter case; any other non-blank
            // text, such as 'yes' or '1', turns auto-commit off.
            autoCommit = Boolean.valueOf(cfg_autoCommit.trim()).booleanValue();
        } else {
            throw new PipelineInitializationException("Mandatory attribute 'AutoCommit' was not found in pipelet configuration.");
        }
        cfg_connectionCartridge = (String) getConfiguration().get("ConnectionCartridge");
        if (cfg_connectionCartridge == null || cfg_connectionCartridge.trim().length() == 0) {
            throw new PipelineInitializationException("Mandatory attribute 'ConnectionCartridge' was not found in pipelet configuration.");
        }

    }

    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {

        Connection con = getJDBCConnection();

        try {
            con.setAutoCommit(autoCommit);
        } catch (SQLException ex) {
            // SQL failures are rethrown wrapped in NestedException instead of being returned as an
            // error code, so the pipeline receives no connection.
            throw new NestedException(ex);
        }
        // The connection is not closed here and stays open after this step.
        dict.put(IO_CONNECTION_NAME, con);

        return PIPELET_NEXT;
    }

    private Connection getJDBCConnection() {

        try {
            JDBCDataSourceMgr mgr = (JDBCDataSourceMgr) NamingMgr.getInstance().lookupManager("JDBCDataSourceMgr");
            return mgr.getDataSource().getConnection();
        } catch (SQLException ex) {

            throw new NestedException(ex);
        }

    }

}
