package com.dralelor.beehive.core.capi.job;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.timezone.TimeZoneHelper;
import com.dralelor.beehive.core.internal.job.CalUtil;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Time condition for intermittent occurrence, such as:
 * t = initial execution time
 * i = interval
 * <pre><code>
 *   t, t+i*1, t+i*2,  t+i*3,  t+i*4, ...
 * </code></pre>
 */
@XStreamAlias("intermittentTimeCondition")
public class JobIntermittentTimeCondition extends JobRelativeTimeCondition
{
    /**
     * Number of units between runs; checkMillis, checkWeeks and checkMonths take it modulo, so
     * zero throws ArithmeticException there, while getInterval clamps it to at least 1.
     */
    private int factor;
    /**
     * Unit code: 0=minute, 1=hour, 2=day, 4=week, 5=month, 6=year; 3 is not used.
     */
    private int unit;

    /**
     * Constructor.
     * 
     * @param startDate
     * @param endDate
     * @param days See JobTimeCondition.
     */
    public JobIntermittentTimeCondition(Date startDate, Date endDate, int factor, int unit, int days)
    {
        super(startDate, endDate, days);
        this.factor = factor;
        this.unit = unit;
    }

    /**
     * @return Factor
     */
    public int getFactor()
    {
        return factor;
    }

    /**
     * @param aValue Factor
     */
    public void setFactor(int aValue)
    {
        this.factor = aValue;
    }

    /**
     * @return Unit
     */
    public int getUnit()
    {
        return unit;
    }

    /**
     * @param aValue Unit
     */
    public void setUnit(int aValue)
    {
        this.unit = aValue;
    }

    /**
     * @see com.dralelor.beehive.core.capi.job.JobRelativeTimeCondition#check(java.util.Calendar,
     *      java.util.Calendar, long)
     */
    @Override
    boolean check(Calendar startCal, Calendar nowCal, long granularity)
    {
        // unit: 0=minute, 1=hour, 2=day, 4=week, 5=month, 6=year
        switch (unit)
        {
            case 0:
                return checkMillis(startCal, nowCal, DateUtils.MILLIS_PER_MINUTE, granularity);

            case 1:
                return checkMillis(startCal, nowCal, DateUtils.MILLIS_PER_HOUR, granularity);

            case 2:
                return checkMillis(startCal, nowCal, DateUtils.MILLIS_PER_DAY, granularity);

            case 4:
                return checkWeeks(startCal, nowCal, 1, granularity);

            case 5:
                return checkMonths(startCal, nowCal, 1, granularity);

            case 6:
                return checkMonths(startCal, nowCal, 12, granularity);

            // Unknown units never block the job.
            default:
                return true;
        }
    }

    //
    // Private methods for the check() implementations
    //
    /**
     * Compute time delta between nowTime and startTime in milliseconds, adjusting for daylight saving offsets,
     * taking into account the factor from the JobTimeCondition.
     * 
     * @param startCal
     * @param nowCal
     * @param interval
     * @param granularity
     * @return true if interval has elapsed
     */
    private boolean checkMillis(Calendar startCal, Calendar nowCal, long interval, long granularity)
    {
        long start = startCal.getTimeInMillis();
        long now = nowCal.getTimeInMillis();
        // Shift now by the DST difference so a daily job started in winter still fires at the same
        // wall-clock time in summer, e.g. one hour added when now has DST and start does not.
        now = now + (nowCal.get(Calendar.DST_OFFSET) - startCal.get(Calendar.DST_OFFSET));

        long delta = (now - start);
        // Example: start 10:00, now 12:00:20, hourly, factor 2: delta 2h20s, quotient 2, remainder
        // 20s; fires if granularity exceeds 20s.
        long quotient = delta / interval;
        long remainder = delta % interval;
        if (quotient % factor != 0)
        {
            return false;
        }

        // Only run if the remainder lies within the timer granularity
        if (remainder >= granularity)
        {
            return false;
        }

        return true;
    }

