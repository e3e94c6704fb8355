package com.dralelor.beehive.orm.internal.engine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.internal.state2.ObjectInstanceState;
import com.dralelor.beehive.orm.internal.util.CountMap;

/**
 * The shared cache: the committed values of rows, keyed by row identity (table and key values),
 * used by lookups by primary key in all contexts. Commits update it; it is invalidated by class or
 * cleared as a whole. It also holds the object counts of the classes for the quota checks.
 */
public class CacheManager
{
    /**
     * A concurrent map, because all contexts read and write it. Each value is a private copy that
     * callers never hold.
     */
    private final Map<String, Map<String, Object>> rows = new ConcurrentHashMap<String, Map<String, Object>>();
    private final CountMap objectCounts = new CountMap();

    /**
     * Returns the cached committed values of a row.
     *
     * @param identity the row identity
     * @return a copy of the values, or null when not cached
     */
    public Map<String, Object> get(String identity)
    {
        Map<String, Object> values = rows.get(identity);
        // A copy is returned, so a caller that changes the map cannot alter the cached row.
        return values == null ? null : new HashMap<String, Object>(values);
    }

    /**
     * Caches the values of a row as read from the database.
     *
     * @param identity the row identity
     * @param values the values
     */
    public void put(String identity, Map<String, Object> values)
    {
        // Copied on the way in too, so later changes to the caller's map do not reach the cache.
        rows.put(identity, new HashMap<String, Object>(values));
    }

    /**
     * Brings the cache in line with a committed object: its values, or no entry when it was deleted.
     *
     * @param o the object
     */
    public void committed(ORMObject o)
    {
        ObjectInstanceState s = o.ormGetInstanceState();
        // A removed object, or one that is no longer in the database, loses its entry. Otherwise
        // the entry is replaced by its current values.
        if (s.isRemoved() || !s.isInDatabase())
        {
            rows.remove(s.getIdentity());
        }
        else
        {
            rows.put(s.getIdentity(), s.copyValues());
        }
    }

    /**
     * Drops all cached rows.
     */
    public void clearCache()
    {
        rows.clear();
    }

    /**
     * Drops the cached rows of a class.
     *
     * @param className the persistent class name
     */
    public void clearCache(String className)
    {
        ClassDescription cd = ORMEngine.getInstance().getDescriptionManager().getClassDescription(className);
        if (cd != null)
        {
            clearTable(cd.getTableName());
        }
    }

    /**
     * Drops the cached rows of classes.
     *
     * @param classes the classes
     * @param includeSubclasses whether the rows of their deployed subclasses are dropped too
     */
    public void invalidateCache(Set<ClassDescription> classes, boolean includeSubclasses)
    {
        for (ClassDescription cd : classes)
        {
            clearTable(cd.getTableName());
            if (includeSubclasses)
            {
                for (ClassDescription sub : ORMEngine.getInstance().getDescriptionManager().getClassDescriptions())
                {
                    // The whole superclass chain is walked, so subclasses of subclasses are
                    // cleared as well.
                    for (ClassDescription s = sub.getSuperclassDescription(); s != null; s = s.getSuperclassDescription())
                    {
                        if (s == cd)
                        {
                            clearTable(sub.getTableName());
                        }
                    }
                }
            }
        }
    }

    private void clearTable(String tableName)
    {
        // Identities look like "TABLE|key|key" (see PersistenceManagerImpl.identity). Including
        // the "|" keeps clearing table "A" from matching rows of table "AB". Removing through the
        // key-set iterator removes from the map, and the iterator does not fail on concurrent
        // changes.
        String prefix = tableName + "|";
        for (Iterator<String> it = rows.keySet().iterator(); it.hasNext();)
        {
            if (it.next().startsWith(prefix))
            {
                it.remove();
            }
        }
    }

    /**
     * @return the object counts by persistent class name
     */
    public CountMap getObjectCounts()
    {
        return objectCounts;
    }
}
