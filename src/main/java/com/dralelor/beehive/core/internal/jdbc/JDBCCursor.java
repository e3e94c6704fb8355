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
import java.sql.Statement;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A JDBCCursor represents a JDBC cursor, allowing positioning and reading the stream 
 * of database records returned by an SQL statement.
 * <p>
 * It implements the JDBCResource interface and supports direct access to columns of
 * a query result.
 * <p>
 * The SQL statement is prepared and executed when the first record is requested.
 * Please obey the following rules when working with JDBC cursors:
 * <ul>
 * <li>Store the JDBC cursor either in a local variable or in the request scope. The
 * cursor object is registered with the query manager so that the underlying
 * resources can be released.
 * <li>Always close a JDBC cursor when it is no longer used. Do not rely on the finalize().
 * </ul>
 */
public class JDBCCursor implements JDBCResource
{
    // The parameters for the query
    private List<Object> parameters      = null;
    // The query performed by the cursor
    private String query  = null;
    // The cursor
    private ResultSet cachedCursor = null;

    /**
     * Metadata cached for the current result set; close() resets it so a new cursor reads fresh
     * metadata.
     */
    private ResultSetMetaData cachedMetaData = null;
    
        // The query manager
    private final JDBCQueryMgrImpl queryMgr;
        
    /**
     * Constructs a copy of the given JDBCCursor.
     */
    protected JDBCCursor(JDBCCursor original) 
    {
        // The copy shares the parameter list and query but not the open result set; it opens its
        // own cursor on first read.
        this.parameters = original.parameters;
        this.query = original.query;
        this.queryMgr = (JDBCQueryMgrImpl)NamingMgr.getInstance().lookupManager("JDBCQueryMgr");        
    }

    /**
     * Constructs a new JDBCCursor representing the cursor on the database
     * execution results of the given statement.
     * 
     * @param stmt the query to be executed.
     */
    public JDBCCursor(JDBCStatement stmt)
    {
        // Delegates so that the query manager lookup happens in one place; parameters are assigned
        // afterwards.
        this(stmt.getStatement());
        this.parameters = stmt.getParameters();  
    }
            
    /**
     * Constructs a new JDBCCursor on the query.
     * 
     * @param query the query string to be executed.
     */
    public JDBCCursor(String query) 
    {
        this.query = query;
        this.queryMgr = (JDBCQueryMgrImpl)NamingMgr.getInstance().lookupManager("JDBCQueryMgr");
    }
    
    /**
     * Retrieves a specific row of data from the query result.
     * 
     * @param index the (one based) index of the row to retrieve from the 
     * stream of rows defined by this JDBCCursor
     * @return the row of the query result at given index position
     */
    public JDBCRow getRecord(int index) throws NoSuchElementException
    {
        // JDBC rows are one based, so 0 and negative indexes are rejected before any database
        // work.
        if (index <= 0) {
            throw new IllegalArgumentException("Invalid database cursor position. " +
                                               "Database cursor index must be greater than 0.");
        }    
        try {
            
            // The first call executes the query; later calls reuse the scrollable result set and
            // only reposition it.
            ResultSet cursor = getPositionedCursor(index);
            ResultSetMetaData meta    = getMetaData(cursor);
            int columns = meta.getColumnCount();
            JDBCRow row = new JDBCRow();
            // Each column is read with a getter chosen by its SQL type and stored in the row under
            // its column name.
            for (int c = 1; c <= columns; c++) { // start at 1, not 0
                String name = meta.getColumnName(c);
                int type = meta.getColumnType(c);
                ResultSetGetter getter = ResultSetGetter.getResultSetGetter(type);
                Object value = getter.getValue(cursor, c);
                row.putObject(name, value);
            }
            return row;

        } catch (SQLException ex) {
            // SQL errors are rethrown unchecked as NoSuchElementException, with the cause text
            // kept only in the message.
            throw new NoSuchElementException("Couldn't read elements from underlying DB cursor: " + ex);
        }
    }
        
    /**
     * Closes this cursor and returns a JDBCSequence on the same query and parameters,
     * allowing typed access to the data column elements. You MUST remember to call the
     * close() method on the returned sequence.
     * 
     * @return an JDBCSequence object for the elements in the database cursor.
     */
    public JDBCSequence toSequence()
    {
        // Release this cursor's resources before handing out the sequence.
        this.close();
        // The sequence re-executes the same query and parameters; the caller owns it and must
        // close it.
        return new JDBCSequence(new JDBCStatement(query, parameters));
    }
        
