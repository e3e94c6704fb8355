/*
 * Exercises LRUHashtable directly and through PageLocatorHistory, which the tests expect to keep a
 * bounded set of names and report the most recently added one. The second test subclasses the
 * table to record every removal that goes through removeFromDelegate, which shows how get renews
 * an entry, how put evicts the least recently used one, and how shrinking the size limit evicts
 * more.
 */
package com.dralelor.beehive.core.rapi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dralelor.component.foundation.capi.paging.PageLocatorHistory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The LRU table as the page locator history and the JDBC caches use it.
 */
public class LRUHashtableTest
{
    @Test
    public void pageLocatorHistoryKeepsTheLatestOfItsMostRecentNames()
    {
        // The history keeps at most two names.
        PageLocatorHistory history = new PageLocatorHistory(2);
        assertNull(history.getLatestPageLocatorName());

        history.add("first");
        history.add("second");
        // Adding "first" again makes it the most recent entry rather than a duplicate, so it
        // becomes the latest name even though "second" was added after it.
        history.add("first");
        assertEquals("first", history.getLatestPageLocatorName());

        history.add("third");
        history.remove("first");
        // With "first" removed, the remaining entry "third" is the latest.
        assertEquals("third", history.getLatestPageLocatorName());
        history.remove("third");
        // "second" was the least recently used entry when "third" came in, so it is gone too.
        assertNull(history.getLatestPageLocatorName());
    }

    @Test
    public void getRenewsAnEntryAndEvictionGoesThroughRemoveFromDelegate()
    {
        final List<Object> removed = new ArrayList<Object>();
        // The anonymous subclass calls the inherited removeFromDelegate and records the element of
        // each ListNode it removes, so every eviction shows up in removed.
        LRUHashtable table = new LRUHashtable(2)
        {
            @Override
            protected Object removeFromDelegate(Object aKey)
            {
                ListNode node = (ListNode)super.removeFromDelegate(aKey);
                removed.add(node.getElement());
                return node;
            }
        };
        table.put("a", "A");
        table.put("b", "B");
        // get on "a" renews it, which leaves "b" as the least recently used entry.
        assertEquals("A", table.get("a"));
        table.put("c", "C");

        // Adding "c" to the full table of two evicts "b", and the eviction passes through
        // removeFromDelegate.
        assertEquals("[B]", removed.toString());
        assertNull(table.get("b"));
        // keys lists the entries from most to least recently used: c was put last, a was renewed
        // before it.
        assertEquals("[c, a]", table.keys().toString());

        // Lowering the limit to one evicts the least recently used "a" at once.
        table.setMaxSize(1);
        assertEquals("[B, A]", removed.toString());
        assertEquals("C", table.remove("c"));
        assertEquals("[]", table.keys().toString());
    }
}
