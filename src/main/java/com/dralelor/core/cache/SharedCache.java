package com.dralelor.core.cache;

import java.io.Serializable;

/**
 * A cache the server instances of a cluster may share: values put by one instance can be read by
 * the others. A cache that cannot reach its store behaves as an empty cache.
 */
public interface SharedCache
{
    /**
     * @param key the key
     * @return the cached value, or null if there is none
     */
    Serializable get(String key);

    /**
     * @param key the key
     * @param value the value to cache
     */
    void put(String key, Serializable value);

    /**
     * @param key the key whose value to drop
     */
    void remove(String key);

    /**
     * @return true if the cache can reach its store
     */
    boolean isAvailable();
}
