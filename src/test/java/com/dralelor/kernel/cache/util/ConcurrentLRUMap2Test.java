/*
 * Tests the segmented LRU map. Reading an entry decides which one a put evicts within a segment,
 * an evicted entry can still be found in soft storage, and the map counts gets, hits, misses, puts
 * and replaces. A pinning lookup map of size zero stores nothing at all.
 */
package com.dralelor.kernel.cache.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ConcurrentLRUMap2Test
{
    @Test
    public void leastRecentlyUsedEntryIsPushedOutOfASegment()
    {
        // one segment, two entries held strongly, none softly
        ConcurrentLRUMap2<String, String> map = new ConcurrentLRUMap2<String, String>(2, 1, 1);
        map.put("a", "1");
        map.put("b", "2");
        // Reading "a" makes it the most recently used entry, so putting "c" pushes out "b".
        map.get("a");
        map.put("c", "3");

        assertNull(map.get("b"));
        assertEquals("1", map.get("a"));
        assertEquals("3", map.get("c"));
        assertEquals(2, map.size());
    }

    @Test
    public void pushedOutEntryStaysSoftlyAndStatisticsCount()
    {
        ConcurrentLRUMap2<String, String> map = new ConcurrentLRUMap2<String, String>(1, 1, 2);
        map.put("a", "1");
        map.put("b", "2");
        // A put on an existing key counts as a replace, not as a put: three put calls give put=2
        // and replace=1.
        map.put("b", "3");

        // "a" was pushed out by "b" but is still found, because pushed-out entries stay in soft
        // storage.
        assertEquals("1", map.get("a"));
        assertNull(map.get("x"));
        ConcurrentLRUMap2.Statistics statistics = map.statistics();
        // The two gets are one hit for "a" and one miss for "x".
        assertEquals(2, statistics.get);
        assertEquals(1, statistics.hits);
        assertEquals(1, statistics.miss);
        assertEquals(2, statistics.put);
        assertEquals(1, statistics.replace);
    }

    @Test
    public void zeroSizeMapKeepsNothing()
    {
        ConcurrentLookupMapWithPinning map = new ConcurrentLookupMapWithPinning(0, 16, 2);
        map.put("a", "1");
        // With a size of zero, the put is dropped and get returns null.
        assertNull(map.get("a"));
        assertEquals(0, map.pinnedMaxSize());
    }
}
