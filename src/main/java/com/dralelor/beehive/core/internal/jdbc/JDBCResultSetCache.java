/*
 * Keeps at most a configured number of JDBCResultSet entries in an LRU table and calls cleanup on
 * each entry that leaves it, whether singly or by clearing the whole table. The generic get, put
 * and remove of the base table are blocked, so callers must go through getResultSet, putResultSet
 * and removeResultSet. Those typed methods delegate to the base implementation, which reaches
 * removeFromDelegate and clearDelegate.
 */
package com.dralelor.beehive.core.internal.jdbc;

import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.rapi.util.LRUHashtable;
import com.dralelor.beehive.core.rapi.util.ListNode;

import java.util.Enumeration;

/**
 * Singleton LRU cache for {@link JDBCResultSet} objects. Removed entries
 * are cleaned up.
 */
public class JDBCResultSetCache extends LRUHashtable
{

    private static final int DEFAULT_MAX_CACHE_SIZE = 25;
    private static JDBCResultSetCache instance = null;

    private JDBCResultSetCache()
    {
        // Size limit comes from the server property dataSource.core.maxCachedCursors.
        String maxCachedCursors = ServerEnvironment.getInstance().getProperty("dataSource.core.maxCachedCursors");
        int tmpSize = DEFAULT_MAX_CACHE_SIZE;
        try
        {
            // A missing property makes Integer.valueOf(null) throw NumberFormatException too, so
            // both an absent and a non-numeric value leave the default of 25.
            tmpSize = Integer.valueOf(maxCachedCursors);
        }
        catch (NumberFormatException e)
        {
        }

        setMaxSize(tmpSize);

    }

    public static JDBCResultSetCache getInstance()
    {
        if (instance == null)
            instance = new JDBCResultSetCache();
        return instance;
    }

    public synchronized Object get(Object aKey)
            throws IllegalStateException
    {
        // Blocked so untyped values cannot enter the cache or bypass the typed accessors.
        throw new IllegalStateException("Illegal method call in JDBCResultCache.");
    }

    public synchronized Object put(Object aKey, Object aValue)
            throws IllegalStateException
    {
        throw new IllegalStateException("Illegal method call in JDBCResultCache.");
    }

    public synchronized Object remove(Object aKey)
            throws IllegalStateException
    {
        throw new IllegalStateException("Illegal method call in JDBCResultCache.");
    }

    public synchronized JDBCResultSet getResultSet(Object aKey)
    {
        return (JDBCResultSet) super.get(aKey);
    }

    public synchronized JDBCResultSet putResultSet(Object aKey, JDBCResultSet aValue)
    {
        return (JDBCResultSet) super.put(aKey, aValue);
    }

    public synchronized JDBCResultSet removeResultSet(Object aKey)
    {
        return (JDBCResultSet) super.remove(aKey);
    }

    /* Overriding for removal and clean */
    protected Object removeFromDelegate(Object aKey)
    {
        // The base class stores ListNode wrappers, so the result set is unwrapped from the node
        // before cleanup.
        ListNode result = (ListNode) super.removeFromDelegate(aKey);

        if (result != null)
        {
            JDBCResultSet resultSet = (JDBCResultSet) result.getElement();
            if (null != resultSet)
            {
                resultSet.cleanup();
            }
        }

        return result;
    }

    /* Overriding for clearing and clean */
    protected void clearDelegate()
    {
        // Each element is cleaned up before super.clearDelegate() empties the table, because
        // afterwards the entries could no longer be enumerated.
        Enumeration enm = super.elements();

        while (enm.hasMoreElements())
        {
            JDBCResultSet resultSet = (JDBCResultSet) enm.nextElement();
            if (null != resultSet)
            {
                resultSet.cleanup();
            }
        }
        super.clearDelegate();
    }
}
