package com.dralelor.beehive.core.internal.cache;

import com.dralelor.beehive.core.capi.event.EventMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.internal.mapping.ClassMapping;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * This as a helper class for applications that use the cache refresh event
 * as part of their business logic.
 * Clients create an instance of this class and, to be precise and efficient
 * about what cache is actually cleared, add Persistent Objects for inclusion
 * in the payload of the "initCache" event that gets fired by
 * fireRefreshCacheEvent().
 * Once that method has been called for an instance of this class, further
 * calls to addPersistentClassName() will fail, and persistent objects can
 * not be added.
 */
public final class CacheEventHelper
{
    /**
     * Created in commonInit by both constructors, so it is never null after construction.
     */
    private Set<String> classNames = null;
    private boolean getMappedPONames = true;
    /**
     * Set once the event is fired or the names are fixed by a constructor; addPersistentClassName
     * then throws.
     */
    private boolean lockedForFiring = false;
    /**
     * Stays false when distribution threw an IOException, even though lockedForFiring was set.
     */
    private boolean eventFired = false;
    public boolean eventWasFired()
    {
        return eventFired;
    }
    public boolean gotMappedPONames()
    {
        return getMappedPONames;
    }
    /**
     * Counts resolved names, so unmapped tables added with mapping on are not counted.
     */
    public Integer getEntityCount()
    {
        int i = (null == classNames) ? 0 : classNames.size();

        return new Integer(i);
    }

    /****************************************************************************
     ****************************************************************************
     *************** Constructors. Note that a default constructor
     *************** will NOT be provided; client code must always
     *************** instantiate this class using one of the two provided.
     ****************************************************************************
     ****************************************************************************/

    /**
     * If this ctor is used, clients must add registered persistent object names
     * as necessary by calling addPersistentClassName() before the event is fired.
     * Once fireRefreshCacheEvent() has been called on a CacheEventHelper instance
     * that was created using this constructor, further attempts to add class
     * names will fail. If no class names were added, the fired event carries no
     * bean names.
     *
     * @param in_getMappedPONames [in] boolean, if set to true indicates that entity
     * names are treated as table names and translated to persistent
     * object class names (which is the value used when declaring events)
     */
    public CacheEventHelper(boolean in_getMappedPONames)
    {
        commonInit(in_getMappedPONames);
    }

    /**
     * Use this ctor if the set of entities is known prior to use. The set of
     * class names is fixed at construction, and calls to addPersistentClassName()
     * will fail.
     *
     * @param in_getMappedPONames [in] boolean, if set to true indicates that entity
     * names are treated as table names and translated to persistent
     * object class names (which is the value used when declaring events)
     * @param entityNames [in] a non-null, non-empty Set of entity names to be included
     * in any RefreshCacheEvent that will be fired.
     * @throws CacheEventHelperException if the set is null or empty, or contains an invalid name
     */
    public CacheEventHelper(boolean in_getMappedPONames, Set<String> entityNames) throws CacheEventHelperException
    {
        commonInit(in_getMappedPONames);

        // A null or empty set is rejected here rather than producing an event with no bean names.
        if ((null != entityNames) && (entityNames.size() >= 1))
        {
            for (String entityName : entityNames)
                if (true == getMappedPONames) // dereference mapped value
                {
                    // Each name goes through the table lookup; lockedForFiring is still false
                    // here, so the call does not throw.
                    addPersistentClassName(entityName);
                }
                else
                {
                    classNames.add(entityName);
                }

            // Locked only after the loop so the additions above are accepted.
            lockedForFiring = true;
        }
        else
        {
            throw new CacheEventHelperException("set of entity names, if passed to CacheEventHelper ctor, must be non-null and with size greater than zero.");
        }
    }

    /**
     * Fires the cache refresh event.
     */
    public void fireRefreshCacheEvent()
    {
        // Locked before sending, so no name can be added even when the send fails.
        lockedForFiring = true;

        try
        {
            // if initializing the cache, include any previously added entities as well
            if (classNames.size() > 0) // meaning, not the empty set
            {
                String[] beanNames = null;

                // Sizing the array exactly lets toArray fill it in place.
                beanNames = new String[classNames.size()];
                beanNames = classNames.toArray(beanNames);
                getEventMgr().distributeEvent(new CacheEvent(CacheEvent.INIT_CACHE, beanNames), "cache");
            }
            else
            {
                getEventMgr().distributeEvent(new CacheEvent(CacheEvent.INIT_CACHE), "cache");
            }

            // Reached only when distributeEvent returned without throwing.
            eventFired = true;
        }
        catch (IOException e)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Exception firing refresh cache event '" + e.getMessage());
            // to avoid unexpected stale cache behavior, reset the cache
            // immediately.
            ORMEngine.getInstance().getCacheManager().clearCache();
        }
    }

    /**
     * Adds a registered persistent class name to the list of entities that will be included in the cache
     * event that is fired. Once an event has been fired, the number of entities, and/or the list of entity
     * names can not change. If mapping is requested, this method looks up the class mapping for the table
     * name passed, and skips the name if there is no corresponding persistent class.
     *
     * @param entityName [in] String, required, the name of an entity that has cache data. This is the name that will passed with the
     * cache event as part of an event data envelope.
     * @throws CacheEventHelperException
     */
    public void addPersistentClassName(String entityName) throws CacheEventHelperException
    {
        // Checked before the lock, so a null or empty name throws the argument message even after
        // firing.
        if ((null == entityName) || (entityName.length() < 1))
        {
            throw new CacheEventHelperException("addPersistentClassName: The parameter 'tblName' must be non-null, with length greater than zero.");
        }

        if (true == lockedForFiring)
        {
            throw new CacheEventHelperException("addPersistentClassName: once an" + " event has been fired, or the set of class names has been set by the ctor," + " no further modifications to the set of class names is allowed.");
        }

        /*
         * if no mapping is requested, then just add it and return; otherwise take
         * table name to class name mapping, add to internal set, return
         */
        if (false == getMappedPONames)
        {
            // Without mapping the name is kept as given, with no case change or lookup.
            classNames.add(entityName);
            return;
        }

        // just to be sure we always use upper case
        String tblNameUpper = entityName.toUpperCase();

        // Table names are looked up in upper case, so "product" and "PRODUCT" resolve the same
        // way.
        ClassMapping cm = ORMEngine.getInstance().getMappingManager().getClassMappingForTable(tblNameUpper);
        if (null == cm)
        {
            // An unknown table is only logged and skipped; the caller gets no exception.
            Logger.log(LogScope.WARN, "core", this, "core.StdInfo1", "Cannot find a class mapping for table named '" + tblNameUpper + ".");
        }
        else
        {
            ClassDescription cd = cm.getClassDescription();
            if (null == cd)
            {
                // A mapping without a class description adds nothing, and nothing is logged.
                return;
            }
            String className = cd.getPersistentClass().getName();
            if ((null != className) && (className.length() > 0))
            {
                Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Resolved table '" + tblNameUpper + " to PO class '" + className + "'.");
                // Duplicate names collapse because classNames is a set.
                classNames.add(className);
            }
        }
    }

    /*********************************************************************
     ******************** Private scope methods and fields ***************
     *********************************************************************/

    private void commonInit(boolean in_getMappedPONames)
    {
        getMappedPONames = in_getMappedPONames;
        classNames = new HashSet<String>();
    }

    private EventMgr getEventMgr()
    {
        return (EventMgr) NamingMgr.getInstance().lookupManager("EventMgr");
    }
}
