/*
 * Checks how two time periods intersect, in either order, and that a period ending before it
 * starts is refused.
 */
package com.dralelor.beehive.core.capi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

/**
 * The overlap of time periods, which the scenario schedule filters rest on.
 */
public class TimePeriodTest
{
    /**
     * Times are plain millisecond values, so the periods stay small and readable.
     */
    private static TimePeriod period(long from, long to)
    {
        return new TimePeriod(new Date(from), new Date(to));
    }

    @Test
    public void overlapOfPeriods()
    {
        assertEquals(period(15, 20), period(10, 20).getResultingTimePeriod(period(15, 30)));
        assertEquals(period(15, 20), period(15, 30).getResultingTimePeriod(period(10, 20)));
        // Periods with a gap between them, here from 20 to 21, have no overlap and give null.
        assertNull(period(10, 20).getResultingTimePeriod(period(21, 30)));

        // Periods that share only their boundary, 20, intersect in a period of zero length, from
        // 20 to 20, which counts as a time point.
        TimePeriod touching = period(10, 20).getResultingTimePeriod(period(20, 30));
        assertTrue(touching.isTimePoint());
        assertFalse(period(10, 20).isTimePoint());
    }

    @Test(expected = IllegalArgumentException.class)
    public void endBeforeStartIsRefused()
    {
        period(20, 10);
    }
}