    /**
     * Compute time delta between nowTime and startTime in weeks, taking into account the factor from the
     * JobTimeCondition. Instead of a pure millisecond-based computation, a week-of-year based delta is compared
     * against the week-factor, followed by a time-of-day check.
     * 
     * @param startCal
     * @param nowCal
     * @param interval Must be a multiple of weeks
     * @param granularity
     * @return true if unit has elapsed
     */
    private boolean checkWeeks(Calendar startCal, Calendar nowCal, final int interval, long granularity)
    {
        // weeks-per-year is fixed at 52
        final int weeksPerYear = 52;

        // Week counts use a fixed 52 weeks per year, so deltas across a year boundary can be off
        // by one when the year has 53 weeks.
        int startWeeks = (startCal.getWeekYear() * weeksPerYear) + startCal.get(Calendar.WEEK_OF_YEAR);
        int nowWeeks = (nowCal.getWeekYear() * weeksPerYear) + nowCal.get(Calendar.WEEK_OF_YEAR);

        int elapsedWeeks = nowWeeks - startWeeks;
        int quotent = elapsedWeeks / interval;
        if (quotent % factor != 0)
        {
            return false;
        }

        return checkTimeOfDay(startCal, nowCal, granularity);
    }

    /**
     * Compute month delta between nowTime and startTime, taking into account the factor from the
     * JobTimeCondition. This could also be done in pure millis, but again is problematic due to the differing
     * month-lengths; does also not comprise time-of-day checks, which we need.
     * 
     * @param startCal
     * @param nowCal
     * @param interval Must be a multiple of months
     * @return true if unit has elapsed
     */
    private boolean checkMonths(Calendar startCal, Calendar nowCal, int interval, long granularity)
    {
        // Example: start March 2020, now May 2021: (2021*12+4)-(2020*12+2) = 14 elapsed months.
        int startMonths = (startCal.get(Calendar.YEAR) * 12) + startCal.get(Calendar.MONTH);
        int nowMonths = (nowCal.get(Calendar.YEAR) * 12) + nowCal.get(Calendar.MONTH);

        int elapsedMonths = nowMonths - startMonths;
        int quotient = elapsedMonths / interval;
        if (quotient % factor != 0)
        {
            return false;
        }

        // Check dayOfMonth
        if (!sameDOM(startCal, nowCal))
        {
            return false;
        }

        // Go to timeOfDay:
        return checkTimeOfDay(startCal, nowCal, granularity);
    }

    /**
     * Do a time-of-day check
     * 
     * @param startCal
     * @param nowCal
     * @param granularity
     */
    private boolean checkTimeOfDay(Calendar startCal, Calendar nowCal, long granularity)
    {
        long startFrag = getTimeofDayFragment(startCal);
        long nowFrag = getTimeofDayFragment(nowCal);

        // Only pass when now lies within the timer granularity at or after the start time of day.
        long delta = nowFrag - startFrag;
        return delta >= 0 && delta < granularity;
    }

    /**
     * Get the time of day in milliseconds.
     * 
     * @param cal
     */
    private long getTimeofDayFragment(Calendar cal)
    {
        long result = cal.get(Calendar.HOUR_OF_DAY) * DateUtils.MILLIS_PER_HOUR;
        result += cal.get(Calendar.MINUTE) * DateUtils.MILLIS_PER_MINUTE;
        result += cal.get(Calendar.SECOND) * DateUtils.MILLIS_PER_SECOND;
        result += cal.get(Calendar.MILLISECOND);

        return result;
    }

    private boolean sameDOM(Calendar startCal, Calendar nowCal)
    {
        // Check day-of-month
        int startDay = startCal.get(Calendar.DAY_OF_MONTH);
        int nowDay = nowCal.get(Calendar.DAY_OF_MONTH);

        // A now day later than the start day never matches; an earlier one matches only on the
        // last day of a short month, e.g. start 31, now Feb 28 in a non-leap year.
        if (startDay < nowDay)
        {
            return false;
        }

        if (startDay == nowDay)
        {
            return true;
        }

        // if the current month is shorter than the start day, run on its last day
        int lastDay = nowCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        return (nowDay == lastDay);
    }

    /**
     * Returns the next valid Date for the job to run.
     */
    @Override
    public Date getNextValidDate(Date currentDate)
    {
        TimeZone tz = TimeZone.getTimeZone(TimeZoneHelper.getInstanceTimeZone());
        return getNextValidDate(tz, currentDate);
    }

    /**
     * Returns the start date until it is reached; afterwards the next slot, or null when the unit
     * is year or the slot falls after the end date.
     */
    Date getNextValidDate(TimeZone tz, Date currentDate)
    {
        // @TODO: use the granularity correctly here!

        Date nextValidDate;
        Date startDate = this.getStartDate();
        if (currentDate.before(startDate))
        {
            return startDate;
        }

        switch (this.getUnit())
        {
            case 5:
                nextValidDate = getNextValidDateMonths(tz, startDate, currentDate);
                break;
            case 6:
                // Yearly units have no next-date computation and yield null.
                nextValidDate = null;
                break;
            default:
                nextValidDate = getNextValidDateMillis(startDate, currentDate);
                break;
        }

        // The year case yields null here, which is returned as is.
        if (nextValidDate != null && isAfterEndOfPeriod(tz, nextValidDate))
        {
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                    "Next valid date expired (End date=" + getEndDate() + ")");
            return null;
        }

