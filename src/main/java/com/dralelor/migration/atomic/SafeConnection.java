/*
 * Wraps one JDBC connection and passes almost every call straight to it, so code that gets this
 * wrapper runs its statements inside the owner's open transaction. Only the connection-level calls
 * that would end that transaction or the connection are stopped here: they log at debug level and
 * return. Statements, savepoints, metadata and settings all come from or go to the wrapped
 * connection, so any change made through them lasts after the wrapper is dropped. Calls to unwrap
 * and isWrapperFor answer for the wrapper first and then ask the wrapped connection.
 */
package com.dralelor.migration.atomic;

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

import org.apache.log4j.Logger;

/**
 * The migration connection as handed to code that must not end its transaction or close it:
 * {@link #commit()}, {@link #rollback()} and {@link #close()} do nothing, and auto-commit cannot be switched on. The
 * owner of the connection (the migration context) commits, rolls back and closes the connection
 * itself; in a dry run nothing is committed, so everything done through this connection is rolled
 * back at the end. Everything else goes to the connection.
 */
public class SafeConnection implements Connection
{
    /**
     * Used only for the debug messages of the commit, rollback and close calls that are stopped.
     */
    private static final Logger LOG = Logger.getLogger(SafeConnection.class);

    /**
     * Set once and never replaced; must not be null, or every forwarded call fails with a
     * NullPointerException while commit, rollback and close still return quietly.
     */
    private final Connection target;

    /**
     * @param target the migration connection
     */
    public SafeConnection(Connection target)
    {
        this.target = target;
    }

    /**
     * Does not commit; the owner of the connection decides when to commit.
     */
    @Override
    public void commit() throws SQLException
    {
        // The statements run so far stay in the target's open transaction and remain visible to
        // later statements on the same connection until the owner commits or rolls back.
        LOG.debug("Commit suppressed on the migration connection.");
    }

    /**
     * Does not close; the owner of the connection closes it.
     */
    @Override
    public void close() throws SQLException
    {
        // A caller's try-with-resources block therefore leaves the target open, and isClosed()
        // keeps returning false after this call.
        LOG.debug("Close suppressed on the migration connection.");
    }

    /**
     * @return whether the migration connection is closed
     */
    @Override
    public boolean isClosed() throws SQLException
    {
        // Reports the target's state, which no call on this wrapper can change except abort.
        return target.isClosed();
    }

