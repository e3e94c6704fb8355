package com.dralelor.beehive.core.capi.job;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

/**
 * The weekly rule of an intermittent job schedule: the weeks a job runs in and the time of day it
 * starts at, as the scheduler's timer asks for them once a minute.
 */
public class JobIntermittentTimeConditionTest
{
    private static final long MINUTE = 60 * 1000L;

    /**
     * UTC and the US locale keep hours and week boundaries free of the machine's defaults. clear
     * drops milliseconds left over from the current time.
     */
    private static Calendar at(int year, int month, int day, int hour, int minute, int second)
    {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return calendar;
    }

    @Test
    public void weeklyJobRunsOnlyAtOrJustAfterItsStartTime()
    {
        Calendar start = at(2026, Calendar.MARCH, 2, 10, 0, 0);
        JobIntermittentTimeCondition weekly = new JobIntermittentTimeCondition(start.getTime(), null, 1, 4, 127);

        // This is one week after the start. 30 seconds before 10:00 is too early, and 30 seconds
        // after falls within the one-minute window.
        assertFalse(weekly.check(start, at(2026, Calendar.MARCH, 9, 9, 59, 30), MINUTE));
        assertTrue(weekly.check(start, at(2026, Calendar.MARCH, 9, 10, 0, 30), MINUTE));
    }

    @Test
    public void jobEveryThirdWeekRunsInTheWeekOfTheNewYear()
    {
        Calendar start = at(2026, Calendar.DECEMBER, 7, 10, 0, 0);
        JobIntermittentTimeCondition everyThirdWeek = new JobIntermittentTimeCondition(start.getTime(), null, 3, 4, 127);

        // This is three weeks after Monday 7 December. With US weeks starting on Sunday, the week
        // runs into January, where week numbers restart, so the interval has to be counted across
        // the year change.
        assertTrue(everyThirdWeek.check(start, at(2026, Calendar.DECEMBER, 28, 10, 0, 0), MINUTE));
    }
}
