/*
 * Wraps a JDBC Connection given at construction and forwards each Connection method to it
 * unchanged, returning its result and letting its exceptions pass through. The wrapper keeps no
 * state besides that one reference. Transaction, auto-commit, closed and warning state all live in
 * the wrapped connection, so a change made through either object is seen through the other.
 * Statements, savepoints and LOBs it hands out are created by the wrapped connection.
 */
package com.dralelor.beehive.core.capi.staging.process;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The database connection the staging processes work on: a {@link Connection} that hands every
 * call on to the connection of the application's database it was made for. Processors treat it as
 * their own connection (commit, roll back and close it) without depending on how the staging
 * manager obtained it.
 */
public class DatabaseConnection implements Connection
{
    /**
     * Set once in the constructor and never replaced, so a wrapper cannot be pointed at another
     * connection after creation.
     */
    private final Connection connection;

    /**
     * @param connection the connection to the database
     */
    public DatabaseConnection( Connection connection )
    {
        // No null check is made: a null argument is accepted here and only fails, with a
        // NullPointerException, at the first forwarded call.
        this.connection = connection;
    }

    /**
     * @see Connection#abort
     */
    @Override
    public void abort(Executor a) throws SQLException
    {
        // Under JDBC the aborted connection is marked closed, and because the state lives in the
        // wrapped connection this wrapper then reports isClosed as true too.
        connection.abort(a);
    }

    /**
     * @see Connection#clearWarnings
     */
    @Override
    public void clearWarnings() throws SQLException
    {
        // Clears the warning chain of the wrapped connection, so getWarnings returns null until
        // the driver records new warnings.
        connection.clearWarnings();
    }

    /**
     * @see Connection#close
     */
    @Override
    public void close() throws SQLException
    {
        // Closes the wrapped connection itself, not just this wrapper, so a processor that closes
        // it ends the connection for every other holder of it as well.
        connection.close();
    }

    /**
     * @see Connection#commit
     */
    @Override
    public void commit() throws SQLException
    {
        // Commits the open transaction of the wrapped connection; under JDBC this throws
        // SQLException while auto-commit is on.
        connection.commit();
    }

    /**
     * @see Connection#createArrayOf
     */
    @Override
    public Array createArrayOf(String a, Object[] b) throws SQLException
    {
        return connection.createArrayOf(a, b);
    }

    /**
     * @see Connection#createBlob
     */
    @Override
    public Blob createBlob() throws SQLException
    {
        return connection.createBlob();
    }

    /**
     * @see Connection#createClob
     */
    @Override
    public Clob createClob() throws SQLException
    {
        return connection.createClob();
    }

    /**
     * @see Connection#createNClob
     */
    @Override
    public NClob createNClob() throws SQLException
    {
        return connection.createNClob();
    }

    /**
     * @see Connection#createSQLXML
     */
    @Override
    public SQLXML createSQLXML() throws SQLException
    {
        return connection.createSQLXML();
    }

    /**
     * @see Connection#createStatement
     */
    @Override
    public Statement createStatement() throws SQLException
    {
        // The statement is made by the wrapped connection, so its getConnection returns that
        // connection rather than this wrapper.
        return connection.createStatement();
    }

    /**
     * @see Connection#createStatement
     */
    @Override
    public Statement createStatement(int a, int b) throws SQLException
    {
        // The two ints are result set type and concurrency, for example
        // ResultSet.TYPE_FORWARD_ONLY and ResultSet.CONCUR_READ_ONLY, passed on in that order.
        return connection.createStatement(a, b);
    }

    /**
     * @see Connection#createStatement
     */
    @Override
    public Statement createStatement(int a, int b, int c) throws SQLException
    {
        // The third int is the result set holdability, passed on after type and concurrency.
        return connection.createStatement(a, b, c);
    }

    /**
     * @see Connection#createStruct
     */
    @Override
    public Struct createStruct(String a, Object[] b) throws SQLException
    {
        return connection.createStruct(a, b);
    }

