package com.dralelor.beehive.core.capi.scenario;

import com.dralelor.beehive.core.capi.common.TimePeriod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Schedule filter that restricts a scenario to selected days of the week. An empty selection matches every day.
 */

@XmlAccessorType(XmlAccessType.FIELD)
public class ScenarioScheduleDayOfWeekFilter extends ScenarioScheduleTimeFilter
{
    /**
     * The days of week, as {@link Calendar#DAY_OF_WEEK} values.
     */
    @XmlElement(name = "day")
    private HashSet<Integer> daysOfWeek = new HashSet<Integer>();

    public ScenarioScheduleDayOfWeekFilter()
    {
    }

    @Override
    public boolean evaluate(Date date)
    {
        // An empty set matches every day, the same as a set containing all seven days.
        if (daysOfWeek.size() == 0)
        { return true; }

        // The calendar uses the session site time zone when one exists, so the same instant can
        // fall on a different weekday depending on the caller's session.
        Calendar calendar = this.getCalendar();
        calendar.setTime(date);
        Integer day = calendar.get(Calendar.DAY_OF_WEEK);
        if (daysOfWeek.contains(day))
        { return true; }
        return false;
    }

    @Override
    public ArrayList<TimePeriod> getEffectivePeriods(Date from, Date to)
    {
        // create a helper to derive date time components
        Calendar fromCalendar = this.getCalendar();
        fromCalendar.setTime(from);

        Calendar toCalendar = this.getCalendar();
        toCalendar.setTime(to);

        // create a helper to create date time components;
        Calendar helperCalendar = this.getCalendar();

        // create the result
        ArrayList<TimePeriod> effectivePeriods = new ArrayList<TimePeriod>();

        // This steps one calendar day at a time from midnight of the day of 'from'. Each period
        // covers one selected calendar day and is clipped to the range from 'from' to 'to'.
        fromCalendar.set(fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar
                        .get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);
        while (fromCalendar.before(toCalendar))
        {
            Integer currentDayofWeek = fromCalendar.get(Calendar.DAY_OF_WEEK);
            helperCalendar.setTime(fromCalendar.getTime());
            // The period end is one calendar day later, so daylight saving transitions give
            // periods of 23 or 25 hours.
            helperCalendar.add(Calendar.DAY_OF_MONTH, 1);
            // As in evaluate, an empty set matches every day.
            if (daysOfWeek.size() == 0 || daysOfWeek.contains(currentDayofWeek))
            {
                effectivePeriods.add(new TimePeriod(fromCalendar.getTime(), helperCalendar.getTime())
                                .getResultingTimePeriod(new TimePeriod(from, to)));
            }
            // now iterate
            fromCalendar.add(Calendar.DAY_OF_MONTH, 1);

        }

        return effectivePeriods;
    }

    public HashSet<Integer> getDaysOfWeek()
    {
        return daysOfWeek;
    }

    public boolean isAllDays()
    {
        int size = daysOfWeek.size();
        // Both 0 and 7 count as all days. This relies on the set holding only the seven
        // DAY_OF_WEEK values.
        return size == 7 || size == 0;
    }

    @Override
    public boolean isUpcoming(TimePeriod tp)
    {

        // The 'from' time of the period is taken as "now". The search starts at midnight of that
        // day, so the current day counts as upcoming.
        Date now = tp.getFromTime();
        Date to = tp.getToTime();

        Calendar nowCalendar = this.getCalendar();
        nowCalendar.setTime(now);
        // reset time
        nowCalendar.set(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar
                        .get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // As in evaluate, an empty set matches every day.
        while (nowCalendar.getTime().before(to))
        {
            int currentDayofWeek = nowCalendar.get(Calendar.DAY_OF_WEEK);
            if (daysOfWeek.size() == 0 || daysOfWeek.contains(currentDayofWeek))
            { return true; }
            nowCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        return false;
    }

    @Override
    public String getTextVersion()
    {
        if (isAllDays())
        { return "Daily"; }
        // The days are listed from Monday to Sunday no matter how they were added. The last two
        // characters are cut off to drop the final ", ".
        StringBuffer buf = new StringBuffer("Every ");
        if (daysOfWeek.contains(Calendar.MONDAY))
        {
            buf.append("Monday, ");
        }
        if (daysOfWeek.contains(Calendar.TUESDAY))
        {
            buf.append("Tuesday, ");
        }
        if (daysOfWeek.contains(Calendar.WEDNESDAY))
        {
            buf.append("Wednesday, ");
        }
        if (daysOfWeek.contains(Calendar.THURSDAY))
        {
            buf.append("Thursday, ");
        }
        if (daysOfWeek.contains(Calendar.FRIDAY))
        {
            buf.append("Friday, ");
        }
        if (daysOfWeek.contains(Calendar.SATURDAY))
        {
            buf.append("Saturday, ");
        }
        if (daysOfWeek.contains(Calendar.SUNDAY))
        {
            buf.append("Sunday, ");
        }
        return buf.substring(0, buf.length() - 2);
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof ScenarioScheduleDayOfWeekFilter))
        { return false; }

        ScenarioScheduleDayOfWeekFilter s = (ScenarioScheduleDayOfWeekFilter) other;
        return daysOfWeek.equals(s.daysOfWeek);
    }

    @Override
    public int hashCode()
    {
        int hashCode = ScenarioScheduleDayOfWeekFilter.class.hashCode();
        return (hashCode >>> 27 | hashCode << 5) + daysOfWeek.hashCode();
    }
}
