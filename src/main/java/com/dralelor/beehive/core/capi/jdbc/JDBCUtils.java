package com.dralelor.beehive.core.capi.jdbc;

import com.dralelor.beehive.core.internal.jdbc.JDBCUtilsImpl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;

/**
 * Miscellaneous utility JDBC functions, mostly used for convenience and quick implementations of common tasks.
 */
public class JDBCUtils
{

    /**
     * Private so the class is never instantiated. All methods are static and delegate to
     * JDBCUtilsImpl.
     */
    private JDBCUtils()
    {
        // utility class
    }

    /**
     * Closes the connection object passed as parameter.
     * If a <code>null</code> passed, nothing happens.
     *
     * @param con Connection to close.
     */
    public static void close( Connection con )
    {
        // Delegates entirely; the null handling described above is done by the implementation.
        JDBCUtilsImpl.close( con );
    }

    /**
     * Closes the statement object passed as parameter.
     * If a <code>null</code> passed, nothing happens.
     *
     * @param stmt Statement to close.
     */
    public static void close( Statement stmt )
    {
        JDBCUtilsImpl.close( stmt );
    }

    /**
     * Closes the result set object passed as parameter.
     * If a <code>null</code> passed, nothing happens.
     *
     * @param rs ResultSet to close.
     */
    public static void close( ResultSet rs )
    {
        JDBCUtilsImpl.close( rs );
    }

    /**
     * <p>
     * This method simplifies reading single integer values from
     * the persistency layer. If the given statement is not a SELECT
     * statement of the content is null zero ("0") will be returned.
     * </p>
     * 
     * <p>
     * A use of this method is discouraged. It will use its dedicated
     * database connection outside the transaction. Furthermore, it does
     * not cope good with complex statetements.
     * </p>
     * 
     * @param aSqlStatement the SQL statement to execute
     * @return the single integer value read
     * 
     * @see #getSingleIntThroughJDBC(String, Object[])
     */
    public static int getSingleIntThroughJDBC( String aSqlStatement )
    {
        // Passes null bind values, meaning the statement is run without parameters.
        return JDBCUtilsImpl.getSingleIntThroughJDBC( aSqlStatement, null );
    }

    /**
     * <p>
     * This method simplifies reading single integer values from
     * the persistency layer. If the given statement is not a SELECT
     * statement of the content is null zero ("0") will be returned.
     * </p>
     * 
     * 
     * @param aSqlStatement the SQL statement to execute
     * @param bindValues the values to bind to the statement
     * @return the single integer value read
     */
    public static int getSingleIntThroughJDBC( String aSqlStatement, Object[] bindValues )
    {
        // bindValues is handed on as is; a null array means no parameters.
        return JDBCUtilsImpl.getSingleIntThroughJDBC( aSqlStatement, bindValues );
    }

    /**
     * <p>
     * This method simplifies reading single string values from
     * the persistency layer. It will create a new JDBC connection
     * for each statement. If the given statement is not a SELECT
     * statement of the content is null zero ("0") will be returned.
     * </p>
     * 
     * <p>
     * A use of this method is discouraged. It will use its dedicated
     * database connection outside the transaction. Furthermore, it does
     * not cope good with complex statetements.
     * </p>
     * 
     * @param aSqlStatement the SQL statement to execute
     * @return the values read
     */
    public static Collection getCollectionThroughJDBC( String aSqlStatement )
    {
        // Per the description, each call opens its own connection outside the current transaction.
        return JDBCUtilsImpl.getCollectionThroughJDBC( aSqlStatement );
    }

    /**
     * <p>
     * This method can be used to execute a non-SELECT statement over a JDBC
     * connection outside of the transaction. This is useful for SQL executing
     * SQL statements, for example like "DECLARE ....".
     * </p>
     * 
     * <p>
     * It will create a new connection and close it before returning.
     * </p>
     * 
     * @return <code>true</code>, if successful, otherwise <code>false</code>.
     */
    public static boolean sendNonSelectSQLThroughJDBC( String aSqlStatement )
    {
        // Failure is reported as false instead of an exception, so callers must check the result.
        return JDBCUtilsImpl.sendNonSelectSQLThroughJDBC( aSqlStatement );
    }

    /**
     * This method supports the execution of data control statements on a given connection.
     * It takes a query and the correspondingly bind values and prepares the values to
     * use the internal implementation.
     * The number of executed rows is returned.
     *
     * @param con
     * @param query
     * @return Number of already executed rows
     * @throws SQLException
     */
    public static int execute( Connection con, String query )
            throws SQLException
    {
        // The cast picks the Object[][] overload, so null means no bind rows.
        return JDBCUtilsImpl.execute( con, query, (Object[][]) null );
    }

