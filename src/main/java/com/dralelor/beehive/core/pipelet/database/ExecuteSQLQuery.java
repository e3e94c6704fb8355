/*
 * Runs the SQL text from the dictionary through the JDBCQueryMgr found by name lookup and writes
 * back either the error message or the paged result, its column names and the query time in
 * milliseconds.
 */
package com.dralelor.beehive.core.pipelet.database;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.search.QueryException;

public class ExecuteSQLQuery extends Pipelet
{
    public static final String DN_SQL = "SQL";
    public static final String DN_ERROR_TEXT = "ErrorText";
    public static final String DN_RESULT_SET = "ResultSet";
    public static final String DN_PAGE_SIZE = "PageSize";
    public static final String DN_COLUMN_NAMES = "ColumnNames";
    public static final String DN_EXECUTION_TIME = "ExecutionTime";

    @Override
    public int execute(PipelineDictionary dict)
    {
        String sql = (String) dict.get(DN_SQL);

        if(sql == null || sql.trim().length() == 0)
        {
            return PIPELET_ERROR;
        }
        // Strips one trailing semicolon, so "SELECT 1;" becomes "SELECT 1". The check is on the
        // untrimmed text, so "SELECT 1; " keeps its semicolon.
        if(sql.charAt(sql.length()-1) == ';')
        {
            sql = sql.substring(0, sql.length()-1);
        }

        Integer pageSize = (Integer) dict.get(DN_PAGE_SIZE);
        // With no page size in the dictionary, pages hold 25 rows.
        if(pageSize == null)
            pageSize = new Integer(25);

        JDBCQueryMgr mgr = (JDBCQueryMgr) NamingMgr.getInstance().lookupManager("JDBCQueryMgr");
        String error = null;
        PageableIterator result = null;
        long executionTime = 0;

        try
        {
            // The timing covers only executeQuery, not paging or reading column names.
            executionTime = System.currentTimeMillis();
            result = mgr.executeQuery(sql);
            executionTime = System.currentTimeMillis() - executionTime;
        }
        catch(SystemException ex)
        {
            error = ex.getMessage();
        }
        catch(QueryException ex)
        {
            error = ex.getMessage();
        }

        // On failure only ErrorText is written, and ResultSet, ColumnNames and ExecutionTime stay
        // unset.
        if(error != null)
        {
            dict.put(DN_ERROR_TEXT, error);
            return PIPELET_ERROR;
        }

        result.setPageSize(pageSize);

        // Column names come from the first row, then the iterator is reset so consumers start at
        // row one. An empty result leaves ColumnNames unset.
        if(result.getElementCount() > 0)
        {
            JDBCRow first = (JDBCRow) result.next();
            dict.put(DN_COLUMN_NAMES, first.createColumnNameIterator());
            result.reset();
        }

        dict.put(DN_RESULT_SET, result);
        dict.put(DN_EXECUTION_TIME, new Long(executionTime));

        return PIPELET_NEXT;
    }

}
