package com.dralelor.beehive.core.dbinit.preparer.database;

import com.dralelor.beehive.core.capi.jdbc.JDBCDataSourceMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.dbinit.capi.Preparer;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Gathers the optimizer statistics of the schema's tables; the database init runs it after the other preparers.
 * Oracle gathers them with DBMS_STATS, other databases (H2) with ANALYZE. The one parameter names the statistics
 * settings the database init hands on.
 */
public class DatabaseStatisticsPreparer extends Preparer
{
    /**
     * @return true if the preparer got its one parameter
     */
    @Override
    public boolean checkParameters()
    {
        return getNumberOfParameters() == 1;
    }

    /**
     * Gathers the statistics of all tables of the database user's schema.
     *
     * @return true if the statistics were gathered
     */
    @Override
    public boolean prepare()
    {
        // The statement and connection are closed by try-with-resources, statement first, also
        // when execute throws.
        JDBCDataSourceMgr mgr = (JDBCDataSourceMgr)NamingMgr.getInstance().lookupManager("JDBCDataSourceMgr");
        try (Connection con = mgr.getDataSource().getConnection(); Statement stmt = con.createStatement())
        {
            // The product name is matched in upper case, so a name containing "oracle" in any case
            // takes the DBMS_STATS branch.
            if (con.getMetaData().getDatabaseProductName().toUpperCase().contains("ORACLE"))
            {
                stmt.execute("BEGIN DBMS_STATS.GATHER_SCHEMA_STATS(USER); END;");
            }
            else
            {
                stmt.execute("ANALYZE");
            }
            return true;
        }
        catch (SQLException ex)
        {
            Logger.log(LogScope.ERROR, "dbinit", this, "core.Exception", ex);
            // Only SQLException becomes false; any other exception leaves the method.
            return false;
        }
    }
}
