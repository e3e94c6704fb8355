/*
 * Tests the iterators that loops use. FilterIterator passes only elements a FilterCondition
 * accepts, and ConcatenationIterator walks several sources in turn. ExtendedIterator takes begin,
 * end and step and reports count, index, first, last, odd and even, and the Iterators factory
 * methods build iterators over map values, enumerations and sorted input. They also cover the edge
 * cases of null and empty sources and repeated hasNext calls.
 */
package com.dralelor.beehive.foundation.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.junit.Test;

/**
 * The iterators that pipelines and templates loop over: filtered, concatenated, sorted and template
 * loop iterators.
 */
public class LoopIteratorsTest
{
    @Test
    public void filterIteratorPassesOnlyElementsMeetingTheCondition()
    {
        // The condition accepts even numbers, so from 1 to 5 only 2 and 4 pass.
        FilterCondition even = new FilterCondition()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isValid(Object anObject)
            {
                return ((Integer)anObject) % 2 == 0;
            }
        };
        Iterator<Integer> it = new FilterIterator<Integer>(Arrays.asList(1, 2, 3, 4, 5).iterator(), even);
        // next works without a hasNext call first and skips 1 to reach 2.
        assertEquals(Integer.valueOf(2), it.next());
        assertTrue(it.hasNext());
        // A second hasNext call must not move on past 4.
        assertTrue(it.hasNext());
        assertEquals(Integer.valueOf(4), it.next());
        assertFalse(it.hasNext());
        try
        {
            it.next();
            fail("no element is left");
        }
        catch (NoSuchElementException expected)
        {
        }
        // A null source gives an empty iterator instead of an exception.
        assertFalse(new FilterIterator<Object>(null, even).hasNext());
    }

    @Test
    public void concatenationWalksTheIteratorsInOrderAndRemovesFromTheirSource()
    {
        List<String> second = new ArrayList<String>(Arrays.asList("b", "c"));
        ConcatenationIterator it = new ConcatenationIterator();
        it.addIterator(Collections.singletonList("a").iterator());
        // The empty and the null iterator must be skipped without ending the walk early.
        it.addIterator(Collections.emptyIterator());
        it.addIterator(null);
        it.addIterator(second.iterator());

        List<Object> seen = new ArrayList<Object>();
        while (it.hasNext())
        {
            Object element = it.next();
            seen.add(element);
            if ("b".equals(element))
            {
                // remove goes to the source of the element just returned, so "b" is removed from
                // the list second.
                it.remove();
            }
        }
        assertEquals(Arrays.asList("a", "b", "c"), seen);
        // After "b" is removed, only "c" is left in that list.
        assertEquals(Collections.singletonList("c"), second);
    }

    @Test
    public void loopIteratorTakesBeginEndAndStepAndReportsTheLoopStatus()
    {
        List<Integer> source = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        // The arguments are source, size 10, begin 2, end 7 and step 2, so the loop returns 2, 4
        // and 6; the next step would reach 8, which lies past 7.
        ExtendedIterator it = new ExtendedIterator(source.iterator(), source.size(), 2, 7, 2);

        assertEquals(2, it.next());
        // getCount is the 1-based number of elements returned so far, and getIndex is the position
        // in the source, here 1 and 2.
        assertEquals(1, it.getCount());
        assertEquals(2, it.getIndex());
        assertTrue(it.isFirst());
        // A count of 1 is odd.
        assertTrue(it.isOdd());
        assertFalse(it.isLast());

        assertEquals(4, it.next());
        // The second element has count 2, which is even.
        assertTrue(it.isEven());
        assertFalse(it.isFirst());

        assertEquals(6, it.next());
        assertEquals(3, it.getCount());
        assertEquals(6, it.getIndex());
        // 6 is last because the next step would pass the end index 7.
        assertTrue(it.isLast());
        assertFalse(it.hasNext());
        // getLength returns the size that was passed in, 10, not the three elements returned.
        assertEquals(10, it.getLength());
    }

    @Test
    public void loopIteratorWithoutLimitsTakesEveryElement()
    {
        // Size and end of -1 with begin 0 and step 1 set no limits, so every element is returned.
        ExtendedIterator it = new ExtendedIterator(Arrays.asList("x", "y").iterator(), -1, 0, -1, 1);
        assertEquals("x", it.next());
        assertEquals("y", it.next());
        assertFalse(it.hasNext());
        // A null source is empty here too.
        assertFalse(new ExtendedIterator(null, -1, 0, -1, 1).hasNext());
    }

    @Test
    public void iteratorsOverMapValuesEnumerationsAndSortedSequences()
    {
        Map<String, Integer> map = new LinkedHashMap<String, Integer>();
        map.put("x", 1);
        map.put("y", 2);
        // createIterator on a map returns its values in the map's own order, which LinkedHashMap
        // keeps as x then y.
        Iterator<Integer> values = Iterators.createIterator(map);
        assertEquals(Integer.valueOf(1), values.next());
        assertEquals(Integer.valueOf(2), values.next());
        assertFalse(values.hasNext());

        // Begin 1 with end -1 skips the first element of the enumeration and returns the rest.
        ExtendedIterator loop = Iterators.createExtendedIterator(new Vector<String>(Arrays.asList("a", "b", "c")).elements(), 1, -1, 1);
        assertEquals("b", loop.next());
        assertEquals("c", loop.next());
        assertFalse(loop.hasNext());

        // The comparator ignores case, so "Apple" comes before "fig" and "pear".
        Iterator<String> sorted = Iterators.createSortedIterator(Arrays.asList("pear", "Apple", "fig").iterator(), String.CASE_INSENSITIVE_ORDER);
        assertEquals(Arrays.asList("Apple", "fig", "pear"), Arrays.asList(sorted.next(), sorted.next(), sorted.next()));
        // The cast selects the List overload, and a null list gives an empty iterator.
        assertFalse(Iterators.createIterator((List<String>)null).hasNext());
    }
}
