package com.dralelor.beehive.core.internal.lockmanager.dao;

/**
 * SQLQuery Object, contains query String we bind query to and array of objects to bind to
 */
public class SQLQuery
{
    private String queryString = null;
    private Object[] queryObjects = null;

    /**
     * Constructs a new instance of SQLQuery
     * 
     * @param query
     * @param bindObjects
     */
    public SQLQuery(String query, Object[] bindObjects)
    {
        // The bind array is stored as given and returned as is by getQueryObjects, so changes the
        // caller makes to it later show up in this query.
        this.queryString = query;
        this.queryObjects = bindObjects;
    }

    /**
     * @return the queryObjects
     */
    public Object[] getQueryObjects()
    {
        return queryObjects;
    }

    /**
     * @return the queryString
     */
    public String getQueryString()
    {
        return queryString;
    }

}
