package com.dralelor.component.foundation.internal.health;

/**
 * Contains the status information that
 * is read by/output by the health monitor
 */

public class SensorStatus {
	/**
	 * Statuses are plain strings; a new instance reports "off" until setSensorStatus is called.
	 */
	public final static String NOT_MEASURED = "off";
	public final static String OK = "ok";
	public final static String WARN = "warn";
	public final static String ERROR = "error";

	// Allowable values are NOT_MEASURED, OK,
	// WARN, or ERROR
	private String sensorStatus = NOT_MEASURED;

	/**
	 * Stays null until a message is set.
	 */
	private String sensorStatusMessage = null;
	
	/**
	 * Returns the status of the sensor
	 *
	 * @return NOT_MEASURED, OK, WARN, or ERROR
	 */
	public String getSensorStatus() {
		return sensorStatus;
	}

	/**
	 * Sets the status of the sensor
	 *
	 * @param status NOT_MEASURED, OK, WARN, or ERROR
	 */
	public void setSensorStatus(String status) {
		this.sensorStatus = status;
	}

	public String getSensorStatusMessage() {
		return sensorStatusMessage;
	}

	public void setSensorStatusMessage(String sensorStatusMessage) {
		this.sensorStatusMessage = sensorStatusMessage;
	}
}