    /**
     * @see Connection#getAutoCommit
     */
    @Override
    public boolean getAutoCommit() throws SQLException
    {
        // Read from the wrapped connection on each call rather than cached, so a change made
        // directly on it shows here at once.
        return connection.getAutoCommit();
    }

    /**
     * @see Connection#getCatalog
     */
    @Override
    public String getCatalog() throws SQLException
    {
        return connection.getCatalog();
    }

    /**
     * @see Connection#getClientInfo
     */
    @Override
    public Properties getClientInfo() throws SQLException
    {
        return connection.getClientInfo();
    }

    /**
     * @see Connection#getClientInfo
     */
    @Override
    public String getClientInfo(String a) throws SQLException
    {
        return connection.getClientInfo(a);
    }

    /**
     * @see Connection#getHoldability
     */
    @Override
    public int getHoldability() throws SQLException
    {
        return connection.getHoldability();
    }

    /**
     * @see Connection#getMetaData
     */
    @Override
    public DatabaseMetaData getMetaData() throws SQLException
    {
        return connection.getMetaData();
    }

    /**
     * @see Connection#getNetworkTimeout
     */
    @Override
    public int getNetworkTimeout() throws SQLException
    {
        return connection.getNetworkTimeout();
    }

    /**
     * @see Connection#getSchema
     */
    @Override
    public String getSchema() throws SQLException
    {
        return connection.getSchema();
    }

    /**
     * @see Connection#getTransactionIsolation
     */
    @Override
    public int getTransactionIsolation() throws SQLException
    {
        return connection.getTransactionIsolation();
    }

    /**
     * @see Connection#getTypeMap
     */
    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException
    {
        return connection.getTypeMap();
    }