    /**
     * Finalize method forces to close the underlying JDBC resources. It is best-practice
     * to directly invoke close() rather than relying on Java GC.
     * 
     * @see #close
     */
    protected void finalize()
        throws Throwable
    {
        // A safety net only; close() is a no-op if the cursor is already closed.
        this.close();
        super.finalize();
    }
        
    /**
     * This method positions the cached result set at a new index position. Creates
     * a new result set if necessary.
     * @param position the (one based) position of the database cursor.
     * @return a java.sql.ResultSet positioned at the given row.
     */
    private ResultSet getPositionedCursor(int position) 
    {         
        // Lazy creation: the statement is prepared and executed only when the first record is
        // requested.
        if (cachedCursor == null)
            cachedCursor = createNewCursor();
                
        if (cachedCursor == null) // createNewCursor returns null if the query failed
            throw new NoSuchElementException("Couldn't open DB cursor for query: " + query);
                        
        try {
            // ResultSet uses one based cursor positions
            if (cachedCursor.absolute(position) != true) {
                
                // absolute() returns false when the position lies past the last row, e.g. record
                // 11 of a 10-row result.
                throw new NoSuchElementException("Couldn't position underlying DB cursor at record " +
                                             position +"'.");
            }
            
        } catch (SQLException ex) {
            
            throw new NoSuchElementException("Couldn't position underlying DB cursor at record " +
                                             position + "'. Exception: " + ex);
        }

        return cachedCursor;
    }
    
    /**
     * Returns null on SQLException after logging and closing the statement; the caller turns null
     * into NoSuchElementException.
     */
    private ResultSet createNewCursor()
    {
        ResultSet cursor   = null;
        PreparedStatement stmt = null;
        
        try {
                Connection con = queryMgr.getCurrentORMConnection();
                // A scroll-insensitive result set is required because getRecord uses absolute() to
                // jump to arbitrary rows.
                stmt = con.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                if (parameters != null) {
                    // JDBC parameter indexes are one based, so the counter is incremented before
                    // each setObject call.
                    int j = 0;
                    for ( Object param : parameters ) {
                           j++;
                           stmt.setObject(j,param);
                    }
                }
                
                // Only executeQuery is timed; preparation and parameter binding are excluded from
                // the logged duration.
                long time = System.currentTimeMillis();
                cursor = stmt.executeQuery();
                time = System.currentTimeMillis() - time;
                // The cursor is registered only after a successful execute, matching the
                // unregister call in close().
                queryMgr.registerCursor(this);
    
                Logger.logPerformance("jdbc.query", this, "core.PERF_JDBC_Execute", 
                                      time, query);
        }
        catch (SQLException ex) {
          Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
          if (stmt != null) {
             try {
                 stmt.close();
             } catch (SQLException ex1) {
                 // Ignore
             }   
          }
        }
        return cursor;
        
        
    }
    
    /**
     * Closes this JDBC cursor and releases the underlying statement and result set.
     * Must be called to ensure resources are freed.
     */
    public void close() 
    {
        // Makes close() idempotent and skips unregistering a cursor that was never opened.
        if (cachedCursor == null) 
            return;
                
        queryMgr.unregisterCursor(this);
                
        // Close statement and resultset
        try {
            // The statement is closed first; each close has its own try block so one failure
            // doesn't prevent the other.
            Statement stmt = cachedCursor.getStatement();
            if ( stmt != null ) {
                  stmt.close();
            }
        }
        catch (SQLException ex) {
                
        }
                
        try {
            cachedCursor.close();
        }
        catch (SQLException ex) {
                
        }
        
        // Resetting both fields lets a later getRecord reopen the query from scratch.
        cachedCursor = null;
        cachedMetaData = null;
    }
    
    private ResultSetMetaData getMetaData(ResultSet result) throws SQLException
    {
       if (cachedMetaData == null) {
           cachedMetaData = result.getMetaData();
       }
       return cachedMetaData;
    }
    
    public String toString()
    {
        return this.query + " " + this.parameters;
    }
}
