package com.dralelor.beehive.core.capi.cache;

import com.dralelor.beehive.core.capi.common.Factory;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.orm.capi.common.FindMode;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.ORMObjectKey;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.kernel.cache.util.ConcurrentLRUMap2;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Simple LRUCache like container for persistent ORM objects. Only the primary keys are stored; the objects
 * are looked up again through their factory on access.<BR/>
 * WARNING: because cache is NOT stored within current transaction, ORM objects should be changed ONLY within
 * same transaction as their initial instantiation
 */

public class BeanLRUCache {
    /**
     * Read once when the class loads, with a default of 250, and shared by every cache instance
     * and by every setMaxSize rebuild.
     */
    private final static int CONCURRENCY_LEVEL =
            ServerEnvironment.getInstance().getPropertyInt("dralelor.BeanLRUCache.concurrencyLevel", 250);

    /** max number of items in the cache */
    private int                   maxSize;

    /** backing cache */
    private ConcurrentLRUMap2<String, ORMObjectKey> cache;

    /** factory name cache */
    private final ConcurrentHashMap<String,String> factoryNameCache = new ConcurrentHashMap<String,String>(101);

    /**
     * Creates a cache with default size limit (1001 entries)
     */
    public BeanLRUCache() {
        // With no argument, the limit is 1001 entries.
        this(1001);
    }

    /**
     * Creates a cache with defined size limit
     * 
     * @param size
     *            size limit of the cache
     */
    public BeanLRUCache(int size) {
        this.maxSize = size;
        // The size is passed to the map even when it is zero; in that case isEnabled makes put and
        // get no-ops.
        this.cache = new ConcurrentLRUMap2<String, ORMObjectKey>(this.maxSize, CONCURRENCY_LEVEL, 2);
    }

    /**
     * Tests, if the cache is enabled, ie there is a non-zero size limit for storing ORM objects.
     * 
     * @return <code>true</code> if cache is enabled, otherwise <code>false</code>
     */
    private boolean isEnabled() {
        return maxSize > 0;
    }

    /**
     * Stores an ORM object in the cache. If an object for the same ID already exists, the old object is overwritten.
     * 
     * @param key The primary key
     * @param value The ORM object
     */
    public void put(String key, ORMObject value) {
        // Null keys and null values are silently ignored, as are all puts while the cache is
        // disabled.
        if( !isEnabled() || key == null || value == null ) {
            return;
        }
        this.cache.put(key, value.getPrimaryKey());
    }

    /**
     * Retrieves an ORM object from the cache.
     * 
     * @param key The primary key
     * @return The ORM object associated to the ID or <code>null</code>
     */
    public ORMObject get(String key) {
        if( !isEnabled() || key == null ) {
            return null;
        }
        final ORMObjectKey pk = this.cache.get(key);
        if( pk == null ) {
            return null;
        }
        // The persistent class name from the key is used to find the factory that can load the
        // object.
        String factoryClassName = pk.ormPersistentClassName(ORMEngine.getInstance());
        final Factory factory = NamingMgr.getInstance().lookupFactory(factoryClassName);
        // If no factory is registered, the method returns null and the entry stays in the cache.
        if( factory == null ) {
            return null;
        }

        // The object comes from the ORM cache when present, otherwise from the database.
        ORMObject obj = factory.getObjectByPrimaryKey(pk, FindMode.CACHE_THEN_DATABASE);

        // objects that no longer exist or were removed are dropped from the cache
        if(obj == null || obj.isRemoved()) {
            this.cache.remove(key);
            return null;
        }

        return obj;
    }

    /**
     * Check, if an object is in the cache.
     * 
     * @param key The primary key
     * @return <code>true</code> if an object for the ID is in the cache, otherwise <code>false</code>
     */
    public boolean contains(String key) {
        // No null-key or enabled check here, and the stored key is not verified to still point to
        // a live object, so this can return true where get would return null.
        return this.cache.get(key) != null;
    }

    /**
     * Removes an object from the cache.
     * 
     * @param key The primary key
     */
    public void remove(String key) {
        if( key == null ) return;
        this.cache.remove(key);
    }

    /**
     * Gets the size limit of the cache. Note, a size of zero means the cache is disabled.
     * 
     * @return The size limit
     */
    public int getMaxSize() {
        return this.maxSize;
    }

    /**
     * Sets the size limit of the cache and replaces the cache by an empty one. Note, a given size of zero disables
     * the cache. Negative sizes are ignored.
     * 
     * @param size The size limit
     */
    public void setMaxSize(int size) {
        // A negative size leaves both the limit and the current contents unchanged; zero replaces
        // the map and disables the cache.
        if( size < 0 ) return;
        this.maxSize = size;
        // Any change of size discards every current entry.
        this.cache = new ConcurrentLRUMap2<String, ORMObjectKey>(this.maxSize, CONCURRENCY_LEVEL, 2);
    }

    /**
     * Returns the current number of entries in the cache (debug code).
     * 
     * @return the current number of entries
     */
    public int getSize() {
        return cache.size();
    }

    /**
     * Clears (empties) the cache.
     */
    public void clear() {
        this.cache.clear();
    }

    /**
     * Returns the total number of cache hits for this instance (debug code).
     */
    public long getTotalHitCount() {
        return this.cache.statistics().hits;
    }

    /**
     * Returns the total number of cache requests for this instance (debug code).
     */
    public long getTotalRequestCount() {
        return this.cache.statistics().get;
    }

    /**
     * Returns the total number of cache misses for this instance (debug code).
     */
    public long getTotalMissCount() {
        return this.cache.statistics().miss;
    }

    /**
     * Returns the total number of cache misses caused by garbage collected entries for this instance (debug code).
     */
    public long getTotalGCMissCount() {
        return this.cache.statistics().gcmiss;
    }

    /**
     * Returns the total number of cache put()s (store) for this instance (debug code).
     */
    public long getTotalStoreCount() {
        final ConcurrentLRUMap2.Statistics stat = this.cache.statistics();
            // Counts both new inserts and replacements of existing keys.
            return stat.put + stat.replace;
    }
}
