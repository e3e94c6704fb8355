package com.dralelor.beehive.core.capi.jdbc;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.search.QueryException;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * General query manager for executing all sorts of described query statements
 * on JDBC level.
 *
 * @see JDBCStatement
 * @see JDBCRow
 *
 */
public interface JDBCQueryMgr
        extends Manager
{

    /**
     * The registered name of this JDBC query manager.
     */
    public static final String REGISTRY_NAME = "JDBCQueryMgr";

    /**
     * Action which will be run inside a distinct transaction.
     */
    public interface Action
    {
        /**
         * Executes the action inside a distinct transction.
         *
         * @throws Exception
         */
        public void execute()
                throws Exception;
    }

    /**
     * Executes the given SQL statement and returns the result as a pageable.
     *
     * @param sql
     *            SQL query statement
     *
     * @return the database resultset as pageable
     * @throws QueryException
     */
    public PageableIterator executeQuery( String sql )
            throws QueryException, SystemException;

    /**
     * Runs sqlStatement with the parameters bound to its placeholders in list order, and returns
     * the rows as a pageable.
     */
    public PageableIterator executeQuery( String sqlStatement, List<Object> parameters )
            throws QueryException, SystemException;

    /**
     * Fetches all rows at once into a collection instead of a lazily paged result, so memory grows
     * with the size of the result.
     */
    public Collection<JDBCRow> executePrefetchedQuery( String sql )
            throws QueryException;

    /**
     * Same as the single-argument form. When caseSensitive is false, column names are upper-cased,
     * as the single-row variants describe.
     */
    public Collection<JDBCRow> executePrefetchedQuery( String sql, boolean caseSensitive )
            throws QueryException;

    /**
     * Prefetched query with positional bind parameters. The array order must match the placeholder
     * order in sql.
     */
    public Collection<JDBCRow> executePrefetchedQuery( String sql, Object[] parameters )
            throws QueryException;

    /**
     * Prefetched query with bind parameters and control over column-name case.
     */
    public Collection<JDBCRow> executePrefetchedQuery( String sql, Object[] parameters, boolean caseSensitive )
            throws QueryException;

    /**
     * Iterates rows without paging, taking the SQL and parameters from the statement container.
     */
    public Iterator<JDBCRow> executeUnpagedQuery( JDBCStatement statement );

    /**
     * Executes the given statement (SQL and optional parameters) fetching the
     * first query row into the returned JDBCRow.
     *
     * @return the first resulting DB resultset row as JDBCRow, or
     *         <code>null</code>, when no data has been found.
     */
    public JDBCRow executeSingleRowQuery( String sql )
            throws QueryException;

    /**
     * iff not case-sensitive all column names will be converted into uppercase
     */
    public JDBCRow executeSingleRowQuery( String sql, boolean caseSensitive )
            throws QueryException;

    /**
     * Executes the given statement (SQL and optional parameters) fetching the
     * first query row into the returned JDBCRow.
     *
     * @return the first resulting DB resultset row as JDBCRow, or
     *         <code>null</code>, when no data has been found.
     */
    public JDBCRow executeSingleRowQuery( String sql, Object[] sqlParameters )
            throws QueryException;

    /**
     * iff not case-sensitive all column names of the resultset will become upper case
     */
    public JDBCRow executeSingleRowQuery( String sql, Object[] sqlParameters, boolean caseSensitive )
            throws QueryException;

    /**
     * Get the server date/time
     *
     * @return   a date representing the server date and time.
     */
    public Date getPersistenceLayerDate();

    /**
     * Runs the given action inside a separate transaction, without the use of a
     * savepoint since these can't be properly used on deeper transaction
     * levels.
     *
     * @param action
     *            the action to run inside a distinct transaction
     */
    public void runActionInTransaction( Action action )
            throws Exception;

    /**
     * Executes the given stored procedure inside the current transaction.
     *
     * @param callable callable statement as String
     * @return <code>StoredProcedureCallResult</code> object (see)
     * @see StoredProcedureCallResult
     */
    public StoredProcedureCallResult executeStoredProcedure( String callable );

    /**
     * Executes the given stored procedure with given arguments inside the
     * current transaction.
     *
     * @param callable
     *            callable statement as String
     * @param args
     *            arguments object array
     * @return <code>StoredProcedureCallResult</code> object (see)
     * @see StoredProcedureCallResult
     */
    public StoredProcedureCallResult executeStoredProcedure( String callable, Object[] args );

    /**
     * Close all opened cursors inside the current transaction on the used JDBC
     * connection.
     */
    public void closeCurrentCursors();

}
