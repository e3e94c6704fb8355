/*
 * Serves as the base for schedule time conditions. It holds a start date and an optional end date,
 * and subclasses decide whether a timer event satisfies the condition and when the next run falls.
 * Its factories build the intermittent and single-run variants.
 */
package com.dralelor.beehive.core.capi.job;

import com.dralelor.beehive.core.internal.job.TimeEvent;

import java.util.Date;
import java.util.TimeZone;

public abstract class JobTimeCondition
{
    private Date startDate;
    private Date endDate;

    public static JobTimeCondition createIntermittentTimeCondition(Date start, Date end, int factor, int unit, int daysMask)
    {
        return new JobIntermittentTimeCondition(start, end, factor, unit, daysMask);
    }

    public static JobTimeCondition createRunAtCondition(Date time)
    {
        // Passes a null end date, which the constructor allows.
        return new JobRelativeTimeCondition(time, null, 0xFE /* = run every day */);
    }

    /**
     * Constructor
     * 
     * @param startDate at which time to start
     * @param endDate at which time to stop, may be null
     */
    public JobTimeCondition(Date startDate, Date endDate)
    {
        super();
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * In both shown subclasses, this returns the start date while the given date is still before
     * it.
     */
    public abstract Date getNextValidDate(Date date);

    public abstract boolean isSatisfied(TimeZone tz, TimeEvent event);

    public Date getStartDate()
    {
        return this.startDate;
    }

    public void setStartDate(Date aValue)
    {
        this.startDate = aValue;
    }

    public Date getEndDate()
    {
        return this.endDate;
    }

    public void setEndDate(Date aValue)
    {
        this.endDate = aValue;
    }
}
