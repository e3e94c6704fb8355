package com.dralelor.component.foundation.capi.common;

import com.dralelor.beehive.core.capi.common.Factory;
import com.dralelor.beehive.core.capi.common.FinderException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.naming.NamingMgr;

import java.util.HashMap;

/**
 * Helper created to get PersistentObject objects by UUID from the object factory registered under a given name.
 * An internal cache is provided to save up performance for subsequent lookups.
 */
public class POLookupHelper {

    private String homeName = null;

    /**
     * Neither cache is bounded or synchronized, so one instance must stay on one thread and its
     * lifetime limits memory use.
     */
    private HashMap hitCache = null;

    private HashMap failCache = null;

    /**
     * Creates instanace of this class configured for the object factory to look at using the given home name.
     * 
     * @param lookupHome A name of a configured object factory, that is the object factory registry name.
     */
    public POLookupHelper(String lookupHome) {
        homeName = lookupHome;
        hitCache = new HashMap(5);
        failCache = new HashMap(5);
    }



    /**
     * Get the object by its UUID from the database via home.
     * 
     * @param id the UUID of the single object to be found.
     *
     * @return the single object that implements the PersistentObject interface or null if not found.
     *
     * @exception SystemException system exception
     */
    public PersistentObject get(String id) throws SystemException {
        // first look in cache
        if (hitCache.containsKey(id)) {
            return (PersistentObject)hitCache.get(id);
        }
        // look also in failcache, so no (expensive) lookup will be performed for values which previously weren't found
        if (failCache.containsKey(id)) {
            // A miss is remembered for good; an object created after the first lookup is never
            // found by this instance.
            return null;
        }
        // not in cache, try to find in DB
        PersistentObject obj = null;
        try {
            Factory factory = NamingMgr.getInstance().lookupFactory(homeName);
            Class keyClass = factory.getClassDescription().getPrimaryKeyClass();
            // The factory's primary key class must be a PersistentObjectPOKey with a public
            // no-argument constructor.
            PersistentObjectPOKey key = (PersistentObjectPOKey)keyClass.newInstance();
            key.setUUID(id);
            obj = (PersistentObject)factory.getObjectByPrimaryKey(key);
        }
        catch (FinderException fx) {
        }
        catch (IllegalAccessException iax) {
        }
        catch (InstantiationException ix) {
        }

        if (obj != null) {
            hitCache.put(id, obj);
        }
        else {
            failCache.put(id, id);
        }

        return obj;
    }

    /**
     * Returns number of elements currently in the cache.
     * 
     */
    public int getElementCount() {
        // Counts only successful lookups; remembered misses are not included.
        return hitCache.size();
    }

}
