package com.dralelor.beehive.core.capi.cache;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds a concurrent hash map of cache entries for quick/concurrent lookup of data that is cached in memory. The map is
 * extended by a secondary map which holds the elements of the former primary map. When the primary map reaches its size
 * or memory limit, it becomes the secondary map and a new, empty primary map is created; the elements of the former
 * secondary map are thrown away at that point. If an item of the secondary map is used, it is put into the primary map
 * again. <p/>
 *
 * By this mechanism, we can perform replacement/flushing without global locks on the map. All data resides in memory;
 * values are held as soft references and expire after their time to live.
 */
public class ConcurrentCacheMap {

    /** Interface for calculation of an element's memory requirements in bytes. */
    public interface SizeCalculator<T> {
        public int calculateSize(T value);
    }

    /**
     * The cache entry. It contains the cached value as SoftReference, plus a size indicator for limitation of memory usage and
     * an expire time stamp.
     */
    static class CacheEntry extends SoftReference<Object> {
        /**
         * Keys are Strings, so the memory estimate can use the key length.
         */
        String key;

        int memSize;

        long expireTime;

        CacheEntry(final String key, final Object entry, final int valueSize, final long expireTime) {
            super(entry);
            this.key = key;
            // Counts 2 bytes per key char plus the value plus 32; for example, a 10-char key and a
            // 100-byte value give 152.
            this.memSize = 2 * key.length() + valueSize + 32;
            this.expireTime = expireTime;
        }

        public void clear() {
            super.clear();
            this.key = null;
        }
    }

    /**
     * Skips collected soft values, so hasNext() reflects only live values.
     */
    static class CacheValueIterator implements Iterator<Object> {
        private final Iterator<CacheEntry> wrappee;

        private Object next;

        public CacheValueIterator(final Iterator<CacheEntry> wrappee) {
            this.wrappee = wrappee;
            this.next = null;
            while( this.next == null && wrappee.hasNext() ) {
                final CacheEntry entry = wrappee.next();
                this.next = entry.get();
            }
        }

        public boolean hasNext() {
            return this.next != null;
        }

        public Object next() {
            if( this.next != null ) {
                final Object result = this.next;
                this.next = null;
                while( this.next == null && this.wrappee.hasNext() ) {
                    final CacheEntry entry = wrappee.next();
                    this.next = entry.get();
                }
                return result;
            } else {
                return null;
            }
        }

        public void remove() {
            throw new UnsupportedOperationException("remove() from ORMLRUMap2 not supported");
        }
    }

    /**
     * Primary and secondary maps are replaced together through the volatile shared field on
     * rollover.
     */
    private static class CacheMaps {
        public final ConcurrentHashMap<String, CacheEntry> primary;

        public final ConcurrentHashMap<String, CacheEntry> secondary;

        private int memSize;

        public CacheMaps(final int initialSize, final int concurrencyLevel) {
            this.primary = new ConcurrentHashMap<String, CacheEntry>(initialSize, 0.75f, concurrencyLevel); // Use JDK default
            // load factor
            // and given
            // concurr level
            this.secondary = new ConcurrentHashMap<String, CacheEntry>();
            this.memSize = 0;
        }

        /**
         * The former primary becomes secondary and the old secondary is discarded; the size
         * counter restarts at 0 for the new primary.
         */
        public CacheMaps(final int initialSize, final CacheMaps oldMaps, final int concurrencyLevel) {
            this.secondary = oldMaps.primary;
            this.primary = new ConcurrentHashMap<String, CacheEntry>(initialSize, 0.75f, concurrencyLevel); // Use JDK default
            // load factor
            this.memSize = 0;
        }

        public synchronized int memSize() {
            return this.memSize;
        }

        public synchronized void updateSize(final int delta) {
            this.memSize += delta;
        }
    }

    /**
     * The current maps. Must be synchronized on overall rollover for getting the current map and in general for updateSize().
     */
    private volatile CacheMaps shared;

    /** The flush limits. */
    private final int memLimit;

    private final int sizeLimit;

    private final int concurrencyLevel;

    /**
     * Creates a new cache. The primary map is rolled over when it reaches two thirds of the given size or memory limit.
     *
     * @param sizeLimit the total max number of entries for both maps.
     * @param memLimit the total max mem usage of entries of both maps.
     * @param concurrencyLevel concurrent thread level to setup internal hash table for optimal concurrent put/get
     */
    public ConcurrentCacheMap(final int sizeLimit, final int memLimit, final int concurrencyLevel) {
        super();
        // The primary map rolls over at two thirds of the totals; for example, sizeLimit 300 gives
        // 200.
        this.sizeLimit = 2 * sizeLimit / 3;
        this.memLimit = 2 * memLimit / 3;
        this.concurrencyLevel = concurrencyLevel;
        this.shared = new CacheMaps(sizeLimit / 10, concurrencyLevel);
    }

