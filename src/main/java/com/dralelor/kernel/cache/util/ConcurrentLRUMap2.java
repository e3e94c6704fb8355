package com.dralelor.kernel.cache.util;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bounded map for caches, split into independently locked segments (by key hash) so that many
 * threads can use it at once. Each segment holds its share of the entries strongly, least recently
 * used first out; an entry pushed out is kept through a {@link SoftReference} as long as the segment
 * has room for it in its soft part, so that the garbage collector, not the size limit alone,
 * decides when it is gone.
 * <p>
 * The map holds at most {@code maxSize} entries strongly and {@code maxSize * (softFactor - 1)}
 * more softly. A size of 0 makes a map that keeps nothing. The map counts its operations
 * ({@link #statistics()}); a get that finds an entry whose value the garbage collector took counts
 * as a "gcmiss".
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class ConcurrentLRUMap2<K, V>
{
    /**
     * Counters of the map's operations since it was made.
     */
    public static class Statistics
    {
        /** Calls of get. */
        public long get;
        /** Gets that found a value. */
        public long hits;
        /** Gets that found no value. */
        public long miss;
        /** Gets that found an entry whose value was garbage collected. */
        public long gcmiss;
        /** Puts of a new key. */
        public long put;
        /** Puts that replaced the value of a key. */
        public long replace;
    }

    /**
     * One lock per segment, through its synchronized methods. After every operation a key is in at
     * most one of strong and soft. Eviction is per segment, so an entry can be pushed out while
     * another segment still holds older ones.
     */
    private final class Segment
    {
        private final int strongCapacity;
        private final int softCapacity;
        /**
         * Access order (the third argument is true): a get also moves the entry to the end, so
         * iteration starts at the least recently used entry.
         */
        private final LinkedHashMap<K, V> strong = new LinkedHashMap<K, V>(16, 0.75f, true);
        private final LinkedHashMap<K, SoftReference<V>> soft = new LinkedHashMap<K, SoftReference<V>>(16, 0.75f, true);
        private final Statistics statistics = new Statistics();

        Segment(int strongCapacity, int softCapacity)
        {
            this.strongCapacity = strongCapacity;
            this.softCapacity = softCapacity;
        }

        synchronized V get(K key)
        {
            this.statistics.get++;
            V value = this.strong.get(key);
            if (value != null)
            {
                this.statistics.hits++;
                return value;
            }
            // The reference leaves soft whether or not its value survived. A cleared one is simply
            // dropped; a live value goes back into strong through store, which may push another
            // entry into soft.
            SoftReference<V> reference = this.soft.remove(key);
            if (reference != null)
            {
                value = reference.get();
                if (value == null)
                {
                    this.statistics.gcmiss++;
                    this.statistics.miss++;
                    return null;
                }
                this.statistics.hits++;
                store(key, value);
                return value;
            }
            this.statistics.miss++;
            return null;
        }

        synchronized V put(K key, V value)
        {
            // Removing the key from both maps before store keeps it in at most one of them. A
            // re-put also makes the key the most recently used. A soft value the garbage collector
            // already took counts as a new put and returns null.
            V old = this.strong.remove(key);
            SoftReference<V> reference = this.soft.remove(key);
            if (old == null && reference != null)
            {
                old = reference.get();
            }
            if (old != null)
            {
                this.statistics.replace++;
            }
            else
            {
                this.statistics.put++;
            }
            store(key, value);
            return old;
        }

        private void store(K key, V value)
        {
            // Zero only for maxSize 0. Then nothing is kept: every get misses, but puts are still
            // counted.
            if (this.strongCapacity <= 0)
            {
                return;
            }
            this.strong.put(key, value);
            // Only one entry is added per call, so removing the single eldest brings the size back
            // to the limit.
            if (this.strong.size() > this.strongCapacity)
            {
                Iterator<Map.Entry<K, V>> eldest = this.strong.entrySet().iterator();
                Map.Entry<K, V> entry = eldest.next();
                eldest.remove();
                // Zero when softFactor is 1: a pushed-out entry is then dropped at once.
                if (this.softCapacity > 0)
                {
                    this.soft.put(entry.getKey(), new SoftReference<V>(entry.getValue()));
                    if (this.soft.size() > this.softCapacity)
                    {
                        Iterator<K> oldest = this.soft.keySet().iterator();
                        oldest.next();
                        oldest.remove();
                    }
                }
            }
        }

        synchronized V remove(K key)
        {
            V old = this.strong.remove(key);
            SoftReference<V> reference = this.soft.remove(key);
            // The soft value may already be collected, so the result can be null even though the
            // key was present.
            return old != null ? old : reference != null ? reference.get() : null;
        }

        synchronized void clear()
        {
            this.strong.clear();
            this.soft.clear();
        }

        /**
         * Counts only soft entries whose value is still there. The garbage collector can clear
         * more right after this returns.
         */
        synchronized int size()
        {
            int size = this.strong.size();
            for (SoftReference<V> reference : this.soft.values())
            {
                if (reference.get() != null)
                {
                    size++;
                }
            }
            return size;
        }

        /**
         * Each segment adds its counters under its own lock, so the totals of different segments
         * are not taken at one instant.
         */
        synchronized void addTo(Statistics total)
        {
            total.get += this.statistics.get;
            total.hits += this.statistics.hits;
            total.miss += this.statistics.miss;
            total.gcmiss += this.statistics.gcmiss;
            total.put += this.statistics.put;
            total.replace += this.statistics.replace;
        }
    }

    private final Segment[] segments;
    private final int maxSize;

    /**
     * @param maxSize the most entries held strongly; 0 for a map that keeps nothing
     * @param concurrencyLevel the number of threads expected to use the map at once; the map has
     *            that many segments (at most one per strongly held entry)
     * @param softFactor the map keeps up to (softFactor - 1) times maxSize pushed out entries softly
     */
    @SuppressWarnings("unchecked")
    public ConcurrentLRUMap2(int maxSize, int concurrencyLevel, int softFactor)
    {
        if (maxSize < 0 || concurrencyLevel < 1 || softFactor < 1)
        {
            throw new IllegalArgumentException("maxSize " + maxSize + ", concurrencyLevel " + concurrencyLevel
                            + ", softFactor " + softFactor);
        }
        this.maxSize = maxSize;
        // At least one segment, and at most maxSize, so every segment gets a share of at least 1
        // when maxSize is above 0.
        int count = Math.max(1, Math.min(concurrencyLevel, maxSize));
        // Segment is an inner class of a generic type, so new Segment[count] would be a generic
        // array creation, which Java rejects.
        this.segments = (Segment[]) java.lang.reflect.Array.newInstance(Segment.class, count);
        // Example: maxSize 10 and concurrencyLevel 4 give shares 3, 3, 2, 2. With softFactor 3 the
        // soft parts are 6, 6, 4, 4.
        for (int i = 0; i < count; i++)
        {
            // The first (maxSize % count) segments take one entry more, so the shares add up to maxSize.
            int share = maxSize / count + (i < maxSize % count ? 1 : 0);
            this.segments[i] = new Segment(share, share * (softFactor - 1));
        }
    }

    private Segment segmentFor(Object key)
    {
        // A null key throws NullPointerException here.
        int hash = key.hashCode();
        // Folds the high bits into the low ones, so keys that differ only in their high bits still
        // spread across the segments.
        hash ^= (hash >>> 16);
        // Clearing the sign bit keeps the index non-negative, also for Integer.MIN_VALUE.
        return this.segments[(hash & Integer.MAX_VALUE) % this.segments.length];
    }

    /**
     * @param key the key
     * @return the value of the key, or null if the map does not hold one
     */
    public V get(K key)
    {
        return segmentFor(key).get(key);
    }

    /**
     * @param key the key
     * @param value the value; not null
     * @return the value the key had before, or null
     */
    public V put(K key, V value)
    {
        // Null values are refused because a null result from get, put and remove means that no
        // value is held.
        if (value == null)
        {
            throw new NullPointerException("value");
        }
        return segmentFor(key).put(key, value);
    }

    /**
     * @param key the key
     * @return the value the key had, or null
     */
    public V remove(K key)
    {
        return segmentFor(key).remove(key);
    }

    /**
     * Removes all entries.
     */
    public void clear()
    {
        for (Segment segment : this.segments)
        {
            segment.clear();
        }
    }

    /**
     * @return the number of entries whose value is still held
     */
    public int size()
    {
        // Segments are counted one after the other, not at one instant.
        int size = 0;
        for (Segment segment : this.segments)
        {
            size += segment.size();
        }
        return size;
    }

    /**
     * @return the most entries the map holds strongly
     */
    public int getMaxSize()
    {
        return this.maxSize;
    }

    /**
     * @return the counters of all segments, added up, at this moment
     */
    public Statistics statistics()
    {
        Statistics total = new Statistics();
        for (Segment segment : this.segments)
        {
            segment.addTo(total);
        }
        return total;
    }
}
