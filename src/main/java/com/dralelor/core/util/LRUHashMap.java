package com.dralelor.core.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A hash map that holds at most a given number of entries: adding one more drops the entry that
 * was used least recently. Not thread safe; wrap it with
 * {@link java.util.Collections#synchronizedMap(Map)} to share it.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class LRUHashMap<K, V> extends LinkedHashMap<K, V>
{
    private static final long serialVersionUID = 1L;

    private final int maxSize;

    /**
     * @param maxSize the most entries the map holds
     */
    public LRUHashMap(int maxSize)
    {
        // True selects access order, so get and put move an entry to the end and the head is the
        // least recently used. In this mode get is a structural change during iteration.
        super(16, 0.75f, true);
        if (maxSize < 1)
        {
            throw new IllegalArgumentException("maxSize must be at least 1: " + maxSize);
        }
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
    {
        // This runs after each insert. With maxSize 2, a third distinct put drops the head.
        return size() > this.maxSize;
    }
}
