package com.dralelor.beehive.core.capi.job;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.internal.job.CalUtil;
import com.dralelor.beehive.core.internal.job.TimeEvent;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Runs once at the start date on allowed weekdays; subclasses override check to repeat.
 */
@XStreamAlias("relativeTimeCondition")
public class JobRelativeTimeCondition extends JobTimeCondition
{
    private final int day;
    /**
     * Fixed values with no accessors here.
     */
    private final int relation = 2;
    private final int month = 12;
    private final Integer year = -1;
    private final Integer x = -1;

    /**
     * @param startDate
     * @param endDate
     * @param day bitmask of allowed weekdays
     */
    public JobRelativeTimeCondition(Date startDate, Date endDate, int day)
    {
        super(startDate, endDate);
        this.day = day;
    }

    /**
     * Return the weekday setting.
     */
    public int getDay()
    {
        return day;
    }

    @Override
    public boolean isSatisfied(TimeZone tz, TimeEvent event)
    {
        if (event == null)
        {
            return false;
        }

        Calendar startCal = CalUtil.calendarOf(tz, this.getStartDate());
        Calendar nowCal = CalUtil.calendarOf(tz, event.getTime());

        // Ignore milliseconds in the comparison
        startCal.set(Calendar.MILLISECOND, 0);
        nowCal.set(Calendar.MILLISECOND, 0);

        // Now before start?
        if (nowCal.before(startCal))
        {
            return false;
        }

        // Now after end-date?
        // We do not consider the end-time because we also do not consider the
        // start-time when evaluating conditions. Else/we would not get
        // the right DOM.
        Calendar endCal = CalUtil.calendarOf(tz, this.getEndDate());
        if (endCal != null)
        {
            Calendar nowDOM = DateUtils.truncate(nowCal, Calendar.DAY_OF_MONTH);
            Calendar endDOM = DateUtils.truncate(endCal, Calendar.DAY_OF_MONTH);
            if (nowDOM.after(endDOM))
            {
                return false;
            }
        }

        // Does the job run today (mon,tue,wed,...)?
        int nowDayMask = CalUtil.getDayMask(nowCal);
        // Weekday bitmask from CalUtil; a zero mask never runs.
        if ((nowDayMask & this.day) == 0)
        {
            return false;
        }

        long granularity = event.getTimerGranularity();
        if (!check(startCal, nowCal, granularity))
        {
            return false;
        }

        return true;
    }

    /**
     * Default one-shot rule: true only within granularity after start, so a missed window never
     * fires later.
     */
    boolean check(Calendar startCal, Calendar nowCal, long granularity)
    {
        long startTime = startCal.getTimeInMillis();
        long nowTime = nowCal.getTimeInMillis();

        // satisfied while now lies within the timer granularity after the start time
        return (nowTime - startTime) < granularity;
    }

    @Override
    public Date getNextValidDate(Date currentDate) throws SystemException
    {
        Date start = this.getStartDate();
        if (currentDate.before(start))
        {
            return start;
        }
        // One-shot condition: once the start has passed there is no next date.
        return null;
    }
}
