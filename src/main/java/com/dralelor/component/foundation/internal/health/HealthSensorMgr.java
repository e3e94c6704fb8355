package com.dralelor.component.foundation.internal.health;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Singleton managing health sensors.
 */
public class HealthSensorMgr 
{ 
	/**
	 * The constructor is private, so the only instance is the one created eagerly below.
	 */
	private HealthSensorMgr() {
		super();
	}

	/**
	 * Returns this instance of the singleton
	 * @return this instance of the singleton
	 */
	public static HealthSensorMgr getInstance() {
		// The instance is created eagerly when the class loads, so no lazy-init race arises.
		return instance;
	}			
	
	/**
	 * Adds a sensor to the essential sensors list, unless a sensor with the same name is already there
	 * @param sensor the sensor to add
	 */
	public void addEssentialSensor(HealthSensor sensor)
	{
		// Duplicates are detected by sensor name, not by object identity.
		ArrayList<String> sensors = new ArrayList<String>();
		
		for(HealthSensor s : this.essentialSensors)
		{
			sensors.add(s.getSensorName());
		}
		
		// The list is final and initialized, so the null check never matches.
		if ( essentialSensors == null || !sensors.contains(sensor.getSensorName()) )
		{
			this.essentialSensors.add(sensor);
		}
	}
	
	/**
	 * Adds a sensor to the not so essential sensors list, unless a sensor with the same name is already there
	 * @param sensor the sensor to add
	 */
	public void addNonEssentialSensor(HealthSensor sensor)
	{
		ArrayList<String> sensors = new ArrayList<String>();
		
		for(HealthSensor s : this.nonEssentialSensors)
		{
			sensors.add(s.getSensorName());
		}
		
		if ( nonEssentialSensors == null || !sensors.contains(sensor.getSensorName()) )
		{
			this.nonEssentialSensors.add(sensor);
		}
	}
	
	/**
	 * Returns the essential sensors list
	 * @return the essential sensors list
	 */
	public ArrayList<HealthSensor> getEssentialSensors()
	{
		// The live list is returned, so callers' changes affect the manager.
		return this.essentialSensors;
	}
	
	/**
	 * Returns the not so essential sensors list
	 * @return the not so essential sensors list
	 */
	public ArrayList<HealthSensor> getNonEssentialSensors()
	{
		return this.nonEssentialSensors;
	}
	
	public String getLastModified()
	{
		Date date = new Date(this.lastUpdate);
		// Formats the time in the default time zone, with two spaces between date and time.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
		return dateFormat.format(date);
	}
	
	public void setLastUpdate(long lastUpdate)
	{
		this.lastUpdate = lastUpdate;
	}

    /** instance reference to self as there should be only instance of this class */
    private static HealthSensorMgr instance = new HealthSensorMgr();
	private final ArrayList<HealthSensor> essentialSensors 		= new ArrayList<HealthSensor>();
	private final ArrayList<HealthSensor> nonEssentialSensors 	= new ArrayList<HealthSensor>();

    private long lastUpdate = 0;
    
	/**
	 * The refresh interval in milliseconds for every sensor's cached status.
	 */
	public static final long CACHE_TIME = 30000; //thirty seconds
}
