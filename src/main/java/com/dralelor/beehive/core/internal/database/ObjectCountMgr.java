/*
 * Keeps per-table row counts for a configured set of persistent classes in step between the
 * database, the ObjectCount table and the object counters in the ORM shared cache, which the ORM
 * quota adapter checks. setQuotaObjectClassNames must run first: it turns the configured simple
 * class names into a map from table name to persistent class name. onStartupHook,
 * handleObjectCountUpdateEvent and getDynamicObjectCounts log an error and stop while that list is
 * null or empty. getDynamicObjectCounts measures current counts from data dictionary statistics,
 * and updateStoredObjectCounts persists a count map in one transaction and then distributes an
 * ObjectCountUpdateEvent. onStartupHook and handleObjectCountUpdateEvent load the stored counts
 * into the cache, and all callers share the fields of the one lazily created instance.
 */
package com.dralelor.beehive.core.internal.database;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.environment.LifecycleListenerException;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.internal.event.EventMgrImpl;
import com.dralelor.beehive.orm.capi.common.ORMObjectFactory;
import com.dralelor.beehive.orm.capi.common.ORMQueryCollection;
import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.description.DescriptionManager;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.TransactionManager;
import com.dralelor.beehive.orm.internal.engine.ORMEngineImpl;
import com.dralelor.beehive.orm.internal.mapping.ClassMapping;
import com.dralelor.beehive.orm.internal.mapping.MappingManager;
import com.dralelor.beehive.orm.internal.util.CountMap;
import com.dralelor.kernel.quota.QuotaExceededException;
import com.dralelor.kernel.util.Tuple;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectCountMgr extends ManagerImpl
{
    public static final String REGISTRY_NAME = "ObjectCountMgr";
    
    /**
     * Estimates each table's rows as the last gathered statistics rows plus inserts minus deletes
     * tracked since then, treating the statistics as zero when the table was truncated, and
     * reports the result under the synonym name if one exists, else the table name. The text is
     * passed through MessageFormat, so each doubled single quote becomes one literal quote and {0}
     * is replaced by the bind placeholders. The (+) outer join keeps tables that have no
     * modification row, with zero inserts and deletes.
     */
    private static final String SQL_OBJECT_COUNT_STMT =
        "select synonym_name as object, (num_rows + inserts - deletes) as count from" +
        "(" +
            "select decode(syn.synonym_name,null,tab.table_name,syn.synonym_name) as synonym_name," +
            " decode(syn.table_name,null,tab.table_name,syn.table_name) as table_name," +
            " decode(mod.truncated,''YES'',0,nvl(stat.num_rows,0)) as num_rows, nvl(mod.inserts,0) as inserts," +
            " nvl(mod.deletes,0) as deletes" +
            " from user_tab_statistics stat, user_tab_modifications mod, user_tables tab, user_synonyms syn" +
            " where stat.table_name=mod.table_name(+)" +
            " and tab.table_name=syn.table_name(+)" +
            " and stat.table_name=tab.table_name" +
        " )" +
        "where synonym_name in ({0})";

    /**
     * Keys used to read the two select-list aliases from each JDBCRow.
     */
    private static final String COLUMN_OBJECT = "OBJECT";
    private static final String COLUMN_COUNT = "COUNT";
    
    /**
     * Built on first use and cached until objectQuotaMap is rebuilt, so the number of
     * placeholders matches the current size of objectQuotaMap.
     */
    private String dynamicObjectCountQuery;
    
    /**
     * Maps a table name, as given by the ORM mapping, to its fully qualified persistent class
     * name; null until setQuotaObjectClassNames is first called with a non-null list.
     */
    private Map<String, String> objectQuotaMap;
    /**
     * Configured tuples whose first element is a simple persistent class name.
     */
    private List<Tuple<String, Integer>> objectQuotaList;
    
    private static ObjectCountMgr instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static ObjectCountMgr getInstance()
    {
        if (instance == null)
        {
            instance = new ObjectCountMgr();
        }

        return instance;
    }
    
    private ObjectCountMgr()
    {
    }
    
    /**
     * Returns false before any quota list has been resolved, since the map is still null.
     */
    public boolean definesObjectCountQuota(String tableName)
    {
        return (objectQuotaMap == null) ? false : objectQuotaMap.containsKey(tableName);
    }
    
    /**
     * Replacing the list rebuilds objectQuotaMap and clears the cached count query right away; a
     * null list leaves the previous map in place.
     */
    public void setQuotaObjectClassNames(List<Tuple<String, Integer>> objectList)
    {
        objectQuotaList = objectList;
        
        resolveObjectQuotaTableNames();
    }

    public void onStartupHook() throws LifecycleListenerException
    {
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "[ObjectCountMgr] onStartupHook starts.");
        
        // A non-empty list implies resolveObjectQuotaTableNames has built objectQuotaMap, which
        // updateCacheObjectCounts reads.
        if ((objectQuotaList == null) || (objectQuotaList.size() == 0))
        {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "[ObjectCountMgr] No object quota information available.");
            return;
        }

        // Startup loads the counts persisted in the ObjectCount table, not fresh dictionary
        // counts, into the shared cache.
        final Map<String, Integer> storedCountMap = getStoredObjectCounts();
        
        updateCacheObjectCounts(storedCountMap);
        
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "[ObjectCountMgr] onStartupHook ends.");
    }
    
    public void handleObjectCountUpdateEvent()
    {
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "[ObjectCountMgr] Request to refresh object counters.");
        
        if ((objectQuotaList == null) || (objectQuotaList.size() == 0))
        {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "[ObjectCountMgr] No object quota information available.");
            return;
        }

        // Same refresh as at startup: the stored counts are reread and only the counters that
        // differ are pushed into the cache.
        final Map<String, Integer> storedCountMap = getStoredObjectCounts();

        updateCacheObjectCounts(storedCountMap);
    }
    
    private void sendObjectCountUpdateEvent()
    {
        try
        {
            // An IOException is dropped, so counts the caller has already committed stay stored
            // even when distribution fails.
            getEventMgr().distributeEvent(new ObjectCountUpdateEvent(), "objectCountChange");   
        }
        catch (final IOException ex)
        {
            // no-op
        }
    }
    
    /**
     * Compares the counters of a new object quota information with the counters of the current one.
     * The result is a boolean that indicates if there are any differences.
     * 
     * @param newMap the new object quota information
     * @param oldMap the current object quota information
     * @return
     */
    public boolean objectCounterModified(final Map<String, Integer> newMap, final Map<String, Integer> oldMap)
    {
        // A missing map on either side is logged and reported as unchanged.
        if (newMap == null)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "[ObjectCountMgr] New object quota information missing.");
            return false;
        }
        if (oldMap == null)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "[ObjectCountMgr] Current object quota information missing.");
            return false;
        }
        
        // A difference in size alone counts as a change.
        if (newMap.size() != oldMap.size()) return true;
        
        for (String key : newMap.keySet())
        {
            final Integer newCount = newMap.get(key);
            final Integer oldCount = oldMap.get(key);

            // A key missing from oldMap is a change; for example new {A=5} and old {B=5} have
            // equal sizes, but A has no old count, so the result is true.
            if (oldCount == null)
                return true;
            
            if (newCount.intValue() != oldCount.intValue())
            {
                Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "[ObjectCountMgr] Count for " + key + " has changed from " + oldCount + " to " + newCount);
                return true;
            }
        }
        
        return false;
    }

    /**
     * Updates the object counters of the ORM shared cache from the given count map.
     * 
     * @param countMap
     */
    private void updateCacheObjectCounts(final Map<String, Integer> countMap)
    {
        // The cast to the implementation is needed for getSharedCache and getQuotaAdapter.
        final ORMEngineImpl engine = (ORMEngineImpl) ORMEngine.getInstance();
        final CountMap ormCountMap = engine.getSharedCache().getObjectCounts();
        
        if (ormCountMap == null)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "[ObjectCountMgr] ORM object quota storage missing.");
            return;
        }
        
        // countMap is keyed by table name, so each key is translated through objectQuotaMap; a key
        // with no quota entry or no class description is logged and skipped.
        for(String tableName : countMap.keySet())
        {
            final String persistentClassName = objectQuotaMap.get(tableName);
            if (persistentClassName == null)
            {
                Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "[ObjectCountMgr] No PO found for " + tableName);
                continue;                
            }

            final ClassDescription cd = engine.getDescriptionManager().getClassDescription(persistentClassName);
            if (cd == null)
            {
                Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "[ObjectCountMgr] No CD found for " + persistentClassName);
                continue;                
            }
                
            final int newCount = countMap.get(tableName);
            final int oldCount = ormCountMap.get(persistentClassName);
            
            // Only changed counters are written, and each change triggers a quota check for that
            // class; a QuotaExceededException is swallowed, so the remaining tables are still
            // updated.
            if (oldCount != newCount)
            {
                ormCountMap.set(persistentClassName, newCount);
                
                try
                {
                    engine.getQuotaAdapter().checkObjectCount(cd);
                }
                catch (QuotaExceededException qexc)
                {
                    // currently no-op                                       
                }                    
            }                
        }
    }
    
    /**
     * Initializes the internal quota definition to provide
     * more high-performant access to the quota definitions.
     */
    private void resolveObjectQuotaTableNames()
    {
        if (objectQuotaList != null)
        {
            objectQuotaMap = new HashMap<String, String>();
            // Cleared because the number of placeholders in the cached query depends on the map
            // size.
            dynamicObjectCountQuery = null;

            for (Tuple<String, Integer> objectQuota : objectQuotaList)
            {
                final String simplePersistentClassName = objectQuota.a;
                final ClassDescription cd = getDescriptionMgr().getClassDescriptionFromSimpleName(simplePersistentClassName);
                // Simple names with no class description are skipped without a log entry, so the
                // map can hold fewer entries than the list.
                if (cd != null)
                {
                    final String persistentClassName = cd.getPersistentClassName();                
                    final ClassMapping cm = getMappingMgr().getClassMapping(cd);
                    final String tableName = cm.getTableDescription().getTableName();

                    // If two names resolve to the same table, the later one wins.
                    objectQuotaMap.put(tableName, persistentClassName);
                    
                    Logger.log(LogScope.INFO, "core", this, "core.StdInfo1", "[ObjectCountMgr] Quota set for object " + tableName + " / " + persistentClassName);
                }
            }        
        }
    }
        
    /**
     * Stores the object counters in a new object quota information map in the database.
     * 
     * @param countMap the new object quota information object to persist
     */
    public void updateStoredObjectCounts(final Map<String, Integer> countMap)
    {
        if (countMap == null)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "[ObjectCountMgr] New object quota information missing.");
            return;
        }
        
        // All inserts and updates run in the current ORM transaction and become visible together
        // at commit.
        begin();
        
        for(String key : countMap.keySet())
        {
            final ObjectCountPOKey poKey = new ObjectCountPOKey();
            poKey.setObjectName(key);
            
            final Integer newCount = countMap.get(key);
            
            // Upsert: creates the row when the name is new, otherwise updates the existing row.
            ObjectCountPO object = getObjectCountFactory().getObjectByPrimaryKey(poKey);
            if (object == null)
            {
                object = getObjectCountFactory().createObject(poKey);
                
                object.setObjectCount(newCount);
            }
            else
            {
                final Integer oldCount = object.getObjectCount();
                
                // Rewritten only when the value differs, because setObjectCount also stamps
                // lastModified.
                if (newCount.compareTo(oldCount) != 0)
                {
                    object.setObjectCount(newCount);
                }
            }
        }
        
        commit();
        
        // The event goes out only after the commit, so receivers that read the table see the new
        // counts.
        sendObjectCountUpdateEvent();
    }
    
    /**
     * Returns a map with the object counters for all relevant
     * tables from the database.
     * 
     * @return
     */
    public Map<String, Integer> getStoredObjectCounts()
    {   
        final Map<String, Integer> countMap = new HashMap<String, Integer>();
        
        // Returns every row in the table, including names absent from objectQuotaMap; an empty
        // table gives an empty map.
        final ORMQueryCollection<ObjectCountPO> storedObjectCounts = getObjectCountFactory().getAllObjects();
        for(ObjectCountPO storedObjectCount : storedObjectCounts)
        {            
            countMap.put(storedObjectCount.getObjectName(), storedObjectCount.getObjectCount());
        }
        
        return countMap;
    }
    
    /**
     * Returns a map with the object counters for all relevant tables from
     * current values of the data dictionary in the database.
     * 
     * @return
     */
    public Map<String, Integer> getDynamicObjectCounts()
    {
        final Map<String, Integer> countMap = new HashMap<String, Integer>();
        
        // Returns null, not an empty map, when no quota is configured; a QueryException is logged,
        // and whatever map was built up to that point is returned.
        if ((objectQuotaList == null) || (objectQuotaList.size() == 0))
        {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "[ObjectCountMgr] No object quota information available.");
            return null;
        }
                
        try
        {
            // The table names are bound one per placeholder; their order does not matter because
            // they fill an IN list.
            Collection<JDBCRow> rows =
                getJDBCQueryMgr().executePrefetchedQuery(getDynamicCountStatement(), objectQuotaMap.keySet().toArray());
            
            for (JDBCRow row : rows)
            {
                final String objectName = (String)row.getObject(COLUMN_OBJECT);
                final BigDecimal count = (BigDecimal)row.getObject(COLUMN_COUNT);
                
                // The count arrives as a BigDecimal and is narrowed with intValue, which drops any
                // fraction.
                countMap.put(objectName, new Integer(count.intValue()));
            }
        }
        catch (QueryException ex)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Exception retrieving object counts: ", ex);            
        }
        
        return countMap;
    }
    
    /**
     * Returns the dynamic SQL statement to calculate the object counters.
     * 
     * @return
     */
    private String getDynamicCountStatement()
    {
        // Requires a non-empty objectQuotaMap, since substring(1) on an empty builder throws. For
        // example, three mapped tables give ",?,?,?", which is trimmed to "?,?,?" and placed in
        // the IN list.
        if (dynamicObjectCountQuery == null)
        {
            final StringBuilder filter = new StringBuilder();
            
            for (int i = 0; i < objectQuotaMap.size(); i++)
            {
                filter.append(",?");
            }
            
            dynamicObjectCountQuery = 
                MessageFormat.format(
                        SQL_OBJECT_COUNT_STMT, 
                        filter.substring(1).toString());
        }
        
        return dynamicObjectCountQuery;
    }
    
    private void begin()
    {
        // Begin and commit act on the ORM's current transaction, so they bracket the work of the
        // calling thread.
        getTransactionMgr().getCurrentTransaction().begin();        
    }
    
    private void commit()
    {
        getTransactionMgr().getCurrentTransaction().commit();        
    }
    
    private JDBCQueryMgr getJDBCQueryMgr()
    {
        return (JDBCQueryMgr) NamingMgr.getInstance().lookupManager("JDBCQueryMgr");
    }
    
    private EventMgrImpl getEventMgr()
    {
        // The cast to EventMgrImpl gives access to distributeEvent with a channel name.
        return (EventMgrImpl) NamingMgr.getInstance().lookupManager("EventMgr");
    }
    
    private DescriptionManager getDescriptionMgr()
    {
        return ORMEngine.getInstance().getDescriptionManager();
    }
    
    private MappingManager getMappingMgr()
    {
        return ORMEngine.getInstance().getMappingManager();
    }

    private TransactionManager getTransactionMgr()
    {
        return ORMEngine.getInstance().getTransactionManager();
    }
    
    private ORMObjectFactory<ObjectCountPO, ObjectCountPOKey> getObjectCountFactory()
    {
        return ORMEngine.getInstance().getFactory(ObjectCountPO.class);
    }
}
