package com.dralelor.beehive.core.capi.cache;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds a ConcurrentHashMap of CacheEntries for quick/concurrent lookup of data that is cached in memory. The map is
 * extended by a secondary map which holds the elements of the former primary map. When the primary map reaches its
 * size or memory limit, it becomes the secondary map and a new, empty primary map is created; the elements of the former
 * secondary map are thrown away at that point. <p/>
 *
 * By this mechanism, we can perform replacement/flushing without global locks on the map. All data resides in memory;
 * values are held as soft references and expire after their time to live.
 */
public class ConcurrentCache<K, V> {

    /** Interface for calculation of an element's memory requirements in bytes. */
    public interface SizeCalculator<V> {
        /**
         * The returned byte estimate is added to a fixed per-entry overhead in CacheEntry.
         */
        public int calculateSize(V value);
    }

    /**
     * The cache entry. It contains the cached value as SoftReference, plus a size indicator for limitation of memory usage and
     * an expire time stamp.
     */
    static class CacheEntry<K, V> extends SoftReference<V> {
        /**
         * The key is held beside the soft value, so clear() can drop both.
         */
        K key;

        int memSize;

        long expireTime;

        CacheEntry(K key, V entry, int valueSize, long expireTime) {
            super(entry);
            this.key = key;
            // The estimate adds 256 plus 32 bytes of overhead to the value size; for example, a
            // value of 100 bytes counts as 388.
            this.memSize = 256 + valueSize + 32;
            this.expireTime = expireTime;
        }

        public void clear() {
            super.clear();
            this.key = null;
        }
    }

    /**
     * Skips entries whose soft values were collected, so next() never returns null while hasNext()
     * is true.
     */
    static class CacheValueIterator implements Iterator<Object> {
        private final Iterator<CacheEntry> wrappee;

        private Object next;

