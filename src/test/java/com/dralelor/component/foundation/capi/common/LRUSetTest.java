/*
 * Fills an LRUSet of capacity 3 and checks that retainAll and clear remove elements.
 */
package com.dralelor.component.foundation.capi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The set that the pipelet CreateLRUSet puts into the pipeline dictionary.
 */
public class LRUSetTest
{
    @Test
    public void retainAllAndClearRemoveTheElements()
    {
        // The capacity of 3 holds all three added elements, so none is evicted before retainAll.
        LRUSet<String> set = new LRUSet<String>(3);
        set.addAll(Arrays.asList("a", "b", "c"));

        set.retainAll(Arrays.asList("b"));
        // Only "b" is in both sets, so the others are removed.
        assertEquals("[b]", set.toString());

        set.clear();
        assertTrue(set.isEmpty());
    }
}
