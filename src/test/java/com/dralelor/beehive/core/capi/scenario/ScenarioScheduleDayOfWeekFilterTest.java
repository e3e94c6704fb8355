/*
 * Checks that a day-of-week schedule yields one period per selected day, from midnight to
 * midnight, cut to the requested range.
 */
package com.dralelor.beehive.core.capi.scenario;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

import com.dralelor.beehive.core.capi.common.TimePeriod;

/**
 * The active periods of a day-of-week schedule: the selected calendar days, clipped to the range.
 */
public class ScenarioScheduleDayOfWeekFilterTest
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
    public void effectivePeriodsAreTheSelectedDays()
    {
        // getCalendar is overridden so the filter also splits days in UTC, matching the times
        // built by at.
        ScenarioScheduleDayOfWeekFilter filter = new ScenarioScheduleDayOfWeekFilter()
        {
            @Override
            public Calendar getCalendar()
            {
                return new GregorianCalendar(UTC);
            }
        };
        // Only Tuesday is selected, and the range holds one Tuesday: the day after its Monday
        // start, whole from 00:00 to the next 00:00.
        filter.getDaysOfWeek().add(Calendar.TUESDAY);

        // from Monday 2 March, 14:00, to Thursday 5 March, 00:00
        assertEquals(Collections.singletonList(new TimePeriod(at(3, 0), at(4, 0))), filter.getEffectivePeriods(at(2, 14), at(5, 0)));
    }
}