    /**
     * @see Connection#getWarnings
     */
    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        return connection.getWarnings();
    }

    /**
     * @see Connection#isClosed
     */
    @Override
    public boolean isClosed() throws SQLException
    {
        // Turns true after close or abort through either this wrapper or the wrapped connection,
        // since both share one state.
        return connection.isClosed();
    }

    /**
     * @see Connection#isReadOnly
     */
    @Override
    public boolean isReadOnly() throws SQLException
    {
        return connection.isReadOnly();
    }

    /**
     * @see Connection#isValid
     */
    @Override
    public boolean isValid(int a) throws SQLException
    {
        return connection.isValid(a);
    }

    /**
     * @see Connection#isWrapperFor
     */
    @Override
    public boolean isWrapperFor(Class<?> a) throws SQLException
    {
        // Answered by the wrapped connection alone, so the result depends on what that connection
        // implements or wraps, not on this class.
        return connection.isWrapperFor(a);
    }

    /**
     * @see Connection#nativeSQL
     */
    @Override
    public String nativeSQL(String a) throws SQLException
    {
        return connection.nativeSQL(a);
    }

    /**
     * @see Connection#prepareCall
     */
    @Override
    public CallableStatement prepareCall(String a) throws SQLException
    {
        return connection.prepareCall(a);
    }

    /**
     * @see Connection#prepareCall
     */
    @Override
    public CallableStatement prepareCall(String a, int b, int c) throws SQLException
    {
        return connection.prepareCall(a, b, c);
    }

    /**
     * @see Connection#prepareCall
     */
    @Override
    public CallableStatement prepareCall(String a, int b, int c, int d) throws SQLException
    {
        return connection.prepareCall(a, b, c, d);
    }

    /**
     * @see Connection#prepareStatement
     */
    @Override
    public PreparedStatement prepareStatement(String a) throws SQLException
    {
        return connection.prepareStatement(a);
    }

    /**
     * @see Connection#prepareStatement
     */
    @Override
    public PreparedStatement prepareStatement(String a, String[] b) throws SQLException
    {
        return connection.prepareStatement(a, b);
    }

    /**
     * @see Connection#prepareStatement
     */
    @Override
    public PreparedStatement prepareStatement(String a, int b) throws SQLException
    {
        return connection.prepareStatement(a, b);
    }

    /**
     * @see Connection#prepareStatement
     */
    @Override
    public PreparedStatement prepareStatement(String a, int[] b) throws SQLException
    {
        return connection.prepareStatement(a, b);
    }

    /**
     * @see Connection#prepareStatement
     */
    @Override
    public PreparedStatement prepareStatement(String a, int b, int c) throws SQLException
    {
        return connection.prepareStatement(a, b, c);
    }

    /**
     * @see Connection#prepareStatement
     */
    @Override
    public PreparedStatement prepareStatement(String a, int b, int c, int d) throws SQLException
    {
        // Type, concurrency and holdability, in that order, as for createStatement with three
        // ints.
        return connection.prepareStatement(a, b, c, d);
    }

    /**
     * @see Connection#releaseSavepoint
     */
    @Override
    public void releaseSavepoint(Savepoint a) throws SQLException
    {
        connection.releaseSavepoint(a);
    }

    /**
     * @see Connection#rollback
     */
    @Override
    public void rollback() throws SQLException
    {
        // Rolls back the whole open transaction of the wrapped connection, discarding all work
        // since the last commit.
        connection.rollback();
    }

    /**
     * @see Connection#rollback
     */
    @Override
    public void rollback(Savepoint a) throws SQLException
    {
        connection.rollback(a);
    }

    /**
     * @see Connection#setAutoCommit
     */
    @Override
    public void setAutoCommit(boolean a) throws SQLException
    {
        // Under JDBC, changing the mode during a transaction commits that transaction, so switch
        // it before the work starts or after a commit.
        connection.setAutoCommit(a);
    }

    /**
     * @see Connection#setCatalog
     */
    @Override
    public void setCatalog(String a) throws SQLException
    {
        connection.setCatalog(a);
    }

    /**
     * @see Connection#setClientInfo
     */
    @Override
    public void setClientInfo(Properties a) throws SQLClientInfoException
    {
        // Declares SQLClientInfoException, the narrower type the Connection interface gives its
        // client info setters, so the driver's report of failed properties reaches the caller
        // unchanged.
        connection.setClientInfo(a);
    }

    /**
     * @see Connection#setClientInfo
     */
    @Override
    public void setClientInfo(String a, String b) throws SQLClientInfoException
    {
        connection.setClientInfo(a, b);
    }

    /**
     * @see Connection#setHoldability
     */
    @Override
    public void setHoldability(int a) throws SQLException
    {
        connection.setHoldability(a);
    }

    /**
     * @see Connection#setNetworkTimeout
     */
    @Override
    public void setNetworkTimeout(Executor a, int b) throws SQLException
    {
        connection.setNetworkTimeout(a, b);
    }

    /**
     * @see Connection#setReadOnly
     */
    @Override
    public void setReadOnly(boolean a) throws SQLException
    {
        connection.setReadOnly(a);
    }

    /**
     * @see Connection#setSavepoint
     */
    @Override
    public Savepoint setSavepoint() throws SQLException
    {
        // The savepoint belongs to the wrapped connection; passing it back to rollback(Savepoint)
        // or releaseSavepoint here works because both forward it to that same connection.
        return connection.setSavepoint();
    }

    /**
     * @see Connection#setSavepoint
     */
    @Override
    public Savepoint setSavepoint(String a) throws SQLException
    {
        return connection.setSavepoint(a);
    }

    /**
     * @see Connection#setSchema
     */
    @Override
    public void setSchema(String a) throws SQLException
    {
        connection.setSchema(a);
    }

    /**
     * @see Connection#setTransactionIsolation
     */
    @Override
    public void setTransactionIsolation(int a) throws SQLException
    {
        connection.setTransactionIsolation(a);
    }

    /**
     * @see Connection#setTypeMap
     */
    @Override
    public void setTypeMap(Map<String, Class<?>> a) throws SQLException
    {
        connection.setTypeMap(a);
    }

    /**
     * @see Connection#unwrap
     */
    @Override
    public <T> T unwrap(Class<T> a) throws SQLException
    {
        // Forwarded without checking the requested type against this class, so the wrapped
        // connection decides the result or throws SQLException.
        return connection.unwrap(a);
    }
}
