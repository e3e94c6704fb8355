/*
 * Reports OMS health by asking an injected HealthReportProtocol for a summary and mapping its
 * overall state to this sensor's status. collectStatus sets OK, WARN or ERROR, together with a
 * message from buildMessage naming the groups in that state. Any other state leaves the previous
 * status and message untouched.
 */
package com.dralelor.component.foundation.internal.health;

import com.dralelor.core.healthcheck.SensorState;
import com.dralelor.oms.client.health.HealthReportProtocol;
import com.dralelor.oms.client.health.HealthSummary;
import com.dralelor.oms.client.health.SensorResponseGroup;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class OMSHealthSensor extends HealthSensor {

	/**
	 * Supplied by Spring autowiring; collectStatus calls it on every check.
	 */
	@Autowired
	HealthReportProtocol healthReportProtocol;

	public OMSHealthSensor(String sensorName, String sensorClass) {
		super(sensorName, sensorClass);
	}

	@Override
	protected void collectStatus() {

		HealthSummary health = healthReportProtocol.determineHealth();
		SensorState state = health.getOverallState();

		if (state == SensorState.OK) {
			// No errors
			status.setSensorStatus(SensorStatus.OK);
			StringBuilder message = buildMessage("OK", health.getGroupsOk());
			status.setSensorStatusMessage(message.toString());
		}

		if (state == SensorState.WARNING) {
			// Warnings
			status.setSensorStatus(SensorStatus.WARN);
			StringBuilder message = buildMessage("WARN", health.getGroupsWarn());
			status.setSensorStatusMessage(message.toString());
		}

		if (state == SensorState.FATAL) {
			// fatal errors
			status.setSensorStatus(SensorStatus.ERROR);
			StringBuilder message = buildMessage("ERROR", health.getGroupsFatal());
			status.setSensorStatusMessage(message.toString());
		}
	}
	
	/**
	 * Builds e.g. "OMS Sensor - WARN GROUPS: a, b". The trailing ", " is removed only when there
	 * are groups, so an empty list gives "OMS Sensor - OK GROUPS: ".
	 */
	private StringBuilder buildMessage(String severity, List<SensorResponseGroup> groups) {
		StringBuilder message = new StringBuilder("OMS Sensor");
		message.append(" - ");
		message.append(severity);
		message.append(" GROUPS: ");
		for (SensorResponseGroup group : groups) {
			message.append(group.getGroupName());
			message.append(", ");
		}
		if (groups.size() > 0) {
			message.delete(message.lastIndexOf(", "), message.lastIndexOf(", ") + 2);
		}
		return message;
	}

}