    /**
     * Returns the value for a given key from this cache. If there is no entry for this key, the entry expired or its value
     * was garbage collected, null is returned.
     *
     * @param key the key value
     * @return the value or null
     */
    public Object get(final String key) {
        if( key == null ) {
            throw new IllegalArgumentException("'key' must not be null.");
        }
        // A single snapshot keeps both lookups on the same map pair during a concurrent rollover.
        final CacheMaps local = this.shared;
        Object result = null;
        CacheEntry entry = local.primary.get(key);
        if( entry != null ) {
            result = entry.get();
            if( result == null || entry.expireTime < System.currentTimeMillis() ) {
                result = null;
                // Conditional remove, so an entry replaced concurrently is neither removed nor
                // subtracted from memSize.
                if( local.primary.remove(key, entry) ) {
                    local.updateSize(-entry.memSize);
                }
            }
        }

        if( result == null ) {
            entry = local.secondary.get(key);
            if( entry != null ) {
                result = entry.get();
                // Live secondary hits are put back into primary, so entries in use survive the
                // next rollover. This put may itself trigger a rollover.
                if( result != null && entry.expireTime > System.currentTimeMillis() ) {
                    // re-put reanimated entries
                    this.putEntry(key, entry);
                } else {
                    // Expired or collected secondary entries are dropped; secondary removals never
                    // touch memSize.
                    result = null;
                    // may not succeed, if the entry is returned in a concurrent thread.
                    local.secondary.remove(key, entry);
                }
            }
        }
        return result;
    }

    /**
     * Puts a new entry into the cache. Values with a non-positive time to live are not cached.
     *
     * @param key the key, must not be null
     * @param value the value
     * @param sizeCalculator calculates the memory size of the value
     * @param ttl the time to live in seconds
     */
    public <T> void put(final String key, final T value, final SizeCalculator<T> sizeCalculator, int ttl) {

        // Non-positive ttl skips caching; the inner 3600 default can never apply here.
        if (ttl > 0) {
            if (ttl <= 0) {
                ttl = 3600;
             }
            // ttl is in seconds and is converted to a millisecond deadline in long arithmetic.
            final long expireTime = System.currentTimeMillis() + ttl * 1000L;

            final int valueSize = sizeCalculator.calculateSize(value);

            this.putEntry(key, new CacheEntry(key, value, valueSize, expireTime));
        }
    }

    /**
     * Puts a new entry into the latest primary map. Before putting the entry, it is checked, whether a flush
     * operation is necessary.
     *
     * @param key the key, must not be null
     * @param entry the entry to be put into the cache.
     */
    private void putEntry(final String key, final CacheEntry entry) {
        if( key == null ) {
            throw new IllegalArgumentException("'key' must not be null for UniqueingMap.");
        }
        // do a pre-check to some cache limits
        if( this.shared.primary.size() >= this.sizeLimit || this.shared.memSize() >= this.memLimit ) {
            synchronized( this ) {
                if( this.shared.primary.size() >= this.sizeLimit || this.shared.memSize() >= this.memLimit ) {
                    this.shared = new CacheMaps(this.sizeLimit / 10, this.shared, this.concurrencyLevel);
                }
            }
        }
        // Perform put operation
        final CacheMaps local = this.shared;
        // Any replaced entry's size is subtracted after the new one is added, keeping the
        // primary's byte count consistent.
        final CacheEntry old = local.primary.put(key, entry);
        local.updateSize(entry.memSize);
        if( old != null ) {
            local.updateSize(-old.memSize);
        }
    }

    /**
     * Removes the value for a given key from both maps.
     *
     * @param key the key
     * @return <code>true</code> if an entry was removed from the primary map
     */
    public boolean remove(final String key) {
        if( key == null ) {
            throw new IllegalArgumentException("'key' must not be null for UniqueingMap.");
        }
        final CacheMaps local = this.shared;
        CacheEntry old = local.secondary.remove(key);
        // Only the primary removal decides the result and the size update; the secondary result is
        // discarded.
        old = local.primary.remove(key);
        if( old != null ) {
            local.updateSize(-old.memSize);
        }
        return old != null;
    }

    /**
     * Clears me.
     */
    public void clear() {
        final CacheMaps local = this.shared;
        local.secondary.clear();
        local.primary.clear();
        // Direct reset, without going through the synchronized updateSize.
        local.memSize = 0;
    }

    /**
     * Returns current heap size occupied by this map.
     *
     * @return size in approx bytes
     */
    public int memSize() {
        return this.shared.memSize();
    }

    /**
     * Returns current overall number of elements in me. This is primary+secondary size.
     *
     * @return The total size of primary and secondary map.
     */
    public int size() {
        final CacheMaps local = this.shared;
        return local.primary.size() + local.secondary.size();
    }

    /**
     * Returns current number of elements in primary map. This is for statistical analysis only.
     *
     * @return The current size of the primary map.
     */
    public int _psize() {
      return this.shared.primary.size();
    }

    /**
     * Returns current number of elements in secondary map. This is for statistical analysis only.
     *
     * @return The current size of the secondary map.
     */
    public int _ssize() {
      return this.shared.secondary.size();
    }

    /**
     * Returns an iterator over the non-GC'ed values of the primary and secondary map. In contrast to
     * java.util.Map.iterator(), this one does not support removal of elements within the iterator.
     */
    public Iterator<Object> values() {
        final CacheMaps local = this.shared;
        final Map<String, CacheEntry> merged = new HashMap<String, CacheEntry>();
        merged.putAll(local.secondary);
        // Primary values take precedence over secondary values for the same key.
        merged.putAll(local.primary);
        return new CacheValueIterator(merged.values().iterator());
    }
}
