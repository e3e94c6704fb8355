/*
 * Runs one JDBC query on the ORM's current connection and hands out its rows one at a time as
 * JDBCRow maps of column name to value. The constructor prepares, binds and executes the
 * statement, then registers the sequence with JDBCQueryMgrImpl so it is closed along with the
 * current ORM context. hasNext and next both call prefetch, which reads at most one row into a
 * buffer. Reaching the last row or hitting an SQLException calls close, which unregisters the
 * sequence and closes the statement and result set but not the connection.
 */
package com.dralelor.beehive.core.internal.jdbc;

import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.jdbc.JDBCStatement;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.orm.internal.jdbc.ResultSetGetter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * Iterator over the rows of a JDBC query, fetching one row at a time.
 */
public class JDBCSequence implements Iterator<JDBCRow>, JDBCResource
{
    private ResultSet rs = null;
    private ResultSetMetaData metaData = null;
    private PreparedStatement ps = null;
    /**
     * Holds at most one read-ahead row, so hasNext can be called repeatedly without skipping rows.
     */
    private final Queue<JDBCRow> buffer = new ArrayDeque<JDBCRow>(1);
    /**
     * Cast to the implementation class to reach its protected connection and cursor-registration
     * methods from this package.
     */
    private final JDBCQueryMgrImpl queryMgr;
    private List<Object> parameters = null;
    private String query = null;

    public JDBCSequence(JDBCStatement stmt)
    {
        queryMgr = (JDBCQueryMgrImpl) NamingMgr.getInstance().lookupManager("JDBCQueryMgr");

        try
        {
            // Uses the connection the ORM engine currently holds rather than a new one from the
            // data source.
            Connection con = queryMgr.getCurrentORMConnection();

            query = stmt.getStatement();
            ps = con.prepareStatement(query,
                                      ResultSet.TYPE_FORWARD_ONLY,
                                      ResultSet.CONCUR_READ_ONLY);

            if (stmt.getParameters() != null)
            {
                int j = 0;

                // Parameters are bound 1-based in list order through setObject; Dates get no zone
                // conversion here.
                for (Object param : stmt.getParameters())
                    ps.setObject(++j, param);

                parameters = stmt.getParameters();
            }

            long time = System.currentTimeMillis();

            rs = ps.executeQuery();
            time = System.currentTimeMillis() - time;
            metaData = rs.getMetaData();

            // Registration happens only after a successful execution, so a failed construction
            // leaves nothing registered.
            queryMgr.registerCursor(this);

            Logger.logPerformance("jdbc.query",
                                  this,
                                  "core.PERF_JDBC_Execute",
                                  time,
                                  stmt.getStatement());
        }
        catch (SQLException ex)
        {
            // The failure is only logged; if preparing the statement failed, rs stays null and the
            // sequence yields no rows.
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);

            if (ps != null)
                try { ps.close(); } catch (SQLException e) { }

            if (rs != null)
                try { rs.close(); } catch (SQLException e) { }
        }

    }

    @Override
    public boolean hasNext()
    {
        prefetch();

        return !buffer.isEmpty();
    }

    @Override
    public JDBCRow next()
    {
        prefetch();

        JDBCRow row = buffer.poll();

        // poll returns null when prefetch found no further row.
        if (row == null)
            throw new NoSuchElementException("No more elements in JDBC sequence");

        return row;
    }

    @Override
    public void remove()
    {
        throw new UnsupportedOperationException();
    }

    //-------------------------------------------------------------------------
    // JDBCResource
    //-------------------------------------------------------------------------

    @Override
    public void close()
    {
        // Unregistering first stops closeCurrentCursors from closing this sequence again; close
        // may still run several times, from exhaustion, the context close handler or finalize.
        queryMgr.unregisterCursor(this);

        try { if (ps != null) ps.close(); } catch (SQLException e) { }
        try { if (rs != null) rs.close(); } catch (SQLException e) { }
        // Nulling rs makes every later prefetch return at once.
        rs = null;
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Releases the statement when an iterator is dropped before being exhausted.
        close();
        super.finalize();
    }

    private void prefetch()
    {
        if (!buffer.isEmpty())
            return;

        // The query failed in the constructor, or the sequence is closed; no rows remain.
        if (rs == null)
            return;

        try
        {
            // When no row remains the sequence closes itself, freeing the cursor as soon as the
            // last row has been read.
            if (rs.next())
            {
                int columns = metaData.getColumnCount();
                JDBCRow row = new JDBCRow();

                for (int c=1;c<=columns;c++)
                {
                    String name = metaData.getColumnName(c);
                    int type = metaData.getColumnType(c);
                    // A value reader is chosen for each column's SQL type code.
                    ResultSetGetter getter = ResultSetGetter.getResultSetGetter(type);

                    Object value = getter.getValue(rs, c);

                    row.putObject(name, value);
                }

                buffer.add(row);
            }
            else
                close();
        }
        catch (SQLException ex)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
            close();
        }
    }

    public String toString()
    {
        // Parameters print as "null" when the statement had none.
        return query + " " + parameters;
    }

}
