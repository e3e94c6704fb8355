package com.dralelor.kernel.cache.util;

/**
 * A concurrent lookup map that pins (holds strongly) up to a given number of entries, least
 * recently used out first, and keeps entries pushed out only as long as the garbage collector
 * leaves them: see {@link ConcurrentLRUMap2}.
 */
public class ConcurrentLookupMapWithPinning extends ConcurrentLRUMap2<Object, Object>
{
    /**
     * @param pinnedMaxSize the most entries held strongly
     * @param concurrencyLevel the number of threads expected to use the map at once
     * @param softFactor the map keeps up to (softFactor - 1) times pinnedMaxSize unpinned entries
     */
    public ConcurrentLookupMapWithPinning(int pinnedMaxSize, int concurrencyLevel, int softFactor)
    {
        // The same checks apply: a negative size, or a concurrencyLevel or softFactor below 1,
        // throws IllegalArgumentException.
        super(pinnedMaxSize, concurrencyLevel, softFactor);
    }

    /**
     * @return the most entries held strongly
     */
    public int pinnedMaxSize()
    {
        return getMaxSize();
    }
}
