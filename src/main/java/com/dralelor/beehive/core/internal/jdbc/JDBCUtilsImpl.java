package com.dralelor.beehive.core.internal.jdbc;

import com.dralelor.beehive.core.capi.environment.ORMMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCDataSourceMgr;
import com.dralelor.beehive.core.capi.jdbc.StoredProcedureCallResult;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This is a simple singleton utility that sends a sql statement thr
 * jdbc and gets the result
 */
public class JDBCUtilsImpl
{
    /**
     * The procedure call is substituted for {0} with MessageFormat, so a single quote in it is
     * taken as a quote character and dropped, and a literal brace in it is read as another
     * placeholder. Each line that dbms_output buffered is appended to the temporary CLOB with a
     * trailing newline. The CLOB is then returned through the single out bind, which comes after
     * all the procedure's own ? bindings.
     */
    private static final String STMT_PROC_CALL =
                                                   "DECLARE " +
                                                       " line VARCHAR2(255); " +
                                                       " done NUMBER; " +
                                                       " buffer CLOB; " +
                                                       "BEGIN " +
                                                       " dbms_lob.createtemporary(buffer, FALSE, 2); " +
                                                       " dbms_output.enable(1000000); " +
                                                       " {0}; " +
                                                       " LOOP " +
                                                       "  dbms_output.get_line( line, done ); " +
                                                       "  EXIT WHEN done = 1; " +
                                                       "  dbms_lob.writeappend(buffer, nvl(length(line),0)+1, line||chr(10)); " +
                                                       " END LOOP; " +
                                                       " :buffer := buffer; " +
                                                       " dbms_output.disable; " +
                                                       "END;";

    /**
     * The only instance; it exists to serve as the source object passed to the logger.
     */
    private static JDBCUtilsImpl _instance = new JDBCUtilsImpl();
    /**
     * Computed lazily by getClientInfo and never reset, so later changes to the host or server
     * name are not picked up. The check and the assignment are not synchronized, so concurrent
     * first calls may each compute it; they produce the same value.
     */
    private static String clientInfo;

    private JDBCUtilsImpl()
    {
    }

    /**
     * utility method to close a jdbc connection
     * 
     * @param con
     *            the jdbc connection to close
     */
    public static void close(Connection con)
    {
        if (con != null)
        {
            try
            {
                con.close();
            }
            catch (SQLException ex)
            {
                // A failure to close is logged, not rethrown, so callers can use these methods in
                // finally blocks without masking an earlier exception.
                Logger.log(LogScope.ERROR, "core", _instance, "ISH-CORE-2382", ex);
            }
        }
    }

    /**
     * utility method to close a jdbc statement
     * 
     * @param stmt
     *            the jdbc statement to close
     */
    public static void close(Statement stmt)
    {
        if (stmt != null)
        {
            try
            {
                stmt.close();
            }
            catch (SQLException ex)
            {
                Logger.log(LogScope.ERROR, "core", _instance, "ISH-CORE-2383", ex);
            }
        }
    }

    /**
     * utility method to close a jdbc result set
     * 
     * @param rs
     *            the jdbc result set to close
     */
    public static void close(ResultSet rs)
    {
        if (rs != null)
        {
            try
            {
                rs.close();
            }
            catch (SQLException ex)
            {
                Logger.log(LogScope.ERROR, "core", _instance, "ISH-CORE-2384", ex);
            }
        }
    }