    /**
     * Keeps auto-commit off, as switching it on would commit the open transaction.
     *
     * @throws SQLException if auto-commit is to be switched on
     */
    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        // Rejected before reaching the target, since under JDBC switching auto-commit on commits
        // the open transaction.
        if (autoCommit)
        {
            throw new SQLException("Auto-commit cannot be switched on for the migration connection.");
        }
        // Passes false even when the caller asks for it explicitly; under JDBC this does nothing
        // if auto-commit is already off.
        target.setAutoCommit(false);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // If iface is implemented by the wrapper itself (Connection, Wrapper or SafeConnection),
        // the wrapper is returned, so unwrap(Connection.class) keeps the stopped calls in place;
        // any other type is looked up on the target, and the object returned then has its own
        // commit, rollback and close.
        return iface.isInstance(this) ? iface.cast(this) : target.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // Gives the same answer unwrap would: true for the wrapper's own types, otherwise whatever
        // the target says.
        return iface.isInstance(this) || target.isWrapperFor(iface);
    }

    @Override
    public Statement createStatement() throws SQLException
    {
        // Statements come straight from the target; only commit, rollback(), close and
        // setAutoCommit(true) are stopped by the wrapper.
        return target.createStatement();
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException
    {
        return target.prepareStatement(sql);
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException
    {
        return target.prepareCall(sql);
    }

    @Override
    public String nativeSQL(String sql) throws SQLException
    {
        return target.nativeSQL(sql);
    }

    @Override
    public boolean getAutoCommit() throws SQLException
    {
        // Reports the target's setting; this wrapper only ever passes false, but the owner may
        // have set the target otherwise.
        return target.getAutoCommit();
    }

    /**
     * Does not roll back; the owner of the connection decides what is undone (the ORM context
     * rolls back its connections when it closes, which would undo the migration's earlier steps).
     */
    @Override
    public void rollback() throws SQLException
    {
        // Only the no-argument rollback is stopped; rollback(Savepoint) further down is still
        // forwarded.
        LOG.debug("Rollback suppressed on the migration connection.");
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException
    {
        return target.getMetaData();
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException
    {
        // Changes the shared target, so the read-only state also holds for the owner's later work.
        target.setReadOnly(readOnly);
    }

    @Override
    public boolean isReadOnly() throws SQLException
    {
        return target.isReadOnly();
    }

    @Override
    public void setCatalog(String catalog) throws SQLException
    {
        target.setCatalog(catalog);
    }

    @Override
    public String getCatalog() throws SQLException
    {
        return target.getCatalog();
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException
    {
        // The isolation level is set on the shared target and stays after the wrapper is dropped.
        target.setTransactionIsolation(level);
    }

    @Override
    public int getTransactionIsolation() throws SQLException
    {
        return target.getTransactionIsolation();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        return target.getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException
    {
        target.clearWarnings();
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return target.createStatement(resultSetType, resultSetConcurrency);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return target.prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return target.prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException
    {
        return target.getTypeMap();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException
    {
        target.setTypeMap(map);
    }

    @Override
    public void setHoldability(int holdability) throws SQLException
    {
        target.setHoldability(holdability);
    }

    @Override
    public int getHoldability() throws SQLException
    {
        return target.getHoldability();
    }

    @Override
    public Savepoint setSavepoint() throws SQLException
    {
        // The savepoint belongs to the target's open transaction, which the owner later commits or
        // rolls back as a whole.
        return target.setSavepoint();
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException
    {
        return target.setSavepoint(name);
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException
    {
        // Forwarded, unlike rollback(): it undoes only the work after the savepoint and leaves the
        // transaction open, so the owner's earlier steps stay in place.
        target.rollback(savepoint);
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException
    {
        target.releaseSavepoint(savepoint);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        return target.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        return target.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        return target.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
    {
        return target.prepareStatement(sql, autoGeneratedKeys);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
    {
        return target.prepareStatement(sql, columnIndexes);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
    {
        return target.prepareStatement(sql, columnNames);
    }

    @Override
    public Clob createClob() throws SQLException
    {
        return target.createClob();
    }

    @Override
    public Blob createBlob() throws SQLException
    {
        return target.createBlob();
    }

    @Override
    public NClob createNClob() throws SQLException
    {
        return target.createNClob();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException
    {
        return target.createSQLXML();
    }

    @Override
    public boolean isValid(int timeout) throws SQLException
    {
        return target.isValid(timeout);
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException
    {
        // Declares only SQLClientInfoException, as the Connection interface does; the target's
        // exception passes through unchanged.
        target.setClientInfo(name, value);
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException
    {
        target.setClientInfo(properties);
    }

    @Override
    public String getClientInfo(String name) throws SQLException
    {
        return target.getClientInfo(name);
    }

    @Override
    public Properties getClientInfo() throws SQLException
    {
        return target.getClientInfo();
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException
    {
        return target.createArrayOf(typeName, elements);
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException
    {
        return target.createStruct(typeName, attributes);
    }

    @Override
    public void setSchema(String schema) throws SQLException
    {
        // The schema is set on the target, so statements the owner runs afterwards use it too.
        target.setSchema(schema);
    }

    @Override
    public String getSchema() throws SQLException
    {
        return target.getSchema();
    }

    @Override
    public void abort(Executor executor) throws SQLException
    {
        // Forwarded, unlike close(): under JDBC abort ends the target connection itself, which the
        // owner then finds closed.
        target.abort(executor);
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
    {
        target.setNetworkTimeout(executor, milliseconds);
    }

    @Override
    public int getNetworkTimeout() throws SQLException
    {
        return target.getNetworkTimeout();
    }
}
