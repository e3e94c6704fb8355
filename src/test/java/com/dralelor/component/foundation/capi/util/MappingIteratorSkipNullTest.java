package com.dralelor.component.foundation.capi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

/**
 * The mapping iterator that skips null sources and sources its mapper cannot resolve.
 */
public class MappingIteratorSkipNullTest
{
    @Test
    public void hasNextIsFalseWhenOnlyUnresolvableSourcesRemain()
    {
        Iterator it = new MappingIteratorSkipNull(Arrays.asList("a", null, "x").iterator(),
            source -> "a".equals(source) ? "A" : null);
        assertEquals("A", it.next());
        assertFalse(it.hasNext());
    }
}
