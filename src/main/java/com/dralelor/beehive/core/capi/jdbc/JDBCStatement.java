/*
 * Holds one SQL text with its bind parameters as a list, for the query manager to run. The list
 * constructor keeps the caller's list itself, while the array constructor copies the elements into
 * a new list of its own; the getters hand back the stored list.
 */
package com.dralelor.beehive.core.capi.jdbc;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Container object for holding an SQL query statement and its parameter.
 *
 * @see JDBCQueryMgr
 *
 */
public class JDBCStatement
{
    private String sqlStatement;
    private List<Object> parameters;

    public JDBCStatement( String sqlStatement, List<Object> parameters )
    {
        super();
        this.sqlStatement = sqlStatement;
        // The given list is kept without copying, so later changes by the caller show up in
        // getParameters.
        this.parameters = parameters;
    }

    public JDBCStatement( String sqlStatement, Object[] parameters )
    {
        super();
        this.sqlStatement = sqlStatement;
        this.parameters = new LinkedList<Object>();
        // A null array leaves an empty list, so the getters and iterator still work with no
        // parameters.
        if ( parameters != null )
        {
            this.parameters.addAll( Arrays.asList( parameters ) );
        }
    }

    public String getStatement()
    {
        return sqlStatement;
    }

    public List<Object> getParameters()
    {
        return parameters;
    }

    public Iterator createParametersIterator()
    {
        return parameters.iterator();
    }
}
