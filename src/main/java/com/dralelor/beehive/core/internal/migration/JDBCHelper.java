package com.dralelor.beehive.core.internal.migration;

import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Every select helper logs and swallows failures, returning what was collected so far (or null),
 * so callers cannot tell an error from an empty result.
 */
public class JDBCHelper {

    /** Executes a given SQL statement and returns the values of its single column.
     * @param sql                  Statement to execute.
     * @param bindValues           Values to replace the question marks (?) in the statement.
     * @param storageGroup         The storage group id.
     * @return                     The result the	rows as strings if successful.
     */
    public List<String> executeSingleColumnSQLSelect(String sql, Object[] bindValues, String storageGroup) {
        List<String> result = new ArrayList<String>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData metaData = null;

        try {
            // execute it
            stmt = getConnection(storageGroup).prepareStatement(sql);
            // Bind values map to parameters by position, with JDBC indices starting at 1.
            if (bindValues != null) {
                for (int i = 0; i < bindValues.length; i++) {
                    stmt.setObject(i + 1, bindValues[i]);
                }
            }
            rs = stmt.executeQuery();
            // The check rejects statements with more than one select column, whatever the message
            // says, and it runs only after the query has executed.
            metaData = stmt.getMetaData();
            if (metaData.getColumnCount() > 1) {
                throw new IllegalStateException("Too many rows returned");
            }

            while (rs.next()) {
                result.add(rs.getString(1));
            }
        } catch (Exception ex) {
            // A partial result may be returned if the failure happens while reading rows.
            Logger.log(LogScope.ERROR, "MIGRATION", this, "ISH-CORE-2385", ex, ex, sql);
            return result;
        } finally {
            // Closing the result set also closes its statement; if executeQuery failed, rs is null
            // and the prepared statement stays open.
            cleanupResultSet(rs);
        }

        return result;
    }

    /** Executes a given SQL statement and returns the values of its single column.
     * @param sql                  Statement to execute.
     * @param bindValues           Values to replace the question marks (?) in the statement.
     * @return                     The result the	rows as strings if successful.
     */
    public List<String> executeSingleColumnSQLSelect(String sql, Object[] bindValues) {
		return executeSingleColumnSQLSelect(sql, bindValues, "default");
    }

    /**
     * gets a clob from a sql statement through JDBC.
     *
     * @param   aSqlStatement   A sql statement with one element on the select list.
     * @param   storageGroup    The storage group id.
     * @return  a clob from a sql statement through JDBC.
     */
    protected Reader getClobThroughJDBC(String aSqlStatement, String[] bindValues, String storageGroup) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData metaData = null;

