package com.dralelor.core.cache;

import java.io.Serializable;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

/**
 * Shared caches that do not need a cache service.
 */
public final class SharedCaches
{
    private SharedCaches()
    {
    }

    /**
     * @return a cache that keeps nothing: every get misses
     */
    public static SharedCache noCaching()
    {
        return new SharedCache()
        {
            @Override
            public Serializable get(String key)
            {
                return null;
            }

            @Override
            public void put(String key, Serializable value)
            {
                // keeps nothing by design
            }

            @Override
            public void remove(String key)
            {
                // keeps nothing by design
            }

            @Override
            public boolean isAvailable()
            {
                // This cache reports itself available even though it keeps nothing. Callers see
                // misses, not an unreachable store.
                return true;
            }
        };
    }

    /**
     * A cache in this JVM only, built by Guava: instances of a cluster do not share it.
     *
     * @param builder the Guava cache settings (size, expiry)
     * @return the cache
     */
    public static SharedCache usingGuava(CacheBuilder<Object, Object> builder)
    {
        // Guava caches hold no null keys or values; getIfPresent and put throw
        // NullPointerException for a null key.
        final Cache<String, Serializable> cache = builder.<String, Serializable>build();
        return new SharedCache()
        {
            @Override
            public Serializable get(String key)
            {
                return cache.getIfPresent(key);
            }

            @Override
            public void put(String key, Serializable value)
            {
                if (value == null)
                {
                    // A null value removes the key instead of storing it, since Guava cannot hold
                    // nulls.
                    cache.invalidate(key);
                }
                else
                {
                    cache.put(key, value);
                }
            }

            @Override
            public void remove(String key)
            {
                cache.invalidate(key);
            }

            @Override
            public boolean isAvailable()
            {
                // The cache is always available because it lives in this JVM and has no remote
                // store.
                return true;
            }
        };
    }
}
