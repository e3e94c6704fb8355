// Stand-in for the order management system's health client: the state of one group of the OMS's
// sensors.
package com.dralelor.oms.client.health;

import com.dralelor.core.healthcheck.SensorState;

/**
 * A named group of sensors and its state.
 */
public class SensorResponseGroup
{
    private final String groupName;
    private final SensorState state;

    /**
     * Creates the group's response.
     */
    public SensorResponseGroup(String groupName, SensorState state)
    {
        this.groupName = groupName;
        this.state = state;
    }

    /**
     * Returns the group's name.
     */
    public String getGroupName()
    {
        return groupName;
    }

    /**
     * Returns the group's state.
     */
    public SensorState getState()
    {
        return state;
    }
}