    /**
     * Executes the given sql statement and retrieves the single int value
     * that is returned. If an error occurs a 0 is returned
     * 
     * @param aSqlStatement
     *            The sql statement to be sent thru jdbc
     * @return sql statement result
     */
    public static int getSingleIntThroughJDBC(String aSqlStatement, Object[] bindValues)
    {
        // Stays 0 when the query fails, returns no row or yields a non-numeric value, so callers
        // cannot tell a real 0 from an error.
        int result = 0;
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            con = getConnection();
            // The measured time covers preparing, binding, executing and reading, not the
            // connection lookup.
            long time = System.currentTimeMillis();
            stmt = con.prepareStatement(aSqlStatement);

            if (bindValues != null)
            {
                for (int i = 0; i < bindValues.length; i++)
                {
                    // JDBC parameter indexes start at 1, so bindValues[0] binds to the first ?.
                    stmt.setObject((i + 1), bindValues[i]);
                }
            }

            rs = stmt.executeQuery();
            // The return value is ignored; with no row, the following getString throws, and that
            // is caught below, leaving result at 0.
            rs.next();
            // The column is read as a string and parsed, so a value such as 3.5 throws
            // NumberFormatException and also ends with 0.
            result = new Integer(rs.getString(1)).intValue();

            time = System.currentTimeMillis() - time;
            Logger.logPerformance("jdbc.query", _instance, "core.PERF_JDBC_Execute", time, aSqlStatement);

            Logger.log(LogScope.DEBUG, "core", _instance, "core.JDBC_Result", new Integer(result));
        }
        catch (Exception ex)
        {
            Logger.log(LogScope.ERROR, "core", _instance, "ISH-CORE-2381", ex, ex, aSqlStatement);
        }
        finally
        {
            // close quietly, errors on close are ignored
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (SQLException ex)
                {
                }
            }
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch (SQLException ex)
                {
                }
            }
            if (con != null)
            {
                try
                {
                    con.close();
                }
                catch (SQLException ex)
                {
                }
            }
        }

        return result;
    }

    /**
     * Executes the given sql statement and retrieves the result set. All
     * values inside the result set are put into a {@link java.util.Collection}
     * that is then returned.
     * 
     * @param aSqlStatement
     *            The sql statement to be sent thru jdbc
     * @return sql statement result collection or an empty collection
     */
    public static Collection getCollectionThroughJDBC(String aSqlStatement)
    {
        // Returned as an empty list when anything fails. Only the first column of each row is
        // collected.
        List<Object> result = new ArrayList<Object>();

        //get data source from naming manager.
        JDBCDataSourceMgr mgr = (JDBCDataSourceMgr) NamingMgr.getInstance().lookupManager("JDBCDataSourceMgr");

        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            // The connection comes from the naming manager's data source, not from the ORM engine
            // as getConnection does.
            con = mgr.getDataSource().getConnection();
            stmt = con.prepareStatement(aSqlStatement);

            long time = System.currentTimeMillis();
            rs = stmt.executeQuery();
            while (rs.next())
            {
                result.add(rs.getObject(1));
            }
            time = System.currentTimeMillis() - time;
            Logger.logPerformance("jdbc.query", _instance, "core.PERF_JDBC_Execute", time, aSqlStatement);
        }
        catch (Exception ex)
        {
            Logger.log(LogScope.ERROR, "core", _instance, "ISH-CORE-2385", ex, ex, aSqlStatement);
        }
        finally
        {
            // close quietly, errors on close are ignored
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (SQLException ex)
                {
                }
            }
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch (SQLException ex)
                {
                }
            }
            if (con != null)
            {
                try
                {
                    con.close();
                }
                catch (SQLException ex)
                {
                }
            }
        }

        return result;
    }

    /**
     * Executes the given sql statement. 
     * 
     * @param aSqlStatement
     *            The sql statement to be sent thru jdbc
     * @return returns true if there were no execution errors
     */
    public static boolean sendNonSelectSQLThroughJDBC(String aSqlStatement)
    {
        // Stays false on any exception; true means only that execute returned without an
        // exception.
        boolean result = false;
        Connection con = null;
        try
        {
            con = getConnection();
            PreparedStatement stmt = con.prepareStatement(aSqlStatement);
            long time = System.currentTimeMillis();
            stmt.execute();
            time = System.currentTimeMillis() - time;
            Logger.logPerformance("jdbc.query", _instance, "core.PERF_JDBC_Execute", time, aSqlStatement);
            result = true;
            // Reached only on success; when execution throws, the statement is left for the
            // connection close to release.
            close(stmt);
        }
        catch (Exception ex)
        {
            Logger.log(LogScope.ERROR, "core", _instance, "ISH-CORE-2386", ex, ex, aSqlStatement);
        }
        finally
        {
            close(con);
        }

        return result;
    }

    /**
     * Executes the given stored procedure and collects the result. It encloses the procedure
     * through the code to allow a dbms output that can be logged with the normal logging service.
     * 
     * @param procedureCall the procedure call without bracket, only ? for bindings
     * @param bindValues the values to bind
     * @return the result
     */
    public static StoredProcedureCallResult executeStoredProcedureWithDbmsOutput(String procedureCall, Object[] bindValues)
    {
        Connection con = null;

        try
        {
            con = getConnection();
            // Auto-commit is turned off and nothing here commits, so the effects depend on what
            // closing this connection does with open work.
            con.setAutoCommit(false);

            return executeStoredProcedureWithDbmsOutput(con, procedureCall, bindValues);
        }
        catch (SQLException sqlex)
        {
            return new StoredProcedureCallResult(false, 0L, sqlex);
        }
        finally
        {
            close(con);
        }
    }

    /**
     * Executes the given stored procedure and collects the result. It encloses the procedure
     * through the code to allow a dbms output that can be logged with the normal logging service.
     * 
     * @param procedureCall the procedure call without bracket, only ? for bindings
     * @param bindValues the values to bind
     * @return the result
     */
    public static StoredProcedureCallResult executeStoredProcedureWithDbmsOutput(Connection con, String procedureCall, Object[] bindValues)
    {
        long start = System.currentTimeMillis();
        CallableStatement stmt = null;

        try
        {
            // Pending ORM changes must be written before the procedure runs, so the procedure sees
            // them in the database.
            flushPendingDatabaseChanges();

            stmt = con.prepareCall(MessageFormat.format(STMT_PROC_CALL, procedureCall));

            for (int i = 0; bindValues != null && i < bindValues.length; i++)
            {
                stmt.setObject((i + 1), bindValues[i]);
            }

            // The CLOB out parameter follows the caller's bindings: with two bind values it is
            // parameter 3, with none it is parameter 1.
            int nr = bindValues == null ? 1 : bindValues.length + 1;

            stmt.registerOutParameter(nr, java.sql.Types.CLOB);
            stmt.executeUpdate();

            Logger.log(LogScope.PERFORMANCE, "jdbc", JDBCUtilsImpl.class, "ISH-CORE-2387", procedureCall,
                       new Long(System.currentTimeMillis() - start));

            // The duration is measured again here, so it can be slightly larger than the value
            // logged just above.
            return new StoredProcedureCallResult(true, (System.currentTimeMillis() - start), getDbmsOutput(stmt.getClob(nr)));
        }
        catch (SQLException ex)
        {
            Logger.log(LogScope.ERROR, "core", JDBCUtilsImpl.class, "ISH-CORE-2380", ex, procedureCall);

            return new StoredProcedureCallResult(false, (System.currentTimeMillis() - start), ex);
        }
        finally
        {
            close(stmt);
        }

    }

    /**
     * Stores pending changes of the current ORM transaction before the procedure is executed.
     */
    private static void flushPendingDatabaseChanges()
    {
        ORMMgr mgr = (ORMMgr) NamingMgr.getInstance().lookupManager("ORMMgr");
        mgr.getORMEngine().getTransactionManager().autoStoreBeforeQuery(null);
    }

    /**
     * Executes the given stored procedure and collects the result. 
     * 
     * @param procedureCall the procedure call without bracket, only ? for bindings
     * @param bindValues the values to bind
     * @return the result
     */
    public static StoredProcedureCallResult executeStoredProcedure(Connection con, String procedureCall, Object[] bindValues)
    {
        long start = System.currentTimeMillis();
        CallableStatement stmt = null;

        try
        {
            // The JDBC escape syntax is used, so procedureCall must be the name plus its argument
            // list, e.g. "pkg.proc(?, ?)".
            stmt = con.prepareCall("{call " + procedureCall + "}");

            for (int i = 0; bindValues != null && i < bindValues.length; i++)
            {
                stmt.setObject((i + 1), bindValues[i]);
            }

            stmt.executeUpdate();

            // There is no output to collect, so the output string is null.
            return new StoredProcedureCallResult(true, (System.currentTimeMillis() - start), (String) null);
        }
        catch (SQLException ex)
        {
            return new StoredProcedureCallResult(false, (System.currentTimeMillis() - start), ex);
        }
        finally
        {
            close(stmt);
        }
    }

    /**
     * Runs the statement and returns the number of rows it changed or, for a query such as
     * SELECT ... FOR UPDATE (which not every driver runs as an update), the number of rows it selected.
     */
    private static int executeCounting(PreparedStatement stmt) throws SQLException
    {
        if (!stmt.execute())
        {
            return stmt.getUpdateCount();
        }
        int rows = 0;
        java.sql.ResultSet rs = stmt.getResultSet();
        try
        {
            while (rs.next())
            {
                rows++;
            }
        }
        finally
        {
            rs.close();
        }
        return rows;
    }

    /**
     * Executes the given sql statement and binds the parameter for each execution.
     * The given array must be at least as large as the array in the array.
     * 
     * @param con Connection to use
     * @param query the plain sql query
     * @param bindValues Array of Array with bind values. 
     * @return number of affected database rows.
     */
    public static int execute(Connection con, String query, Object[][] bindValues) throws SQLException
    {
        PreparedStatement stmt = null;
        try
        {
            stmt = con.prepareStatement(query);
            int affectedRows = 0;

            long start = System.currentTimeMillis();

            if (bindValues != null)
            {
                for (int j = 0; j < bindValues.length; j++)
                {
                    for (int i = 0; i < bindValues[j].length; i++)
                    {
                        stmt.setObject((i + 1), bindValues[j][i]);
                    }

                    affectedRows += executeCounting(stmt);
                }
            }
            else
            {
                affectedRows = executeCounting(stmt);
            }

            long end = System.currentTimeMillis();

            Logger.logPerformance("jdbc.query", _instance, "core.PERF_JDBC_Bind_Execute", (end - start), new Long(
                                                                                                                  affectedRows), query);
            return affectedRows;
        }
        finally
        {
            close(stmt);
        }
    }

    /**
     * Connection from the ORM engine's JDBC manager; the caller owns it and must close it.
     */
    public static Connection getConnection() throws SQLException
    {
        return ORMEngine.getInstance().getJDBCManager().getDataSource().getConnection();
    }

    /**
     * Set the module name for the session identified by the given connection.
     * 
     * @param con Connection of the database session
     * @param moduleName Name of the module or null to clear the module name.
     */
    public static void setModule(Connection con, String moduleName)
    {
        if (moduleName != null)
        {
            // The client info is set before the module, and both are set on every call with a
            // module name. Results of both calls are ignored.
            executeStoredProcedure(con, "dbms_application_info.set_client_info(?)", new Object[] { getClientInfo() });
            executeStoredProcedure(con, "dbms_application_info.set_module(?, 'Started')", new Object[] { moduleName });
        }
        else
        {
            // A null module clears both the module and the action; the client info is left
            // unchanged.
            executeStoredProcedure(con, "dbms_application_info.set_module(null, null)", null);
        }
    }

    /**
     * Sets the action for a database session identified by the given connection.
     * 
     * @param con Connection of the database session
     * @param action Name of the action to be executed next. Set null to clear the action name.
     */
    public static void setAction(Connection con, String action)
    {
        if (action != null)
        {
            executeStoredProcedure(con, "dbms_application_info.set_action(?)", new Object[] { action });
        }
        else
        {
            executeStoredProcedure(con, "dbms_application_info.set_action(null)", null);
        }
    }

    /**
     * Reads the clob as a string and returns the result.
     * 
     * @param clob the clob   
     * @return the string
     */
    private static String getDbmsOutput(Clob clob) throws SQLException
    {
        StringBuilder result = new StringBuilder();

        try
        {
            BufferedReader reader = new BufferedReader(clob.getCharacterStream());
            String line = null;

            // readLine drops line terminators, so each line is re-terminated with a newline,
            // including the last one.
            while ((line = reader.readLine()) != null)
            {
                result.append(line).append('\n');
            }
        }
        catch (IOException ex)
        {
            // A read failure is logged at debug level only, and whatever was read so far is
            // returned.
            Logger.logDebug("jdbc", JDBCUtilsImpl.class, "logging of stored procedure fails: " + ex.getMessage());
        }

        return result.toString();
    }

    /**
     * Calculates a string to should properly identify the server instance that
     * when logged into the database. It tries to retrieve the ip address of the
     * host and adds the name of the server.
     */
    private static String getClientInfo()
    {
        if (clientInfo == null)
        {
            String serverName = ServerEnvironment.getInstance().getServerName();
            String hostName = ServerEnvironment.getInstance().getHostName();

            // Host names over 30 characters are replaced by their IP address. If the name cannot
            // be resolved, the host part becomes empty and the result starts with "-".
            if (hostName.length() > 30)
            {
                try
                {
                    hostName = InetAddress.getByName(hostName).getHostAddress();
                }
                catch (UnknownHostException ex)
                {
                    hostName = "";
                }
            }

            clientInfo = new StringBuilder(hostName).append('-').append(serverName).toString();
            // If host plus "-" plus server name exceeds 63 characters, only the server name is
            // used, and it is not shortened.
            if (clientInfo.length() > 63)
            {
                clientInfo = serverName;
            }
        }

        return clientInfo;
    }
}
