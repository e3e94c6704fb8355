/*
 * Reads table metadata from the Oracle data dictionary, caches it, and runs schema changes for
 * callers that obtain the single shared manager through getInstance. Column names and primary keys
 * are fetched per table name, with a fallback through user_synonyms, and cached per instance in
 * maps keyed by the upper-cased name. Indexes and constraints for all tables are each loaded in
 * one query into static maps grouped by table and then by object name. reset drops every cache so
 * the next lookups hit the database again. The rename, drop, create and copy methods build DDL
 * text from their arguments and send it through executeUpdate, logging and rethrowing failures
 * except the "does not exist" codes on drops.
 */
package com.dralelor.beehive.core.internal.jdbc;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.jdbc.JDBCMetaDataMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.jdbc.StoredProcedureCallResult;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.staging.StagingConstants;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the {@link JDBCMetaDataMgr} interface. The implementation
 * currently supports Oracle DB only.
 */
public class JDBCMetaDataMgrImpl extends ManagerImpl implements JDBCMetaDataMgr
{

    /**
     * The fetch statement for the table's columns.
     */
    private static final String COLUMN_NAMES_STMT = new StringBuilder().append(
            "SELECT column_name FROM user_tab_columns ")
            .append("WHERE table_name = ? ORDER BY column_id")
            .toString();
    /**
     * The fetch statement for the table's columns via a synonym.
     */
    private static final String COLUMN_NAMES_OF_SYNONYM_STMT = new StringBuilder()
            .append("SELECT utc.column_name FROM user_tab_columns utc, user_synonyms us ")
            .append("WHERE us.table_name = utc.table_name AND ")
            .append("      us.synonym_name = ? ORDER BY utc.column_id").toString();
    /**
     * The fetch statement for the tables primary key.
     */
    private static final String PRIMARY_KEY_STMT = new StringBuilder().append(
            "SELECT c1.column_name, c1.table_name ")
            .append("FROM user_cons_columns c1, user_constraints c2 ")
            .append("WHERE c1.table_name = ? AND c1.constraint_name=c2.constraint_name ")
            .append("      AND c2.constraint_type='P' ")
            .append("ORDER BY c1.position")
            .toString();
    /**
     * The fetch statement for the table's primary key via a synonym.
     */
    private static final String PRIMARY_KEY_OF_SYNONYM_STMT = new StringBuilder()
            .append("SELECT c1.column_name, c1.table_name ")
            .append("FROM user_cons_columns c1, user_constraints c2, user_synonyms s ")
            .append("WHERE c1.table_name = s.table_name AND")
            .append("      s.synonym_name = ? AND")
            .append("      c1.constraint_name=c2.constraint_name AND")
            .append("      c2.constraint_type='P' ORDER BY c1.position").toString();
    /**
     * The fetch string to load all oracle constraints
     */
    private static final String CONSTRAINTS_STMT = new StringBuilder()
            .append("SELECT cons.TABLE_NAME, cons.CONSTRAINT_NAME, ")
            .append("cons.CONSTRAINT_TYPE, cons.SEARCH_CONDITION, col.COLUMN_NAME ")
            .append("FROM user_cons_columns col, user_constraints cons ")
            .append("WHERE cons.constraint_name=col.constraint_name ")
            .append("ORDER BY cons.CONSTRAINT_NAME, col.POSITION").toString();
    /**
     * The fetch string to load all oracle indexes
     */
    private static final String INDEX_STMT = new StringBuilder()
            .append("SELECT uic.index_name, uic.table_name, uic.column_name, ui.uniqueness, ")
            .append("ui.tablespace_name, ui.index_type ")
            .append("FROM user_ind_columns uic, user_indexes ui ")
            .append("WHERE uic.index_name=ui.index_name ")
            .append("ORDER BY uic.table_name, uic.index_name, uic.column_position").toString();
    /**
     * The single shared instance, created lazily by getInstance and kept for the life of the
     * class.
     */
    private static JDBCMetaDataMgrImpl instance = null;
    /**
     * Holds the fetched column names per table.
     */
    @SuppressWarnings("unchecked")
    private Map<String, List<String>> columnNames = Collections.synchronizedMap(new HashMap());
    /**
     * Holds the fetched primary keys per table.
     */
    @SuppressWarnings("unchecked")
    private Map<String, List<String>> primaryKeys = Collections.synchronizedMap(new HashMap());
    /**
     * Holds the fetched indexes per table.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, OracleIndex>> indexes = null;
    /**
     * Holds the fetched constraints per table.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, OracleConstraint>> constraints = null;
    private final int outputTarget = 1;
    /**
     * The output stream.
     */
    private OutputStream outputStream = null;