        public CacheValueIterator(final Iterator<CacheEntry> wrappee) {
            this.wrappee = wrappee;
            this.next = null;
            // The first live value is fetched eagerly, so hasNext() alone tells whether one
            // exists.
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
                // Advances to the next live value before returning the current one.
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
     * Holds the primary and secondary maps as one unit, so a rollover can swap both with a single
     * volatile write.
     */
    private static class CacheMaps<K> {
        public final ConcurrentHashMap<K, CacheEntry> primary;

        public final ConcurrentHashMap<K, CacheEntry> secondary;

        private int memSize;

        public CacheMaps(final int initialSize, final int concurrencyLevel) {
            this.primary = new ConcurrentHashMap<K, CacheEntry>(initialSize, 0.75f, concurrencyLevel); // Use JDK default
            // load factor
            // and given
            // concurr level
            this.secondary = new ConcurrentHashMap<K, CacheEntry>();
            this.memSize = 0;
        }

        /**
         * Rollover: the old primary becomes the secondary and the old secondary is dropped.
         * memSize starts at 0 because only the new primary is counted.
         */
        public CacheMaps(final int initialSize, final CacheMaps<K> oldMaps, final int concurrencyLevel) {
            this.secondary = oldMaps.primary;
            this.primary = new ConcurrentHashMap<K, CacheEntry>(initialSize, 0.75f, concurrencyLevel); // Use JDK default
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
    private volatile CacheMaps<K> shared;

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
    public ConcurrentCache(final int sizeLimit, final int memLimit, final int concurrencyLevel) {
        super();
        // The limits apply to the primary map alone and are two thirds of the totals; for example,
        // sizeLimit 900 gives 600.
        this.sizeLimit = 2 * sizeLimit / 3;
        this.memLimit = 2 * memLimit / 3;
        this.concurrencyLevel = concurrencyLevel;
        // The initial capacity is a tenth of the total size limit passed in.
        this.shared = new CacheMaps<K>(sizeLimit / 10, concurrencyLevel);
    }

    /**
     * Returns the value for a given key from this cache. If there is no entry for this key, the entry expired or its value
     * was garbage collected, null is returned.
     *
     * @param key the key value
     * @return the value or null
     */
    public V get(final K key) {
        if( key == null ) {
            throw new IllegalArgumentException("'key' must not be null.");
        }
        // One snapshot of shared is read, so both lookups see the same pair of maps even if a
        // rollover happens meanwhile.
        final CacheMaps<K> local = this.shared;
        V result = null;
        CacheEntry<K, V> entry = local.primary.get(key);
        if( entry != null ) {
            result = entry.get();
            if( result == null || entry.expireTime < System.currentTimeMillis() ) {
                // only remove expired item if still available in the primary map
              result = null;
              // The two-argument remove drops the entry only if it was not replaced concurrently;
              // memSize is reduced only when the removal succeeds.
              if ( local.primary.remove(key,entry) ) {
                  local.updateSize(-entry.memSize);
              }
            }
        }

        if( result == null ) {
            // A hit in the secondary map is returned without being moved back into primary, so the
            // entry disappears at the next rollover.
            entry = local.secondary.get(key);
            if( entry != null ) {
                result = entry.get();
                if( result == null || entry.expireTime < System.currentTimeMillis() ) {
                    // check for expired item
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
    public <T> void put(final K key, final V value, final SizeCalculator<V> sizeCalculator, int ttl) {

        // A non-positive ttl means nothing is stored. Inside this branch ttl is always positive,
        // so the 3600 default is never used.
        if (ttl > 0) {
            if (ttl <= 0) {
                ttl = 3600;
             }
            // ttl is in seconds; 1000L makes the multiplication run in long arithmetic.
            final long expireTime = System.currentTimeMillis() + ttl * 1000L;

            final int valueSize = sizeCalculator.calculateSize(value);
            putEntry(key, new CacheEntry<K, V>(key, value, valueSize, expireTime));
        }
    }

    /**
     * Puts a new entry into the latest primary map. Before putting the entry, it is checked, whether a flush
     * operation is necessary.
     *
     * @param key the key, must not be null
     * @param entry the entry to be put into the cache.
     */
    private void putEntry(final K key, final CacheEntry entry) {
        if( key == null ) {
            throw new IllegalArgumentException("'key' must not be null for UniqueingMap.");
        }
        // do a pre-check to some cache limits
        if( ( this.shared.primary.size() >= this.sizeLimit ) || ( this.shared.memSize() >= this.memLimit ) ) {
            synchronized( this ) {
                if( ( this.shared.primary.size() >= this.sizeLimit ) || ( this.shared.memSize() >= this.memLimit ) ) {
                    // The new primary is sized at a tenth of the already reduced limit; for
                    // example, 600 gives 60.
                    this.shared = new CacheMaps<K>(this.sizeLimit / 10, this.shared, this.concurrencyLevel);
                }
            }
        }
        // Perform put operation
        final CacheMaps<K> local = this.shared;
        final CacheEntry old = local.primary.put(key, entry);
        // Adds the new entry's size and then subtracts any replaced entry's size, so memSize
        // tracks the primary map's contents.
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
    public boolean remove(K key) {
        if( key == null ) {
            throw new IllegalArgumentException("'key' must not be null for UniqueingMap.");
        }
        CacheMaps<K> local = this.shared;
        // The secondary remove result is overwritten; only the primary removal decides the return
        // value and the size update.
        CacheEntry old = local.secondary.remove(key);
        old = local.primary.remove(key);
        if( old != null ) {
            local.updateSize(-old.memSize);
        }
        return (old != null);
    }

    /**
     * Clears me.
     */
    public void clear() {
        CacheMaps<K> local = this.shared;
        local.secondary.clear();
        local.primary.clear();
        // Resets the counter directly, bypassing the synchronized updateSize.
        local.memSize = 0;
    }

    /**
     * Returns current heap size occupied by this map.
     *
     * @return size in approx bytes
     */
    public int memSize() {
        // Covers the primary map only; entries moved to secondary are no longer counted.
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
    public Iterator values() {
        final CacheMaps<K> local = this.shared;
        // Primary entries are added last, so they win over secondary entries with the same key.
        final Map<K, CacheEntry> merged = new HashMap<K, CacheEntry>();
        merged.putAll(local.secondary);
        merged.putAll(local.primary);
        return new CacheValueIterator(merged.values().iterator());
    }
}
