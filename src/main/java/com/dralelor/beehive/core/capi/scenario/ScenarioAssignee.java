package com.dralelor.beehive.core.capi.scenario;

import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.core.capi.scenario.rule.ScenarioRule;

import java.util.Date;

/**
 * This interface represents an object that can be assigned to a scenario. It contains all meta data that is necessary
 * to manage which part of a scenario is applicable to the given object. Please refer to the specification of the
 * scenario for a description on those attributes. The attributes are used to limit the validity of the scenario for the
 * assignee. Thus, if the scenario is valid from 2 days, and the assignee is valid from tomorrow onwards, the validity
 * of the assignee overrides the validity of the scenario.
 *
 * Assignees should be used with subscriptions. A subscription represents a relation between a scenario and an object.
 * The subscription uses the information assembled in the assignee as defaults, but overwrites them for the given
 * instance. Such a subscription being defined, all queries can internally use scenario and assignee information to
 * improve performance and re-use buffered results.
 *
 * Due to backward-compatibility reasons, an assignee does not hold a hard reference to the scenario. Please use
 * relation managers or the scenario manager in order to manage the associations.
 *
 * Subscriptions and associations are managed in another layer of the framework.
 */
public interface ScenarioAssignee extends PersistentObject
{
    /**
     * Returns the date at which the object becomes valid for the first time. If this date is null, there is no
     * constraint on a lower bound. This date doesn't consider repeating schedules, but is defining the lower bound for
     * the valid periods.
     *
     * @return
     */
    public Date getLogicalValidFrom();

    /**
     * Sets the date at which the object becomes valid for the first time. Since it is not possible to change a date in
     * the object the date passed is copied.
     *
     * @param validFrom
     */
    public void setLogicalValidFrom(Date validFrom);

    /**
     * Returns the date at which the object becomes invalid. If this date is null, there is no constraint on an upper
     * bound. This date doesn't consider repeating schedules, but is defining the upper bound for the valid periods.
     *
     * @return
     */
    public Date getLogicalValidTo();

    /**
     * Sets the date at which the object becomes invalid. Since it is not possible to change a date in the object the
     * date passed is copied.
     *
     * @param validTo
     */
    public void setLogicalValidTo(Date validTo);

    /**
     * Returns the schedule for the object. The schedule is used to create a set of valid periods.
     *
     * @return
     */
    public ScenarioSchedule getSchedule();

    /**
     * Sets the schedule for the object. The schedule is used to create a set of valid periods.
     *
     * @param schedule
     */
    public void setSchedule(ScenarioSchedule schedule);

    /**
     * Returns the conflict resolution rule of the object. If this is not null, it overwrites the scenario's rule for
     * the object.
     *
     * @return
     */
    public ScenarioRule getRule();

    /**
     * Sets the conflict resolution rule of the object. If this is not null, it overwrites the scenario's rule for the
     * object.
     *
     * @param rule
     */
    public void setRule(ScenarioRule rule);

    /**
     * Returns the scenario the object is currently associated with.
     *
     * @return
     */
    public Scenario getScenario();

    /**
     * Sets the scenario the object is associated with.
     *
     * @param scenario
     */
    public void setScenario(Scenario scenario);
}
