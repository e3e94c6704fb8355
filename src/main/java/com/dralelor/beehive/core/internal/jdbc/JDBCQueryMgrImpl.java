package com.dralelor.beehive.core.internal.jdbc;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.jdbc.JDBCStatement;
import com.dralelor.beehive.core.capi.jdbc.StoredProcedureCallResult;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.internal.paging.PageableIteratorImpl;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.ORMContext;
import com.dralelor.beehive.orm.capi.transaction.Transaction;
import com.dralelor.beehive.orm.internal.jdbc.ResultSetGetter;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * This JDBCQueryMgr uses {@link JDBCStatement} objects for executing queries
 * via plain JDBC.
 */
public class JDBCQueryMgrImpl extends ManagerImpl
        implements JDBCQueryMgr
{
    private static JDBCQueryMgrImpl instance;

    /**
     * Each thread keeps its own set of open cursors, so closeCurrentCursors only closes the
     * cursors opened on the calling thread. A weak set lets cursors nobody references any more
     * drop out without being closed here.
     */
    private final ThreadLocal<WeakHashSet<JDBCResource>> openCursors =
            new ThreadLocal<WeakHashSet<JDBCResource>>();

    private JDBCQueryMgrImpl() { }

    /**
     * Returns the singleton instance of this class.
     *
     * @return Singleton instance.
     */
    public static synchronized JDBCQueryMgr getInstance()
    {
        // The check and the assignment happen under the class lock, so concurrent callers always
        // get the same instance.
        if (instance == null)
            instance = new JDBCQueryMgrImpl();

        return instance;
    }

    /**
     * Executes a query via query string alone.
     *
     * @param query  Query statement
     *
     * @return       Pageable collection of result records.
     */
    public PageableIterator executeQuery(String query)
            throws QueryException, SystemException
    {
        return executeQuery(query, new ArrayList<Object>());
    }

    /**
     * Executes a query via query string and parameters.
     *
     * @param query      Query statement
     * @param parameters Parameters
     *
     * @return           Pageable collection of result records.
     */
    public PageableIterator executeQuery(String query, List<Object> parameters)
            throws QueryException, SystemException
    {
        // The extra 64 characters are room for the wrapping select written below.
        StringBuilder buf = new StringBuilder(query.length() + 64);

        // The window function adds the total row count to every row, so reading the first row is
        // enough to size the pageable result without a second count query. The caller's query must
        // therefore be usable as an inline view.
        buf.append("select x.*, count(*) over () as result_count")
           .append(" from (")
           .append(query)
           .append(") x");

        JDBCStatement stmt = new JDBCStatement(buf.toString(), parameters);

        try
        {
            // Pending ORM changes are stored first so that the query sees them.
            flushPendingDatabaseChanges();

            JDBCCursor cursor = new JDBCCursor(stmt);
            JDBCRow row = null;
            long time = System.currentTimeMillis();

            try
            {
                // Reading position 1 both runs the query and supplies the count; an empty result
                // throws NoSuchElementException instead of returning null.
                row = cursor.getRecord(1);

                Logger.logPerformance("jdbc.query", this,
                                      "core.PERF_JDBC_QueryCount", time);
            }
            catch (NoSuchElementException ex)
            {
                Logger.logPerformance("jdbc.query", this,
                                      "core.PERF_JDBC_QueryCount", time);

                // An empty result returns the shared empty iterator, and the cursor is not handed
                // to anyone.
                return PageableIteratorImpl.EMPTY;
            }

            // The count column is read as a BigDecimal, so this cast only holds for drivers that
            // return counts as BigDecimal. Any other type ends in the catch below and comes out as
            // a QueryException.
            int count = ((BigDecimal) row.getObject("result_count")).intValue();

            return new JDBCPageable(cursor, count);
        }
        catch (Exception ex)
        {
            // Every failure, the cast included, becomes a QueryException that carries only the
            // message; the original exception is not chained.
            throw new QueryException("Error executing query. Reason: "
                                     + ex.getMessage());
        }
    }

    /**
     * Executes a query, returning the result as a collection of records.
     *
     * @param sql Query statement
     *
     * @return Collection of result records
     */
    public Collection<JDBCRow> executePrefetchedQuery(String sql)
            throws QueryException
    {
        // A null parameter array binds nothing, and pending changes are flushed.
        return executePrefetchedQuery(sql, (Object[]) null);
    }

    /**
     * Executes a query, returning the result as a collection of records.
     *
     * @param sql Query statement
     * @param flushPendingChanges Flag indicating that pending Data/ORM changes
     *                            should be persisted before performing this
     *                            query.
     *
     * @return Collection of result records
     */
    public Collection<JDBCRow> executePrefetchedQuery(String sql,
                                                      boolean flushPendingChanges)
            throws QueryException
    {
        return executePrefetchedQuery(sql, (Object[]) null, flushPendingChanges);
    }

    /**
     * Executes a query, returning the result as a collection of records.
     *
     * @param sql        Query statement
     * @param parameters Parameterized SQL parameters
     *
     * @return Collection of result records
     */
    public Collection<JDBCRow> executePrefetchedQuery(String sql,
                                                      Object[] parameters)
            throws QueryException
    {
        return executePrefetchedQuery(sql, parameters, true);
    }

    /**
     * Executes a query, returning the result as a collection of records.
     *
     * @param sql                 Query statement
     * @param parameters          Parameterized SQL parameters
     * @param flushPendingChanges Flag indicating that pending Data/ORM changes
     *                            should be persisted before performing this
     *                            query.
     *
     * @return Collection of result records
     */
    public Collection<JDBCRow> executePrefetchedQuery(String sql,
                                                      Object[] parameters,
                                                      boolean flushPendingChanges)
            throws QueryException
    {
        // All rows are read into memory before returning, so the connection is closed by the time
        // the caller sees the rows.
        List<JDBCRow> rows = new ArrayList<JDBCRow>();

        // Get connection and run JDBC query.
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            // Flushing happens before a connection is taken, so the ORM writes go through its own
            // connection first.
            if (flushPendingChanges)
                flushPendingDatabaseChanges();

            con = getConnection();
            stmt = con.prepareStatement(sql);

            if (parameters != null)
            {
                for (int i=0;i<parameters.length;i++)
                {
                    // Dates are bound as timestamps with the local zone
                    // and DST offset subtracted.
                    Object object = parameters[i];
                    // Example: at UTC+1 with DST in effect the offset is 7,200,000 ms, so a Date
                    // for 12:00 local is bound as 10:00. The offset is taken for the date being
                    // bound, not for the current moment.
                    if (object instanceof Date)
                    {
                      GregorianCalendar cal = new GregorianCalendar();
                      cal.setTime((Date) object);
                      long offset = cal.get(Calendar.ZONE_OFFSET) +
                                    cal.get(Calendar.DST_OFFSET);
                      long time = ((Date) object).getTime() - offset;
                      stmt.setTimestamp(i + 1, new Timestamp(time));
                    }
                    else
                    {
                      // JDBC parameter indexes start at 1.
                      stmt.setObject(i+1, object);
                    }
                }
            }

            long time = System.currentTimeMillis();

            rs = stmt.executeQuery();

            // Only the execution time is measured; reading the rows is not included.
            time = System.currentTimeMillis() - time;

            ResultSetMetaData meta = rs.getMetaData();
            int columns = meta.getColumnCount();

            while (rs.next())
            {
                JDBCRow row = new JDBCRow();

                for (int c=1;c<=columns;c++)
                {
                    // Columns with the same name overwrite each other in the row, so the last one
                    // wins.
                    String name = meta.getColumnName(c);
                    int type = meta.getColumnType(c);
                    // The getter is chosen from the SQL type of the column, so each value comes
                    // back as the Java type that getter produces.
                    ResultSetGetter getter = ResultSetGetter.getResultSetGetter(type);

                    Object value = getter.getValue(rs, c);

                    row.putObject(name, value);
                }

                rows.add(row);
            }

            Logger.logPerformance("jdbc.query", this, "core.PERF_JDBC_Execute",
                                  time, sql);
        }
        catch (SQLException ex)
        {
            throw new QueryException("Error executing query. Reason: "
                                     + ex.getMessage());
        }
        finally
        {
            // The result set, the statement and then the connection are closed in that order, and
            // close errors are ignored so that they cannot hide the query outcome.
            if (rs != null)
                try { rs.close(); } catch (SQLException ex) { }

            if (stmt != null)
                try { stmt.close(); } catch (SQLException ex) { }

            if (con != null)
                try { con.close(); } catch (SQLException ex) { }
        }

        return rows;
    }

    /**
     * Executes a JDBC statement.
     *
     * @param stmt JDBC statement for current database
     *
     * @return Iterator over query results.
     */
    public Iterator<JDBCRow> executeUnpagedQuery(JDBCStatement stmt)
    {
        // The sequence runs on the current ORM connection and stays open until it is used up or
        // closed.
        return new JDBCSequence(stmt);
    }

    /**
     * Convenience method to execute query expected to return
     * specifically a either single row or none.
     *
     * @param sql Query statement
     *
     * @return Single JDBCRow.
     */
    public JDBCRow executeSingleRowQuery(String sql)
            throws QueryException
    {
        // A null parameter array makes this call the overload that does not take the flag, so
        // pending changes are still flushed.
        return executeSingleRowQuery(sql, null);
    }

    /**
     * Convenience method to execute query expected to return
     * specifically a either single row or none.
     *
     * @param sql                 Query statement
     * @param flushPendingChanges Flag indicating that pending Data/ORM changes
     *                            should be persisted before performing this
     *                            query.
     *
     * @return Single JDBCRow, or null if there is none.
     */
    public JDBCRow executeSingleRowQuery(String sql, boolean flushPendingChanges)
            throws QueryException
    {
        return executeSingleRowQuery(sql, null, flushPendingChanges);
    }

    /**
     * Convenience method to execute query expected to return
     * specifically a either single row or none.
     *
     * @param sql        Query statement
     * @param parameters Parameterized SQL parameters
     *
     * @return Single JDBCRow.
     */
    public JDBCRow executeSingleRowQuery(String sql, Object[] parameters)
            throws QueryException
    {
        Collection<JDBCRow> result = executePrefetchedQuery(sql, parameters);

        // Only the first row is returned; any other rows are fetched and then dropped.
        if (result.size() == 0)
            return null;

        return result.iterator().next();
    }

    /**
     * Convenience method to execute query expected to return
     * specifically a either single row or none.
     *
     * @param sql                 Query statement
     * @param parameters          Parameterized SQL parameters
     * @param flushPendingChanges Flag indicating that pending Data/ORM changes
     *                            should be persisted before performing this
     *                            query.
     *
     * @return Single JDBCRow, or null if there is none.
     */
    public JDBCRow executeSingleRowQuery(String sql,
                                         Object[] parameters,
                                         boolean flushPendingChanges)
            throws QueryException
    {
        Collection<JDBCRow> result = executePrefetchedQuery(sql, parameters,
                                                            flushPendingChanges);

        if (result.size() == 0)
            return null;

        return result.iterator().next();
    }

    /**
     * Returns a JDBC connection for this manager.
     *
     * @return JDBC connection
     */
    public Connection getConnection()
            throws SQLException
    {
        // Every call takes a new connection from the data source, and the caller must close it.
        return ORMEngine.getInstance().getJDBCManager().getDataSource().getConnection();
    }

    @Override
    public Date getPersistenceLayerDate()
    {
        // This SQL is Oracle syntax.
        final String sql = "SELECT SYSDATE FROM DUAL";

        Connection con = null;

        try
        {
            //  Prefer database server date.
            con = getConnection();
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            // If there is no row or the query fails, the method falls back to the application
            // server clock.
            rs.next();

            final Date now = rs.getTimestamp(1);

            // The statement is only closed on success; closing the connection in finally covers
            // the failure path.
            stmt.close();

            return now;
        }
        catch (final Exception e)
        {
            Logger.log(LogScope.ERROR, "core.PersistenceLayerDate", this, "Could not get " +
                                                                          "database date:" + e + ", using application server date.");

            //  Last resort will be application server date.
            return new Date();
        }
        finally
        {
            try
            {
                if (con != null)
                    con.close();
            }
            catch (final SQLException e)
            {
                Logger.log(LogScope.ERROR, "core.PersistenceLayerDate", this, "Error closing DB" +
                                                                              " connection: " + e);
            }
        }

    }

    @Override
    public void runActionInTransaction(final Action action) throws Exception
    {
        final Transaction txn = ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();
        // An already active transaction is joined and left for its owner to commit or roll back.
        final boolean isNewTransaction = !txn.isActive();

        if (isNewTransaction)
            txn.begin();

        try
        {
            action.execute();
        }
        catch (final Exception e)
        {
            if (isNewTransaction)
                txn.rollback();
            // Rollback happens only for a transaction started here, and the original exception is
            // rethrown unchanged.
            throw e;
        }

        // Commit is outside the try, so a failed commit is not rolled back here.
        if (isNewTransaction)
            txn.commit();
    }

    public StoredProcedureCallResult executeStoredProcedure(String name)
    {
        return executeStoredProcedure(name, null);
    }

    public StoredProcedureCallResult executeStoredProcedure(String name,
                                                            Object[] parameters)
    {
        // Build JDBC-friendly call string {call <PROC_NAME>(?,?,?)}
        StringBuilder call = new StringBuilder("{call " + name);

        if (parameters != null && parameters.length > 0)
        {
            call.append('(');

            for (int i=0;i<parameters.length;i++)
            {
                call.append('?');

                if ((i+1) < parameters.length)
                    call.append(',');
            }

            call.append(')');
        }

        call.append('}');

        Connection con = null;
        CallableStatement stmt = null;

        try
        {
            // Pending ORM changes are stored so that the procedure sees them.
            flushPendingDatabaseChanges();

            con = getConnection();
            stmt = con.prepareCall(call.toString());

            if (parameters != null)
            {
                for (int i=0;i<parameters.length;i++)
                    stmt.setObject(i+1, parameters[i]);
            }

            long time = System.currentTimeMillis();

            stmt.execute();

            time = System.currentTimeMillis() - time;

            Logger.logPerformance("jdbc.query", this, "core.PERF_JDBC_Execute",
                                  time, call.toString());

            // Success reports how long the execution took.
            return new StoredProcedureCallResult(true, time, (String) null);
        }
        catch (SQLException ex)
        {
            // SQL errors are not thrown; they come back inside the result with a time of 0.
            return new StoredProcedureCallResult(false, 0L, ex);
        }
        finally
        {
            if (stmt != null)
                try { stmt.close(); } catch (SQLException ex) { }

            if (con != null)
                try { con.close(); } catch (SQLException ex) { }
        }
    }

    public void closeCurrentCursors()
    {
        WeakHashSet<JDBCResource> set = openCursors.get();

        if (set == null)
            return;

        // The set is copied first because each close unregisters its cursor, which removes it from
        // the set during the loop.
        JDBCResource[] resources = set.toArray(new JDBCResource[0]);

        for (JDBCResource resource : resources)
            resource.close();

        set.clear();
    }

    public int test_getOpenCursorCount()
    {
        WeakHashSet<JDBCResource> set = openCursors.get();

        return (set == null) ? 0 : set.size();
    }

    protected Connection getCurrentORMConnection()
            throws SQLException
    {
        return ORMEngine.getInstance().getJDBCManager().getCurrentConnection();
    }

    /**
     * The cursor is tracked for the current thread and is also closed when the current ORM context
     * closes, whichever comes first.
     */
    protected void registerCursor(final JDBCResource resource)
    {
        WeakHashSet<JDBCResource> set = openCursors.get();

        if (set == null)
        {
            set = new WeakHashSet<JDBCResource>();
            openCursors.set(set);
        }

        set.add(resource);

        ORMContext context = ORMEngine.getInstance().getCurrentContext();

        // Close the cursor together with the current ORM context.
        context.registerCloseHandler(new ORMContext.CloseHandler() {
            public void onClose() {
                 // The handler reads the set of the thread that closes the context, which is not
                 // always the thread that registered the cursor.
                 WeakHashSet<JDBCResource> set = openCursors.get();

                 if (set != null)
                     set.remove(resource);

                 resource.close();
            }
        });
    }

    protected void unregisterCursor(JDBCResource resource)
    {
        WeakHashSet<JDBCResource> set = openCursors.get();

        if (set != null)
            set.remove(resource);
    }

    private void flushPendingDatabaseChanges()
    {
        ORMEngine.getInstance().getTransactionManager().autoStoreBeforeQuery(null);
    }
}
