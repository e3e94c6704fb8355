package com.dralelor.beehive.foundation.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A hash map that many threads may read and change at the same time, for caches shared by the
 * threads of the server. Neither keys nor values may be null.
 *
 * @param <K> the type of the keys
 * @param <V> the type of the values
 */
public class ConHashMap<K, V> extends ConcurrentHashMap<K, V>
{
    /**
     * The map is Serializable, and a fixed id keeps serialized maps readable as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1946412097L;

    /**
     * Create a map.
     *
     * @param initialCapacity the number of entries the map holds before it grows
     */
    public ConHashMap( int initialCapacity )
    {
        // The capacity is a sizing hint; the map still grows past it.
        super( initialCapacity );
    }
}
