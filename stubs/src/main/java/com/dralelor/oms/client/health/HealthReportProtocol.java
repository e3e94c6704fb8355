// Stand-in for the order management system's health client: the protocol, and (nested) the
// in-process health report. The OMS cannot be had here; the report summarises the sensor group
// states reported to it in this process.
package com.dralelor.oms.client.health;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reports the health of the order management system.
 */
public interface HealthReportProtocol
{
    /**
     * Returns the current health summary.
     */
    HealthSummary determineHealth();

    /**
     * The health report kept in this process: the latest state reported for each sensor group.
     */
    class InProcess implements HealthReportProtocol
    {
        private final Map<String, SensorResponseGroup> groups = new ConcurrentHashMap<String, SensorResponseGroup>();

        /**
         * Records the latest state of a sensor group, replacing its earlier one.
         */
        public void report(SensorResponseGroup group)
        {
            groups.put(group.getGroupName(), group);
        }

        @Override
        public HealthSummary determineHealth()
        {
            return new HealthSummary(new ArrayList<SensorResponseGroup>(groups.values()));
        }
    }
}