    /**
     * This method supports the execution of data control statements on a given connection.
     * It takes a query and the correspondingly bind values and prepares the values to
     * use the internal implementation.
     * The number of executed rows is returned.
     *
     * @param con
     * @param query
     * @param bindValues
     * @return Number of already executed rows
     * @throws SQLException
     *
     * @see #execute(Connection, String, Object[][])
     */
    public static int execute( Connection con, String query, Object[] bindValues )
            throws SQLException
    {
        // two dimensional array for usage of model independent implementation
        Object[][] params = new Object[1][bindValues.length];
        // Replaces the freshly allocated row with the caller's array, so the allocation only sizes
        // a throwaway. A null bindValues throws NullPointerException at bindValues.length first.
        params[0] = bindValues;
        // Wrapping as one row lets the single-row and batch forms share one implementation. For
        // example, {a, b} becomes {{a, b}}.
        return JDBCUtilsImpl.execute( con, query, params );
    }

    /**
     *
     * This method supports the execution of data control statements on a given connection.
     * It takes a query and the correspondingly bind values and prepares the values to
     * use the internal implementation.
     * The number of executed rows is returned.
     *
     * @param con
     * @param query
     * @param bindValues
     * @return Number of already executed rows
     * @throws SQLException
     *
     * @see #execute(Connection, String, Object[])
     */
    public static int execute( Connection con, String query, Object[][] bindValues )
            throws SQLException
    {
        // Each inner array is one set of bind values for the same query.
        return JDBCUtilsImpl.execute( con, query, bindValues );
    }

    /**
     * Executes a stored procedure inside the current transaction using the given
     * connection, callable statement and parameters to be set.
     *
     * @param dbCon
     * @param callableStatement
     * @param parameters
     * @return the result of the call
     */
    public static StoredProcedureCallResult executeStoredProcedure( final Connection dbCon, final String callableStatement, final Object[] parameters )
    {
        // Runs on the given connection inside the current transaction and does not close it.
        return JDBCUtilsImpl.executeStoredProcedure( dbCon, callableStatement, parameters );
    }

    /**
     * Enables DBMS output (Oracle package) handling for this connection
     * and closes the current transaction, before executing
     * the callable statement.
     *
     * @param callableStatement
     * @param parameters
     * @return the result of the call
     */
    public static StoredProcedureCallResult executeStoredProcedureWithDbmsOutput( String callableStatement, Object[] parameters )
    {
        // Takes no connection, so the implementation chooses one. The description says the current
        // transaction is closed first.
        return JDBCUtilsImpl.executeStoredProcedureWithDbmsOutput( callableStatement, parameters );
    }

    /**
     * Enables DBMS output (Oracle package) handling for this connection
     * and closes the current transaction, before executing the callable
     * statement. The DBMS output will be collected and available as string
     * from the resulting StoredProcedureCallResult.
     *
     * @param con
     *            the DB connection to use
     * @param callableStatement
     *            the callable statement, such as
     *            "DECLARE BEGIN .. BEGIN; END; END;" or
     *            "{call MY_PKG.MY_PROC(?, ?, ?)}"
     * @param parameters
     *            the optional parameters
     * @return the result object StoredProcedureCallResult containing the
     *         result/runtime information about the call
     */
    public static StoredProcedureCallResult executeStoredProcedureWithDbmsOutput( final Connection con, String callableStatement, Object[] parameters )
    {
        // Here the caller's connection is used. The collected DBMS output comes back through
        // getDbmsOutput of the result.
        return JDBCUtilsImpl.executeStoredProcedureWithDbmsOutput( con, callableStatement, parameters );
    }


    /**
     * Retrieves the current storage database connection to do JDBC work.
     *
     * @return the open DB connection
     * @throws SQLException
     *             if no open DB connection was found
     */
    public static Connection getConnection()
            throws SQLException
    {
        // Throws SQLException when no open connection is found, rather than returning null.
        return JDBCUtilsImpl.getConnection();
    }


    /**
     * Sets the module name of the connection.
     */
    public static void setModule( Connection con, String moduleName )
    {
        // Passes the module name for the connection through to the implementation.
        JDBCUtilsImpl.setModule( con, moduleName );
    }


    /**
     * Sets the action name (current operation) for a database connection
     */
    public static void setAction( Connection con, String action )
    {
        // Passes the action name for the connection through to the implementation.
        JDBCUtilsImpl.setAction( con, action );
    }

}
