package com.dralelor.beehive.core.internal.lockmanager.dao;

import com.dralelor.beehive.core.capi.environment.ORMMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

/**
 * Utility class.
 *
 */
public class LockDaoUtils
{
    /**
     * Compared against SQLException.getErrorCode() to detect a duplicate key on insert.
     */
    protected static final int ORACLE_UNIQUE_CONSTRAINT_ERROR = 1; // error code for unique constraint violation
        
    /** Returns current connection and does
     * ISH connection bookkeeping
     * 
     * @return
     */
    protected static Connection getConnection()
    {
        // Loops only while a SQLException is thrown; a null, closed or read-only connection
        // returns null at once instead of retrying.
        Connection connection = null;

        // keep looping until a good connection is returned
        while(connection == null)
        {
            try
            {
                ORMMgr mgr = (ORMMgr) NamingMgr.getInstance().lookupManager ( "ORMMgr" );
                connection = mgr.getORMEngine().getJDBCManager().getCurrentConnection();
                if ((connection == null) || connection.isClosed() || connection.isReadOnly())
                {
            
                    Logger.log(LogScope.ERROR, "lock-mgr", LockDaoUtils.class, "ISH-CORE-2663");
                    // Callers must handle a null connection; no retry happens for this case.
                    return null;
                }
                else if (!mgr.getORMEngine().getTransactionManager().isTransactionRunning())
                {                    
                    // Auto-commit is switched on so each lock statement takes effect immediately.
                    // A transaction of the caller on the shared connection keeps it off: switching
                    // it on would commit that transaction and leave it on for the caller.
                    connection.setAutoCommit(true);
                                        
                }                               
            }
            catch (SQLException sqlException)
            {
                // log the exception and retry after a sec
                Logger.log(LogScope.ERROR, "lock-mgr", LockDaoUtils.class, "ISH-CORE-2607", sqlException.getMessage());
    
                try
                {
                    // An interrupt cuts the one second wait short and the retry continues; the
                    // interrupt flag is not restored.
                    TimeUnit.SECONDS.sleep(1);
                }
                catch (InterruptedException e)
                {
                    // just retry getting connection
                }
            }           
        }
    
        return connection;
    }
    
    /** Will close current ISH connection
     * 
     * @param connection
     */
    protected static void closeConnection(Connection connection)
    {
        ORMMgr mgr = (ORMMgr) NamingMgr.getInstance().lookupManager ( "ORMMgr" );
        // The argument is ignored; the manager's current connection is closed instead.
        mgr.getORMEngine().getJDBCManager().closeCurrentConnection();
    }
    
    /** Cleanup method for ResultSet
     * 
     * @param rs
     */
    protected static void cleanupResults (ResultSet rs)
    {
        Statement stmt = null;
        
        if (rs == null)
        {
            // nothing to do
            return;
        }
        
        try 
        {
            // The statement is closed first; the result set is only closed when a statement
            // exists.
            stmt = rs.getStatement();
            if (stmt != null)
            {
                stmt.close();
                rs.close();
            }
        }
        catch (SQLException e)
        {
            // catch all the bad stuff...log it for future scenario where there is a leak that you can debug ...
            Logger.log(LogScope.ERROR, "lock-manager", LockDaoUtils.class, "ISH-CORE-2699", e);
        }  
    }
    
}
