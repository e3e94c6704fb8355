package com.dralelor.beehive.core.internal.job;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Calendar helpers of the job scheduler.
 */
public final class CalUtil
{
    private CalUtil()
    {
    }

    /**
     * Returns a calendar of the given time zone set to the given date.
     *
     * @param tz the time zone
     * @param date the date, may be null
     * @return the calendar, or null for a null date
     */
    public static Calendar calendarOf(TimeZone tz, Date date)
    {
        if (date == null)
        {
            return null;
        }
        Calendar cal = Calendar.getInstance(tz);
        cal.setTime(date);
        return cal;
    }

    /**
     * Returns the day bit of the calendar's day of the week, as schedules store the days they run
     * on: Sunday 0x02, Monday 0x04, Tuesday 0x08, ... Saturday 0x80.
     *
     * @param cal the calendar
     * @return the day bit
     */
    public static int getDayMask(Calendar cal)
    {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Sunday gives 1 << 1 = 0x02 and
        // Saturday 1 << 7 = 0x80; bit 0 is never set.
        return 1 << cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Tells whether two dates fall into the same minute of the given time zone.
     *
     * @param tz the time zone
     * @param event the time of the timer event
     * @param date the other date
     * @return true if both have the same year, day of the year, hour and minute
     */
    public static boolean isSameMinute(TimeZone tz, Date event, Date date)
    {
        if (event == null || date == null)
        {
            return false;
        }
        // Neither calendar can be null here, since both dates were checked above.
        Calendar a = calendarOf(tz, event);
        Calendar b = calendarOf(tz, date);
        // Seconds are ignored, so 10:15:00 and 10:15:59 match; the day of the year stands in for
        // month and day.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
                && a.get(Calendar.HOUR_OF_DAY) == b.get(Calendar.HOUR_OF_DAY) && a.get(Calendar.MINUTE) == b.get(Calendar.MINUTE);
    }
}
