/*
 * Checks a time-of-day schedule: its daily active periods over several days, with the first and
 * last cut to the range by period overlap, and a window that crosses midnight, both for a single
 * instant and for a period.
 */
package com.dralelor.beehive.core.capi.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

import com.dralelor.beehive.core.capi.common.TimePeriod;

/**
 * The active periods of a time-of-day schedule, cut from whole days to the requested range by the
 * overlap of time periods.
 */
public class ScenarioScheduleTimeOfDayFilterTest
{
    /**
     * All times are in UTC, so day boundaries do not depend on the machine's time zone.
     */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private static Date at(int day, int hour)
    {
        Calendar calendar = new GregorianCalendar(UTC);
        calendar.clear();
        calendar.set(2026, Calendar.MARCH, day, hour, 0, 0);
        return calendar.getTime();
    }

    @Test
    public void effectivePeriodsAreTheScheduleClippedToTheRange()
    {
        // The overridden calendar makes the filter compute days in UTC, as at does.
        ScenarioScheduleTimeOfDayFilter filter = new ScenarioScheduleTimeOfDayFilter()
        {
            @Override
            public Calendar getCalendar()
            {
                return new GregorianCalendar(UTC);
            }
        };
        // Active from 10:00 to 12:00 on each day.
        filter.setStartTime(10, 0);
        filter.setEndTime(12, 0);

        // The range runs from 11:00 on the first day to 11:00 on the third, so it touches three
        // windows.
        List<TimePeriod> periods = filter.getEffectivePeriods(at(1, 11), at(3, 11));

        assertEquals(3, periods.size());
        // First day: the window from 10 to 12 overlaps the range only from 11, so the period
        // starts at 11.
        assertEquals(new TimePeriod(at(1, 11), at(1, 12)), periods.get(0));
        assertEquals(new TimePeriod(at(2, 10), at(2, 12)), periods.get(1));
        // Last day: the range ends at 11, inside the window, so the period ends there.
        assertEquals(new TimePeriod(at(3, 10), at(3, 11)), periods.get(2));
    }

    @Test
    public void scheduleOverMidnightIsActiveAfterMidnight()
    {
        ScenarioScheduleTimeOfDayFilter filter = new ScenarioScheduleTimeOfDayFilter()
        {
            @Override
            public Calendar getCalendar()
            {
                return new GregorianCalendar(UTC);
            }
        };
        // An end before the start makes the window run from 22:00 to 02:00 of the next day.
        filter.setStartTime(22, 0);
        filter.setEndTime(2, 0);

        // 01:00 lies in the part after midnight, carried over from the evening before; 03:00 lies
        // after the window ends.
        assertTrue(filter.evaluate(at(2, 1)));
        assertFalse(filter.evaluate(at(2, 3)));
        // isUpcoming is true for a period that starts inside the after-midnight part, even though
        // its end at 03:00 is inactive.
        assertTrue(filter.isUpcoming(new TimePeriod(at(2, 1), at(2, 3))));
    }
}