    /**
     * Private to ensure only singleton instances are obtained.
     */
    private JDBCMetaDataMgrImpl()
    {
        //Do nothing.
    }


    /**
     * Synchronized on the class, so concurrent first calls still create exactly one instance.
     */
    public static synchronized JDBCMetaDataMgr getInstance()
    {
        // Lazy creation: the first call builds the instance, and every later call returns that
        // same object.
        if (JDBCMetaDataMgrImpl.instance == null)
        {
            JDBCMetaDataMgrImpl.instance = new JDBCMetaDataMgrImpl();
        }
        return JDBCMetaDataMgrImpl.instance;
    }


    /**
     * Gives fresh maps to the per-instance caches and nulls the static ones. The next
     * getIndexesOfTable call therefore reloads all indexes. In this class, constraints are filled
     * again only by an explicit initializeAllConstraints call.
     */
    @SuppressWarnings("unchecked")
    public void reset()
    {
        // New map objects are assigned rather than the old ones being cleared, so a caller still
        // holding a list from the old cache keeps its copy.
        this.columnNames = Collections.synchronizedMap(new HashMap());
        this.primaryKeys = Collections.synchronizedMap(new HashMap());
        JDBCMetaDataMgrImpl.indexes = null;
        JDBCMetaDataMgrImpl.constraints = null;
    }


    /**
     * Returns the column names of a table or, if none are found, of the table
     * behind a synonym of that name. Results are cached per name.
     * 
     * @param con
     * @param name
     * @return
     * @throws SQLException
     */
    @SuppressWarnings("unchecked")
    public List<String> getColumnNames(final Connection con, final String name) throws SQLException
    {
        List<String> names = null;
        // The name is upper-cased for both lookup and storage, so "product" and "PRODUCT" share
        // one cache entry and match the upper-case names the dictionary returns.
        if ((names = this.columnNames.get(name.toUpperCase())) == null)
        {
            names = new LinkedList();
            // user_tab_columns ordered by column_id yields the columns in table definition order.
            PreparedStatement stmt = con.prepareStatement(COLUMN_NAMES_STMT);
            stmt.setString(1, name.toUpperCase());
            ResultSet rs = stmt.executeQuery();
            while (rs.next())
            {
                names.add(rs.getString(1));
            }
            rs.close();
            stmt.close();
            // The synonym query runs only when the name matched no table directly, so a table and
            // a synonym with the same name resolve to the table.
            if (names.size() == 0)
            {
                stmt = con.prepareStatement(COLUMN_NAMES_OF_SYNONYM_STMT);
                stmt.setString(1, name.toUpperCase());
                rs = stmt.executeQuery();
                while (rs.next())
                {
                    names.add(rs.getString(1));
                }
                rs.close();
                stmt.close();
            }
            // An empty result is cached as well, so an unknown name is not queried again until
            // reset.
            this.columnNames.put(name.toUpperCase(), names);
        }
        return names;
    }


    /**
     * Returns the primary key columns of a table or, if none are found, of the
     * table behind a synonym of that name. Results are cached per name.
     * 
     * @param con
     * @param name
     * @return
     * @throws SQLException
     * 
     */
    @SuppressWarnings("unchecked")
    public List<String> getPrimaryKey(final Connection con, final String name) throws SQLException
    {
        List<String> primaryKey = null;
        // Same cache-then-fallback scheme as getColumnNames, applied to the constraint rows of
        // type 'P'.
        if ((primaryKey = this.primaryKeys.get(name.toUpperCase())) == null)
        {
            primaryKey = new LinkedList<String>();
            PreparedStatement stmt = con.prepareStatement(PRIMARY_KEY_STMT);
            stmt.setString(1, name.toUpperCase());
            ResultSet rs = stmt.executeQuery();
            // Rows come ordered by key position, so a two-column key (A, B) is returned as [A, B].
            while (rs.next())
            {
                primaryKey.add(rs.getString(1));
            }
            rs.close();
            stmt.close();
            if (primaryKey.size() == 0)
            {
                stmt = con.prepareStatement(PRIMARY_KEY_OF_SYNONYM_STMT);
                stmt.setString(1, name.toUpperCase());
                rs = stmt.executeQuery();
                while (rs.next())
                {
                    primaryKey.add(rs.getString(1));
                }
                rs.close();
                stmt.close();
            }
            this.primaryKeys.put(name.toUpperCase(), primaryKey);
        }
        return primaryKey;
    }


