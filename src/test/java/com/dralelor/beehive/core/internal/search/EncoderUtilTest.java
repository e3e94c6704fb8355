package com.dralelor.beehive.core.internal.search;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * The value and placeholder lists of the SQL query encoder's IN conditions and select lists.
 */
public class EncoderUtilTest
{
    @Test
    public void blankElementsLeaveNoSeparatorBehind()
    {
        // Blank and empty elements are skipped without leaving a separator behind, so the lists
        // end at "b" and the second "?".
        assertEquals("'a','b'", EncoderUtil.encodeList(Arrays.asList("a", "b", " ").iterator(), ",", "'"));
        assertEquals("?,?", EncoderUtil.encodeParameterList(Arrays.asList("a", "b", "").iterator(), ","));
    }
}