        try {
            stmt = getConnection(storageGroup).prepareStatement(aSqlStatement);

            if (bindValues != null) {
                for (int i = 0; i < bindValues.length; i++) {
                    stmt.setObject(i + 1, bindValues[i]);
                }
            }

            rs = stmt.executeQuery();
            metaData = stmt.getMetaData();

            if (metaData.getColumnCount() > 1) {
                throw new IllegalStateException("Too many rows returned");
            }

            // An empty result gives null, the same as a null column or an error.
            if (!rs.next()) {
                return null;
            }

            InputStream stream = rs.getAsciiStream(1);
            if (stream == null) {
                return null;
            }

            // The content is read fully here, because the finally block closes the result set
            // and its stream before the caller can read them.
            return new StringReader(IOUtils.toString(new InputStreamReader(stream)));
        } catch (Exception ex) {
            Logger.log(LogScope.ERROR, "MIGRATION", this, "ISH-CORE-2385", ex, ex, aSqlStatement);
            return null;
        } finally {
            cleanupResultSet(rs);
        }
    }

    /**
     * gets a clob from a sql statement through JDBC.
     *
     * @param   aSqlStatement   A sql statement with one element on the select list.
     * @return  a clob from a sql statement through JDBC.
     */
    protected Reader getClobThroughJDBC(String aSqlStatement, String[] bindValues) {
        return getClobThroughJDBC(aSqlStatement, bindValues, "default");
    }

    /**
     * Executes a given DDL statement.
     * @param sql the statement
     * @throws SQLException thrown in case of error
     */
    public void executeDDLStatement(String sql) throws SQLException {
        executeDDLStatement(sql, "default");
    }

    /**
     * The statement is logged at debug level before it runs, so it can be traced even if it fails.
     */
    public void executeDDLStatement(String stmt, String storageGroup) throws SQLException {
        Connection connection = getConnection(storageGroup);
        Logger.log(LogScope.DEBUG, "MIGRATION", this, "core.StdInfo1", stmt);
        JDBCUtils.execute(connection, stmt, (Object[][]) null);
    }

    /**
     * Executes a given DDL statement.
     * @param sql the statement
     * @return the executing time
     * @throws SQLException thrown in case of error
     */
    public long executeDDLStatementTimed(String sql) throws SQLException {
        return executeDDLStatementTimed(sql, "default");
    }

    public long executeDDLStatementTimed(String sql, String storageGroup) throws SQLException {
        // Wall-clock time in milliseconds; it includes logging and connection lookup.
        long ts = System.currentTimeMillis();
        executeDDLStatement(sql, storageGroup);
        return System.currentTimeMillis() - ts;
    }

    /** Executes a given SQL statement and returns all rows..
     * @param sql                  Statement to execute.
     * @param bindValues           Values to replace the question marks (?) in the statement.
     * @param storageGroupKey      The storage group id.
     * @return                     the result the rows.
     */
    public List<Object[]> executeSQLSelect(String sql, Object[] bindValues, String storageGroupKey) {
        List<Object[]> result = new ArrayList<Object[]>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData metaData = null;

        try {
            // execute it
            stmt = getConnection(storageGroupKey).prepareStatement(sql);
            if (bindValues != null) {
                for (int i = 0; i < bindValues.length; i++) {
                    stmt.setObject(i + 1, bindValues[i]);
                }
            }
            rs = stmt.executeQuery();
            metaData = stmt.getMetaData();
            int columnCount = metaData.getColumnCount();

            while (rs.next()) {
                // Each row holds the column values in select order, at index column minus one.
                Object[] row = new Object[columnCount];
                for (int i = 0; i < columnCount; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                result.add(row);
            }
        } catch (Exception ex) {
            Logger.log(LogScope.ERROR, "MIGRATION", this, "ISH-CORE-2385", ex, ex, sql);
            return result;
        } finally {
            cleanupResultSet(rs);
        }

        return result;
    }

    /** Executes a given SQL statement and returns all rows.
     * @param sql                  Statement to execute.
     * @param bindValues           Values to replace the question marks (?) in the statement.
     * @return                     The result the rows.
     */
    public List<Object[]> executeSQLSelect(String sql, Object[] bindValues) {
        return executeSQLSelect(sql, bindValues, "default");
    }


    private Connection getConnection(String storageGroup) {
        Connection connection = null;

        try {
            connection = ORMEngine.getInstance().getJDBCManager().getCurrentConnection(storageGroup);
            // Closed or read-only connections are rejected because DDL and updates must be able to
            // write.
            if ((connection == null) || connection.isClosed() || connection.isReadOnly()) {
                Logger.log(LogScope.ERROR, "MIGRATE", this, "ISH-CORE-2663");
                return null;
            }
            // Auto-commit is on, so each statement commits on its own, outside any ORM
            // transaction.
            connection.setAutoCommit(true);
        } catch (SQLException ex) {
            // After a SQL error the connection is still returned, and it may be in an unusable
            // state.
            Logger.log(LogScope.ERROR, "MIGRATE", this, "ISH-CORE-2607", ex.getMessage());
        }

        return connection;
    }

    private void cleanupResultSet(ResultSet rs) {
        Statement stmt = null;

        if (rs != null) {
            try {
                stmt = rs.getStatement();

                // The result set is closed only when its statement is not null.
                if (stmt != null) {
                    stmt.close();
                    rs.close();
                }
            } catch (SQLException ex) {
                Logger.log(LogScope.ERROR, "MIGRATION", this, "ISH-CORE-2699", ex);
            }
        }
    }
}
