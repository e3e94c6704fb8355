package com.dralelor.component.foundation.internal.health;

/**
 * Class for collecting connectivity and service integrity with db and filesystem.
 */
public abstract class HealthSensor 
{        
    /**
     * Constructor for the base health sensor class.
     *
     * @param sensorName name of the sensor.
     * @param sensorClass class name for the sensor
     */
    public HealthSensor(String sensorName, String sensorClass)
    {
        // The status object is created once and reused on every refresh.
        this.status = new SensorStatus();
        this.sensorName = sensorName;
        this.sensorClass = sensorClass;
    }
    
    /**
     * This method populates the sensor's status when called.
     * For example, DatabaseHealthSensor overrides this method with code to 
     * verify the db is working and sets the status accordingly
     */
    protected abstract void collectStatus();
    
    /**
     * Depending on the time since last update, this method returns the internal status. 
     * Or the internal status for the sensor is refreshed.
     * @return updated status
     */     
    public SensorStatus getStatus()
    {
        final HealthSensorMgr mgr = HealthSensorMgr.getInstance();
    	final long now = System.currentTimeMillis();
    	
        // With CACHE_TIME at 30000 ms, a sensor updated at t=1000 returns the cached status until
        // t=31000.
        if( now < ( this.lastUpdate + HealthSensorMgr.CACHE_TIME ) )
        {
        	// up-to-date, return cached status
        	return this.status;
        }
        
        // if we haven't updated the cache past the cache time, we update it
        this.lastUpdate = now;
        // The manager's last-update time moves whenever any sensor refreshes.
        mgr.setLastUpdate(now);
        
        try
        {
            // Exceptions that collectStatus does not handle itself are turned into an error status
            // here.
            collectStatus();
        }
        catch (final Exception e)
        {
            this.status.setSensorStatus("error");
            this.status.setSensorStatusMessage( getSensorName() + " - Exception during status collect: " + e.getMessage() );
        }

        return this.status;
    }  
    
    /**
     * Returns the name of this sensor.
     * @return sensor name 
     */
    public String getSensorName()
    {
    	return this.sensorName;
    }
    
    /**
     * Returns the class of this sensor.
     * @return sensor class 
     */
    public String getSensorClass()
    {
    	return this.sensorClass;
    }
    
    public void setLastUpdate(long mlastUpdate)
    {
    	// Setting this to 0 makes the next getStatus call refresh the status.
    	this.lastUpdate = mlastUpdate;
    }
    
    
    /** last time the static status got updated */
    private long lastUpdate = 0;

    /** status of this sensor */
    protected final SensorStatus status;
    
    private final String sensorName;
    private final String sensorClass;
}
