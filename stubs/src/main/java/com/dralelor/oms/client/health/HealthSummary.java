// Stand-in for the order management system's health client: the summary of the OMS's sensor
// groups.
package com.dralelor.oms.client.health;

import com.dralelor.core.healthcheck.SensorState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The sensor groups sorted by state; the overall state is the worst one (FATAL over WARNING over
 * OK), OK when there are no groups.
 */
public class HealthSummary
{
    private final List<SensorResponseGroup> groupsOk = new ArrayList<SensorResponseGroup>();
    private final List<SensorResponseGroup> groupsWarn = new ArrayList<SensorResponseGroup>();
    private final List<SensorResponseGroup> groupsFatal = new ArrayList<SensorResponseGroup>();

    /**
     * Summarises the given groups.
     */
    public HealthSummary(List<SensorResponseGroup> groups)
    {
        for (SensorResponseGroup group : groups)
        {
            if (group.getState() == SensorState.FATAL)
            {
                groupsFatal.add(group);
            }
            else if (group.getState() == SensorState.WARNING)
            {
                groupsWarn.add(group);
            }
            else
            {
                groupsOk.add(group);
            }
        }
    }

    /**
     * Returns the worst state of the groups.
     */
    public SensorState getOverallState()
    {
        if (!groupsFatal.isEmpty())
        {
            return SensorState.FATAL;
        }
        return groupsWarn.isEmpty() ? SensorState.OK : SensorState.WARNING;
    }

    /**
     * Returns the groups in state OK.
     */
    public List<SensorResponseGroup> getGroupsOk()
    {
        return Collections.unmodifiableList(groupsOk);
    }

    /**
     * Returns the groups in state WARNING.
     */
    public List<SensorResponseGroup> getGroupsWarn()
    {
        return Collections.unmodifiableList(groupsWarn);
    }

    /**
     * Returns the groups in state FATAL.
     */
    public List<SensorResponseGroup> getGroupsFatal()
    {
        return Collections.unmodifiableList(groupsFatal);
    }
}