    /**
     * Synchronized with initializeAllIndexes on this instance, so a reader never sees the static
     * map while it is being filled by this object.
     */
    public synchronized Map<String, OracleIndex> getIndexesOfTable(final Connection con, final String tableName)
    {
        // The first call, or the first after a failed load, loads the indexes of all tables in one
        // query; later calls only read from that map.
        if (JDBCMetaDataMgrImpl.indexes == null)
        {
            initializeAllIndexes(con);
        }
        // Needs its own null check because initializeAllIndexes sets the map back to null when its
        // query fails.
        Map<String, OracleIndex> i = JDBCMetaDataMgrImpl.indexes == null ? null
                : JDBCMetaDataMgrImpl.indexes.get(tableName.toUpperCase());
        if (i == null)
        {
            // An unknown table or a failed load yields a new empty map that is not stored, so
            // changes made to it by a caller are lost.
            i = new HashMap<String, OracleIndex>();
        }

        return i;
    }


    /**
     * Rebuilds the static constraint map from one dictionary query that covers every table. SQL
     * errors are logged and not thrown, so callers cannot tell a failure from an empty schema.
     */
    public synchronized void initializeAllConstraints(final Connection con)
    {
        long start = System.currentTimeMillis();
        PreparedStatement stmt = null;
        // The new map replaces the old one before the query runs. Rows read before a failure
        // remain in it.
        JDBCMetaDataMgrImpl.constraints = Collections.synchronizedMap(new HashMap());
        try
        {
            stmt = con.prepareStatement(CONSTRAINTS_STMT);
            ResultSet rs = stmt.executeQuery();
            while (rs.next())
            {
                String tableName = rs.getString(1);
                String constraintName = rs.getString(2);
                // Rows are grouped first by table and then by constraint name. Because the query
                // orders by constraint name and column position, the rows of one constraint arrive
                // together and in position order.
                Map<String, OracleConstraint> tableConstraints = JDBCMetaDataMgrImpl.constraints
                        .get(tableName);
                if (tableConstraints == null)
                {
                    tableConstraints = new HashMap<String, OracleConstraint>();
                    JDBCMetaDataMgrImpl.constraints.put(tableName, tableConstraints);
                }
                OracleConstraint constraint = tableConstraints
                        .get(constraintName);
                if (constraint == null)
                {
                    constraint = new OracleConstraint();
                    constraint.setName(constraintName);
                    constraint.setTableName(tableName);
                    // Only the first character of the type is kept, e.g. "P" becomes 'P'.
                    constraint.setType((rs.getString(3)).charAt(0));
                    constraint.setSearchCondition(rs.getString(4));
                    tableConstraints.put(constraintName, constraint);
                }
                // Every row adds one column, so a constraint on columns A and B produces one
                // OracleConstraint whose column list is [A, B].
                constraint.getColumnNames().add(rs.getString(5));
            }
        }
        catch (SQLException ex)
        {
            Logger.log(LogScope.ERROR, "jdbc", this, "ISH-CORE-2180", ex);
        }
        finally
        {
            if (stmt != null)
            {
                try
                {
                    // Closing the statement also closes the result set opened from it, including
                    // when the loop throws partway.
                    stmt.close();
                }
                catch (SQLException e)
                {
                    // not relevant anymore
                }

            }
            // The logged count is the number of tables with constraints, not the number of
            // constraints.
            Logger.log(LogScope.PERFORMANCE, "jdbc", this, "ISH-CORE-2186", new Long(System
                    .currentTimeMillis()
                    - start), new Integer(JDBCMetaDataMgrImpl.constraints.entrySet().size()));
        }
    }


