/*
 * Checks that first() returns the head element of a surrogate built with 0 over a list iterator.
 */
package com.dralelor.beehive.foundation.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

/**
 * The iterator a query result is handed to scripts as.
 */
public class SeekableIteratorSurrogateTest
{
    @Test
    public void firstGivesTheFirstElementOfAFreshIteratorOnly()
    {
        assertEquals("a", new SeekableIteratorSurrogate(Arrays.<Object>asList("a", "b").iterator(), 0, false).first());
        // With the second argument 1 instead of 0, first() on the same two-element list gives
        // null.
        assertNull(new SeekableIteratorSurrogate(Arrays.<Object>asList("a", "b").iterator(), 1, false).first());
    }
}
