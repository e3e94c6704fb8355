package com.dralelor.beehive.core.capi.scenario;

import com.dralelor.beehive.core.capi.common.TimePeriod;
import com.dralelor.beehive.core.capi.scenario.rule.ScenarioRule;

import java.util.Date;
import java.util.List;

/**
 * This interface represents a scenario. A scenario is the aggregation of all dynamic properties such as customer or
 * allocation groups, the time frame during which it is valid, and the rules that should be used when resolving
 * conflicts. Scenarios can be used to assign alternative base objects (for example a new base catalog) or an alternative
 * object (for example a new alternative price book) to a site.
 *
 * Scenarios can be scheduled. For example, a holidays scenario may be defined to be active every day but Sunday between
 * October 13, and November 20. If such a schedule is used, it creates a set of valid from/valid to pairs (called
 * periods) during which the scenario is active.
 */
public interface Scenario
{
    /**
     * Returns the date at which the scenario becomes valid for the first time. If this date is null, there is no
     * constraint on a lower bound. This date doesn't consider repeating schedules, but is defining the lower bound of
     * all valid periods.
     *
     * If a date is used, it will define the midnight date at the site's time zone for every day between the from and
     * to date. For example, if from is set to August 17, then the scenario will be active at the beginning of August
     * 17.
     *
     * @return
     */
    public Date getValidFrom();

    /**
     * Sets the date at which the scenario becomes valid. Since it is not possible to change a date in a scenario the
     * date passed is copied.
     *
     * @param validFrom
     */
    public void setValidFrom(Date validFrom);

    /**
     * Returns the date at which the scenario is valid for the last time. If this date is null, there is no constraint
     * on an upper bound. This date doesn't consider repeating schedules, but is defining the upper bound of all valid
     * periods.
     *
     * If a date is used, it will define the midnight date at the site's time zone for every day between the from and to
     * date. For example, if to is set to August 18, then the scenario will be active at the end of August 17.
     *
     * @return
     */
    public Date getValidTo();

    /**
     * Sets the date at which the scenario is valid for the last time. Since it is not possible to change a date in a
     * scenario the date passed is copied.
     *
     * @param validTo
     */
    public void setValidTo(Date validTo);

    /**
     * Returns the schedule for the scenario. The schedule is used to create a set of valid periods.
     *
     * @return
     */
    public ScenarioSchedule getSchedule();

    /**
     * Sets the schedule for the scenario. The schedule is used to create a set of valid periods.
     *
     * @param schedule
     */
    public void setSchedule(ScenarioSchedule schedule);

    /**
     * Returns the conflict resolution rule of the scenario. If this is not null, it can be overwritten when assigning
     * the scenario.
     *
     * @return
     */
    public ScenarioRule getRule();

    /**
     * Sets the conflict resolution rule of the scenario.
     *
     * @param rule
     */
    public void setRule(ScenarioRule rule);

    /**
     * Returns true of the scenario is active at the given date. This is true if any period of the schedule contains the
     * date.
     *
     * @param date
     * @return
     */
    public boolean isActive(Date date);

    /**
     * Returns true of the scenario is active during the given time period. This is true if any period of the schedule
     * overlaps the period.
     *
     * @param timePeriod fromTime and toTime dates where periods overlap.
     * @return
     */
    public boolean isActive(TimePeriod timePeriod);

    /**
     * Returns true of the scenario will become active during the given time period. This is true if any active period of
     * the schedule lies in the future from now and is in the method parameter time period
     *
     * @param tp fromTime and toTime dates where periods intersect
     * @return
     */
    public boolean isUpcoming(TimePeriod tp);

    /**
     * Returns the list of active time periods within the given time period.
     *
     * @param tp fromTime and toTime dates of the search
     * @return
     */
    public List<TimePeriod> getActiveTimePeriods(TimePeriod tp);

    /**
     * Returns true, if the scenario applies to the given context.
     *
     * @param context
     * @return
     */
    public boolean appliesTo(Context context);

    /**
     * Assigns the scenario to the given assignee.
     *
     * @param assignee
     */
    public void assign(ScenarioAssignee assignee);
}