    /**
     * Builds table → index name → OracleIndex from a single query ordered by table, index and
     * column position.
     */
    public synchronized void initializeAllIndexes(final Connection con)
    {
        long start = System.currentTimeMillis();
        PreparedStatement stmt = null;
        // The map is set before the query, as with constraints, and dropped again if the query
        // fails, so getIndexesOfTable loads it again on its next call.
        JDBCMetaDataMgrImpl.indexes = Collections.synchronizedMap(new HashMap());
        try
        {
            stmt = con.prepareStatement(INDEX_STMT);
            ResultSet rs = stmt.executeQuery();
            while (rs.next())
            {
                String indexName = rs.getString(1);
                String tableName = rs.getString(2);
                Map<String, OracleIndex> tableIndexes = JDBCMetaDataMgrImpl.indexes.get(tableName);
                if (tableIndexes == null)
                {
                    tableIndexes = new HashMap<String, OracleIndex>();
                    JDBCMetaDataMgrImpl.indexes.put(tableName, tableIndexes);
                }
                OracleIndex index = tableIndexes.get(indexName);
                if (index == null)
                {
                    index = new OracleIndex();
                    index.setName(indexName);
                    index.setTableName(tableName);
                    // Uniqueness is true only when the dictionary value is exactly "UNIQUE". Any
                    // other value, or null, yields false.
                    index.setUnique("UNIQUE".equals(rs.getString(4)));
                    index.setTablespaceName(rs.getString(5));
                    index.setType(rs.getString(6));
                    tableIndexes.put(indexName, index);
                }
                // Columns are appended in column_position order, one per row, so a composite index
                // keeps its column order.
                index.getColumnNames().add(rs.getString(3));
            }
        }
        catch (SQLException ex)
        {
            Logger.log(LogScope.ERROR, "jdbc", this, "ISH-CORE-2181", ex);
            JDBCMetaDataMgrImpl.indexes = null;
        }
        finally
        {
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch (SQLException e)
                {
                    // not relevant anymore
                }
            }
            // Reports 0 after a failed load because the map is null by then. Otherwise it reports
            // the number of tables that have indexes.
            Logger.log(LogScope.PERFORMANCE, "jdbc", this, "ISH-CORE-2187", new Long(System
                    .currentTimeMillis()
                    - start), new Integer(JDBCMetaDataMgrImpl.indexes == null ? 0
                    : JDBCMetaDataMgrImpl.indexes.keySet().size()));
        }
    }


    /**
     * Recompiles invalid database objects.
     */
    public boolean compileInvalidDBObjects()
    {
        StoredProcedureCallResult result = null;
        // The call names a stored procedure. It is run together with its DBMS output, and the
        // second argument is null.
        String call = new String("STAGING.COMPILE_INVALID_OBJECTS");

        Logger.log(StagingConstants.LOG_SCOPE, "core", this, "ISH-CORE-2906", call);
        result = JDBCUtils.executeStoredProcedureWithDbmsOutput(call, null);
        // The procedure's result, including its captured output, is logged under the staging log
        // scope before success is returned.
        result.log(StagingConstants.LOG_SCOPE, "core", "ISH-CORE-2907");
        return result.isSuccess();
    }


    public boolean compileDBSchema()
    {
        StoredProcedureCallResult result = null;
        // USER makes Oracle compile the schema of the connected account.
        String call = new String("DBMS_UTILITY.COMPILE_SCHEMA(USER ,FALSE)");

        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "Executing "
                + call);
        result = JDBCUtils.executeStoredProcedureWithDbmsOutput(call, null);
        result.log(StagingConstants.LOG_SCOPE, "staging", "core.StdInfo1");

        return result.isSuccess();
    }


    /**
     * The names are concatenated into the statement text unchanged, so they must already be valid
     * Oracle identifiers.
     */
    public void renameTable(final Connection con, final String srcName, final String destName)
            throws SQLException
    {
        try
        {
            StringBuilder buf = new StringBuilder();
            buf.append("RENAME ").append(srcName).append(" TO ").append(destName);
            executeUpdate(con, buf.toString());
        }
        catch (SQLException ex)
        {
            // The error is logged with both names, and the original exception is rethrown
            // unchanged.
            Logger.log(LogScope.ERROR, "jdbc", this, "ISH-CORE-1546", ex, ex, srcName, destName);
            throw ex;
        }
    }


    /**
     * Drop a table.
     * 
     * @param con --
     *            the connection.
     * @param name --
     *            the table name.
     * @throws SQLException
     */
    public void dropTable(final Connection con, final String name) throws SQLException
    {
        try
        {
            StringBuilder buf = new StringBuilder();
            buf.append("DROP TABLE ").append(name);
            executeUpdate(con, buf.toString());
        }
        catch (SQLException ex)
        {
            // check error code,
            // if 942, then the table does not exists anyway
            if (ex.getErrorCode() != 942)
            {
                Logger.log(LogScope.ERROR, "jdbc", this, "ISH-CORE-1948", ex, ex, name);
                throw ex;
            }
        }
    }


    public void dropView(final Connection con, final String name) throws SQLException
    {
        try
        {
            StringBuilder buf = new StringBuilder();
            buf.append("DROP VIEW ").append(name);
            executeUpdate(con, buf.toString());
        }
        catch (SQLException ex)
        {
            // Like dropTable, code 942 means the view does not exist. It is ignored so that
            // dropping a missing view succeeds quietly.
            if (ex.getErrorCode() != 942)
            {
                Logger.log(LogScope.ERROR, "jdbc", this, "ISH-CORE-1949", ex, ex, name);
                throw ex;
            }
        }
    }


    public void dropSynonym(final Connection con, final String name) throws SQLException
    {
        try
        {
            StringBuilder buf = new StringBuilder();
            buf.append("DROP SYNONYM ").append(name);
            executeUpdate(con, buf.toString());
        }
        catch (SQLException ex)
        {
            // if 1434, then the synonym does not exists anyway
            if (ex.getErrorCode() != 1434)
            {
                Logger.log(LogScope.ERROR, "jdbc", this, "ISH-CORE-1950", ex, ex, name);
                throw ex;
            }
        }
    }


    /**
     * Get the table name a synonym refers to.
     * 
     * @param con --
     *            the connection.
     * @param synonymName --
     *            the synonym name.
     * @return the table name, or null if not found or on error.
     */
    public String getTableNameForSynonym(final Connection con, final String synonymName)
    {
        PreparedStatement stmt = null;
        String result = null;

        try
        {
            // Looks only in the current user's synonyms. The name is upper-cased, so a mixed-case
            // argument still matches.
            stmt = con.prepareStatement("SELECT table_name FROM user_synonyms WHERE synonym_name=?");
            stmt.setString(1, synonymName.toUpperCase());
            ResultSet rs = stmt.executeQuery();
            // Only the first matching row is used.
            if (rs.next())
            {
                result = rs.getString(1);
            }
            rs.close();
        }
        catch (SQLException ex)
        {
            // The error is logged and null is returned, the same result as a synonym that does not
            // exist.
            Logger.log(LogScope.ERROR, "jdbc", this, "ISH-CORE-2185", ex, ex, synonymName);
        }
        finally
        {
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch (SQLException ex)
                {
                    // no need to log exception since the statement is not needed
                    // anymore
                }
            }
        }

        return result;
    }


    /**
     * Creates a synonym for a table.
     * 
     * @param con --
     *            sql connection.
     * @param synonymName --
     *            name of the synonym.
     * @param tableName --
     *            name of the table.
     * @throws SQLException
     */
    public void createSynonymForTable(final Connection con, final String synonymName,
            final String tableName) throws SQLException
    {
        try
        {
            StringBuilder buf = new StringBuilder();
            // Produces e.g. "CREATE SYNONYM S FOR T". A failure is logged and rethrown to the
            // caller.
            buf.append("CREATE SYNONYM ").append(synonymName).append(" FOR ").append(tableName);
            executeUpdate(con, buf.toString());
        }
        catch (SQLException ex)
        {
            Logger.log(LogScope.ERROR, "jdbc", this, "ISH-CORE-1548", ex, ex, synonymName, tableName);
            throw ex;
        }
    }


    /**
     * Clones the structure of a table.
     * 
     * @param con --
     *            the sql connection.
     * @param srcTableName --
     *            the source table name.
     * @param destTableName --
     *            the destination table name.
     * @throws SQLException
     */
    public void copyTableStructure(final Connection con, final String srcTableName,
            final String destTableName) throws SQLException
    {
        try
        {
            StringBuilder buf = new StringBuilder();
            // The condition rownum<0 matches no row, so the new table gets the source's columns
            // and types but no data, e.g. "CREATE TABLE B AS (SELECT * FROM A WHERE rownum<0)".
            buf.append("CREATE TABLE ").append(destTableName).append(" AS (SELECT * FROM ").append(
                    srcTableName).append(" WHERE rownum<0)");
            executeUpdate(con, buf.toString());
        }
        catch (SQLException ex)
        {
            Logger.log(LogScope.ERROR, "jdbc", this, "ISH-CORE-1550", ex, ex, srcTableName,
                    destTableName);
            throw ex;
        }
    }


    /**
     * Clones the structure of LOBs from one table to another.
     * 
     * @param con --
     *            the sql connection.
     * @param srcTableName --
     *            the source table name.
     * @param destTableName --
     *            the destination table name.
     * @throws SQLException
     */
    public void copyLobStructure(final Connection con, final String srcTableName,
            final String destTableName) throws SQLException
    {
        // Source names ending in "_AV" are skipped entirely, e.g. "PRODUCT_AV" changes nothing.
        // The name must have at least three characters for the substring call.
        if (!srcTableName.substring(srcTableName.length() - 3).equals("_AV"))
        {
            try
            {

                // The parameters bind TABLE_NAME to the source name and CACHE to "YES", so only
                // LOB columns that are cached on the source are selected.
                Object[] params =
                {
                        srcTableName, "YES"
                };
                Collection<JDBCRow> results = getJDBCQueryMgr().executePrefetchedQuery(
                        LOB_QUERY, params);
                for (JDBCRow result : results)
                {
                    // The column alias COLUMNNAME set in LOB_QUERY is the key read here.
                    String columnname = (String) result.getObject("COLUMNNAME");
                    StringBuilder buf = new StringBuilder(100);
                    buf.append("ALTER TABLE ");
                    buf.append(destTableName);
                    buf.append(" MODIFY LOB (");
                    buf.append(columnname);
                    buf.append(") (CACHE)");
                    // Each selected LOB column of the destination is switched to CACHE, one ALTER
                    // statement per column.
                    executeUpdate(con, buf.toString());
                }
            }
            catch (Exception ex)
            {
                Logger.log(LogScope.ERROR, "jdbc", this, "ISH-CORE-1550", ex, ex, srcTableName,
                        destTableName);
                // Any exception, checked or not, is logged and rethrown as an SQLException that
                // carries the caught exception's cause rather than the exception itself.
                throw new SQLException(ex.getCause());
            }
        }
    }


    /**
     * Executes a database statement via JDBC.
     * 
     * @param con --
     *            the connection.
     * @param sql --
     *            the sql statement.
     */
    private void executeUpdate(final Connection con, final String sql) throws SQLException
    {
        // Every DDL statement built in this class goes through this single call on the given
        // connection.
        JDBCUtils.execute(con, sql);
    }


    public void setOutputStream(final OutputStream anOutputStream)
    {
        // The stream is stored on the shared instance, so every user of getInstance sees the same
        // stream.
        this.outputStream = anOutputStream;
    }


    public OutputStream getOutputStream()
    {
        return this.outputStream;
    }


    /**
     * Writes a statement to the output stream.
     * 
     * @param statement
     *            the statement to write.
     */
    private void writeStatementToOutputStream(final String statement)
    {
        OutputStream anOutputStream = getOutputStream();
        // Without a stream the statement is not written, and only an error is logged.
        if (anOutputStream == null)
        {
            Logger.log(LogScope.ERROR, "jdbc", this, "ISH-CORE-2195", "No OutputStream provided.");
            return;
        }
        try
        {
            // The statement is written in the platform default charset, followed by ';' and a
            // newline, e.g. "DROP TABLE X" becomes "DROP TABLE X;\n".
            anOutputStream.write(statement.getBytes());
            anOutputStream.write(';');
            anOutputStream.write('\n');
        }
        catch (IOException ioex)
        {
            // Write failures are only logged at debug level, and the caller is not told.
            Logger.logDebug("jdbc", this, "Error writing to output stream '"
                    + getOutputStream() + "'");
        }
    }

    /**
     * Aliasing COLUMN_NAME as COLUMNNAME gives the name that copyLobStructure reads from each
     * JDBCRow.
     */
    private static final String LOB_QUERY = "SELECT COLUMN_NAME AS COLUMNNAME FROM USER_LOBS WHERE TABLE_NAME=? AND CACHE=?";


    private JDBCQueryMgr getJDBCQueryMgr()
    {
        // The query manager is looked up by name on every call instead of being held in a field.
        return (JDBCQueryMgr) NamingMgr.getInstance().lookupManager("JDBCQueryMgr");
    }
}
