package com.dralelor.beehive.foundation.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A two-dimensional dictionary: a value is stored under a pair of keys. Many threads may read and
 * change it at the same time. Neither keys nor values may be null.
 *
 * @param <K1> the type of the first key
 * @param <K2> the type of the second key
 * @param <V> the type of the values
 */
public class Dictionary2DImpl<K1, K2, V>
{
    private final Map<K1, Map<K2, V>> rows = new ConcurrentHashMap<K1, Map<K2, V>>();

    /**
     * Create an empty dictionary.
     */
    public Dictionary2DImpl()
    {
    }

    /**
     * @param key1 the first key
     * @param key2 the second key
     * @return the value stored under the pair of keys, or null
     */
    public V get( K1 key1, K2 key2 )
    {
        Map<K2, V> row = rows.get( key1 );
        // No row means nothing was ever stored under the first key.
        return row == null ? null : row.get( key2 );
    }

    /**
     * Stores a value under a pair of keys, replacing the value stored there before.
     *
     * @param key1 the first key
     * @param key2 the second key
     * @param value the value
     * @return the value stored there before, or null
     */
    public V put( K1 key1, K2 key2, V value )
    {
        // computeIfAbsent makes the row atomically, so two threads that store under the same new
        // first key share one row and neither value is lost.
        return rows.computeIfAbsent( key1, k -> new ConcurrentHashMap<K2, V>() ).put( key2, value );
    }

    /**
     * Removes all values.
     */
    public void clear()
    {
        rows.clear();
    }
}
