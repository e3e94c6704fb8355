package com.dralelor.beehive.core.internal.performance;

import com.dralelor.beehive.core.capi.common.Manager;

import java.util.Iterator;

/**
 * <p>
 * The PerformanceMgr is responsible for managing and reporting
 * the performance respectivelly allowing individual performance
 * sensors and performance reports for a complete applicatiuon.
 * </p>
 * 
 */
public interface PerformanceMgr extends Manager
{
    /** Registry name of this manager. */
    public static final String REGISTRY_NAME = "PerformanceMgr";
    
    /** PROFILER ment to disabled or like OFF. */
    public static final int PROFILING_OFF = 0;
    
    /** PROFILER ment to eanble or like ON. */
    public static final int PROFILING_ON = 1;
    
    /** LOGGING ment to disabled or like OFF. */
    public static final int LOGGING_OFF = 0;
    
    /** LOGGING ment to enable or like ON. */
    public static final int LOGGING_ON = 1;

    /**
     * Called on shutdown.
     */
    public abstract void onShutdownHook();
    
    /**
     * Switches the pipeline profiling mode on and off.
     * Fails silently if the mode does not match to one of the
     * supported modes.
     * 
     * @param mode The mode Supported modes are PROFILING_ON / PROFILING_OFF
     */
    public abstract void  setProfilingMode(int mode);
   
    /**
     * @return true if the provided mode is currently used by 
     * profiling mechanism.
     * @param mode Supported mode is PROFILING_ON / PROFILING_OFF
     */
    public abstract boolean isProfilingMode(int  mode);

    /**
     * @return the currently used profiling mode: Supported modes
     * are PROFILING_ON / PROFILING_OFF.
     */
    public abstract int getProfilingMode();
    
    /**
     * Switches the logging on of off.
     * 
     * @param mode The mode Supported modes are LOGGING_ON / LOGGING_OFF
     */
    public abstract void setLoggingMode(int  mode);

    /**
     * @return true if the provided mode is currently used by 
     * logging mechanism.
     * @param mode Supported mode is LOGGING_ON / LOGGING_OFF
     */
    public abstract boolean isLoggingMode(int  mode);
    
    /**
     * @return the currently used logging mode: Supported modes
     * are LOGGING_ON / LOGGING_OFF.
     */
    public abstract int getLoggingMode();

    
    /**
     * <p>
     * Returns a performance sensor in the scope of the pipeline execution.
     * Under the hood the PerformanceMgr will return a similar / or 
     * the existing performance sensor. A performance sensor object is
     * bound to a conxtext, a dictionary of cartridges and a pipeline
     * and points at a pipeline node. For each such bindings a performance
     * sensor might ve requested and there will be one and only one instance.<br><br>
     * The performance sensor well be used to log the pipeline's performance.
     * </p>
     * 
     * @param domainName 	The name of the domain performance sensor belongs to.
     * @param contextName 	The name of the context performance sensor belongs to.
     * @param pipelineName 	The name of the pipeline performance sensor belongs to.
     * @param pipelineNodeID 	The id of the pipeline node performance sensor belongs to.
     * @param type			The type of the pipeline's node performance sensor belongs to. 
     * 						(e.g. 'node action')
     * @param classname 	the classname of the pipeline's node performance sensor belongs to.
     * 
     * @return 				The performance sensor of the pipeline's node
     */
    public abstract PerformanceSensor getPerformanceSensor(String domainName,
                                                           String contextName,
                                                           String pipelineName,
                                                           String pipelineNodeID,
                                                           String type,
                                                           String classname);

    /**
     * @return An iterator of all registered <code>PerformanceSensor</code> objects
     */
    public abstract Iterator createPerformanceSensorIterator();

    /**
     * Returns an iterator over a set of elements of type String that represents all
     * registered domain names.
     * 
     * @return An iterator over a set of all domain names.
     */
    public abstract Iterator createPerformanceSensorDomainNamesIterator();

    /**
     * Returns an iterator of registered <code>PerformanceSensor</code> objects that 
     * match the given attributes.<br>
     * To create an iterator over a larger segmet of sensor objects
     * it is possible to provide null as filter value for
     * a certain attribute.
     * 
     * @param domainName The domain attribute of the performance sensor.
     * @param contextName The context attribute of the performance sensor.
     * @param pipelineName The pipeline attribute of the performance sensor.
     * @param pipelineNodeID The node attribute of the performance node.
     * @param type The type attribute of the performance node.
     * @param classname The class attribute of the performance node.
     * 
     * @return An iterator of a map of performance sensor objects.
     */
    public abstract Iterator createPerformanceSensorIterator(String domainName,
                                                             String contextName,
                                                             String pipelineName,
                                                             String pipelineNodeID,
                                                             String type,
                                                             String classname);

    /**
     * <p>Resets all performance sensors.</p>
     */
    public abstract void reset();

    /**
     * <p>Used by the performance sensor object in order to make sure that
     * the provided value is logged.</p>
     * 
     * @param sensor The sensor is reporting the performance respectivelly logging.
     * @param startTime Start time value.
     * @param endTime End time value.
     * @param requestID Unique request ID.
     */
    public abstract void logValue(PerformanceSensor sensor,
                                  String requestID,
                                  long startTime,
                                  long endTime);
}