        return nextValidDate;
    }

    private Date getNextValidDateMonths(TimeZone tz, Date startDate, Date currentDate)
    {
        // Months, do month-based arithmetics: 
        // 1. extract (factor)(months)-delta + (Start Time)
        // 2. if Start-Delta, verify that Start-Time before current time
        Calendar startCal = CalUtil.calendarOf(tz, startDate);
        Calendar currentCal = CalUtil.calendarOf(tz, currentDate);

        // If the current month does not comprise this DOM, e.g. Feb 29, we take what we can get.
        // This means the time-of-month will likely not be preserved - but that's ok.
        int targetDay = startCal.get(Calendar.DAY_OF_MONTH);
        int currentEOM = currentCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Clamp the start day to this month's length so the month fragment compared below stays
        // within the month.
        if (startCal.get(Calendar.DAY_OF_MONTH) > currentEOM)
        {
            startCal.set(Calendar.DAY_OF_MONTH, currentEOM);
        }

        int months = ((currentCal.get(Calendar.YEAR) - startCal.get(Calendar.YEAR)) * 12);
        months += currentCal.get(Calendar.MONTH) - startCal.get(Calendar.MONTH); // apply months-delta

        // Months until the next multiple of factor; offset equals factor when this month is itself
        // a run month, and then this month is kept only if its run time is still ahead.
        int offset = factor - (months % factor);
        if (offset == factor)
        {
            long startElapsed = DateUtils.getFragmentInMilliseconds(startCal, Calendar.MONTH);
            long currentElapsed = DateUtils.getFragmentInMilliseconds(currentCal, Calendar.MONTH);
            if (startElapsed > currentElapsed)
            {
                offset = 0;
            }
        }

        // extract for months;
        Calendar nextCal = CalUtil.calendarOf(tz, startDate);
        // Day set to 1 before changing year and month so e.g. a day of 31 does not roll into the
        // next month.
        nextCal.set(Calendar.DAY_OF_MONTH, 1); // prevent DOM overflow
        nextCal.set(Calendar.YEAR, currentCal.get(Calendar.YEAR));
        nextCal.set(Calendar.MONTH, currentCal.get(Calendar.MONTH));
        nextCal.add(Calendar.MONTH, offset);

        int nextEOM = nextCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (targetDay > nextEOM)
        {
            targetDay = nextEOM;
        }
        nextCal.set(Calendar.DAY_OF_MONTH, targetDay);

        return nextCal.getTime();
    }

    private Date getNextValidDateMillis(Date startDate, Date currentDate)
    {
        long startTime = startDate.getTime();
        long currentTime = currentDate.getTime();

        // minutes, hours, days, weeks work by millis-math
        // get total elapsed time including factor
        long interval = getInterval();
        // Example: start 00:00, now 00:25, 10-minute interval: n=2, next run 00:30.
        long n = (currentTime - startTime) / interval;
        return new Date(((n + 1) * interval) + startTime);
    }

    private long getInterval()
    {
        long interval = getFactor();
        // A factor below 1 is treated as 1 to avoid division by zero.
        if (interval < 1)
        {
            interval = 1;
        }

        switch (this.getUnit())
        {
            case 0:
                interval *= DateUtils.MILLIS_PER_MINUTE;
                break;
            case 1:
                interval *= DateUtils.MILLIS_PER_HOUR;
                break;
            case 2:
                interval *= DateUtils.MILLIS_PER_DAY;
                break;
            case 4:
                interval *= DateUtils.MILLIS_PER_DAY * 7;
                break;
            default:
                // Months and years are not millisecond-based and must not reach here.
                throw new RuntimeException("Invalid unit: " + this.getUnit());
        }

        return interval;
    }

    private boolean isAfterEndOfPeriod(TimeZone tz, Date now)
    {
        Date end = getEndDate();
        if (null != end)
        {
            Calendar nowInTZ = CalUtil.calendarOf(tz, now);
            Calendar endInTZ = CalUtil.calendarOf(tz, end);
            // End is compared at full time resolution here, unlike isSatisfied, which compares
            // whole days.
            if (endInTZ.before(nowInTZ))
            {
                return true;
            }
        }

        return false;
    }
}
