/*
 * Describes a recurring schedule as an optional day-of-week filter plus an optional time-of-day
 * filter, bound to XML as schedule-recurrence. isActive requires a date to pass every filter that
 * is present. A missing filter places no restriction, so a schedule with neither filter is active
 * at all times and counts as continuous. getTextVersion, equals and hashCode combine the same two
 * fields and treat null as absent.
 */
package com.dralelor.beehive.core.capi.scenario;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.ObjectUtils;

/**
 * The scenario recurrence schedule.
 */
@XmlRootElement(name = "schedule-recurrence")
@XmlAccessorType(XmlAccessType.FIELD)
public class ScenarioSchedule
{
    @XmlElement(name = "day-of-week")
    private ScenarioScheduleDayOfWeekFilter dayOfWeekFilter = null;

    @XmlElement(name = "time-of-day")
    private ScenarioScheduleTimeOfDayFilter timeOfDayFilter = null;

    public ScenarioSchedule()
    {
    }

    public ScenarioScheduleDayOfWeekFilter getDayOfWeekFilter()
    {
        return dayOfWeekFilter;
    }

    public void setDayOfWeekFilter(ScenarioScheduleDayOfWeekFilter dayOfWeekFilter)
    {
        this.dayOfWeekFilter = dayOfWeekFilter;
    }

    public ScenarioScheduleTimeOfDayFilter getTimeOfDayFilter()
    {
        return timeOfDayFilter;
    }

    public void setTimeOfDayFilter(ScenarioScheduleTimeOfDayFilter timeOfDayFilter)
    {
        this.timeOfDayFilter = timeOfDayFilter;
    }

    /**
     * Returns true, if the given date complies to one of the time periods defined by the schedule.
     *
     * @param date
     * @return
     */
    public boolean isActive(Date date)
    {
        // Example: with only a day filter holding Monday, any time on a Monday passes, because the
        // absent time filter is skipped.
        if (dayOfWeekFilter != null && !dayOfWeekFilter.evaluate(date))
        { return false; }

        if (timeOfDayFilter != null && !timeOfDayFilter.evaluate(date))
        { return false; }

        return true;
    }

    /**
     * Returns true, if the schedule is continuous. Then, the period spans the whole time.
     *
     * @return
     */
    public boolean isContinuous()
    {
        // Continuous when each filter is either absent or reports that it covers everything; a day
        // filter with zero or seven days counts as all days.
        return (dayOfWeekFilter == null || dayOfWeekFilter.isAllDays())
                        && (timeOfDayFilter == null || timeOfDayFilter.isAllTimes());
    }

    /**
     * Builds the day text first, using "Daily" when there is no day filter, and appends ", " plus
     * the time text only when a time filter exists. For example, a schedule with no filters gives
     * "Daily".
     */
    public String getTextVersion()
    {
        StringBuffer buf = new StringBuffer();
        if (dayOfWeekFilter != null)
        {
            buf.append(dayOfWeekFilter.getTextVersion());
        }
        else
        {
            buf.append("Daily");
        }

        if (timeOfDayFilter != null)
        {
            buf.append(", ");
            buf.append(timeOfDayFilter.getTextVersion());
        }
        return buf.toString();
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof ScenarioSchedule))
        { return false; }

        ScenarioSchedule s = (ScenarioSchedule) other;
        // ObjectUtils.equals treats two nulls as equal, so two schedules without filters compare
        // equal.
        return ObjectUtils.equals(dayOfWeekFilter, s.dayOfWeekFilter)
                        && ObjectUtils.equals(timeOfDayFilter, s.timeOfDayFilter);
    }

    @Override
    public int hashCode()
    {
        int hashCode = ScenarioSchedule.class.hashCode();
        // Rotates the running hash left by 5 bits before adding each filter's hash, with 0 for a
        // null filter. Because of the rotation, the same two hashes placed in swapped slots
        // usually give different results.
        hashCode = (hashCode >>> 27 | hashCode << 5) + (timeOfDayFilter == null
                        ? 0
                        : timeOfDayFilter.hashCode());
        return (hashCode >>> 27 | hashCode << 5) + (dayOfWeekFilter == null
                        ? 0
                        : dayOfWeekFilter.hashCode());
    }
}
