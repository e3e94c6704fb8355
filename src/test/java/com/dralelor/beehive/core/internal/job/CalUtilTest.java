/*
 * Checks CalUtil's day mask and same-minute test in a given time zone, using one instant that
 * falls on different days in UTC and in Tokyo.
 */
package com.dralelor.beehive.core.internal.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class CalUtilTest
{
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    private static final TimeZone TOKYO = TimeZone.getTimeZone("Asia/Tokyo");

    /** 2026-12-07 20:00 UTC, a Monday in UTC and a Tuesday in Tokyo */
    private static final Date MONDAY_EVENING_UTC = new Date(1796673600000L);

    @Test
    public void dayMaskUsesTheScheduleDayBitsInTheScheduleTimeZone()
    {
        // the bits of the schedule form: day0 (Monday) 0x04 ... day5 (Saturday) 0x80, day6 (Sunday) 0x02
        assertEquals(0x04, CalUtil.getDayMask(CalUtil.calendarOf(UTC, MONDAY_EVENING_UTC)));
        // Tokyo is nine hours ahead of UTC, so 20:00 on Monday in UTC is 05:00 on Tuesday there,
        // and Tuesday's bit is 0x08.
        assertEquals(0x08, CalUtil.getDayMask(CalUtil.calendarOf(TOKYO, MONDAY_EVENING_UTC)));
        // Going back 24 hours gives Sunday 20:00 UTC, whose bit is 0x02 and not the highest one.
        Calendar sunday = CalUtil.calendarOf(UTC, new Date(MONDAY_EVENING_UTC.getTime() - 24L * 3600 * 1000));
        assertEquals(0x02, CalUtil.getDayMask(sunday));
        assertNull(CalUtil.calendarOf(UTC, null));
    }

    @Test
    public void sameMinuteComparesWallClockMinutes()
    {
        Date t = MONDAY_EVENING_UTC;
        // The base instant is on a whole minute, so 59 seconds later is still the same minute,
        // while 60 seconds later starts the next one.
        assertTrue(CalUtil.isSameMinute(UTC, t, new Date(t.getTime() + 59000)));
        assertFalse(CalUtil.isSameMinute(UTC, t, new Date(t.getTime() + 60000)));
        // The same wall-clock minute one day later is not equal, so the date counts as well as
        // hour and minute.
        assertFalse(CalUtil.isSameMinute(UTC, t, new Date(t.getTime() + 24L * 3600 * 1000)));
        assertFalse(CalUtil.isSameMinute(UTC, t, null));
    }
}
