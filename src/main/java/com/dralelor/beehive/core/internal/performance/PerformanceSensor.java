/*
 * Accumulates timing statistics for one pipeline node, identified by domain, context, pipeline,
 * node id, type and class. Each measurement passed to addValue updates the hit count, total,
 * minimum and maximum, then goes to PerformanceMgrImpl.logValue, which writes it out only while
 * logging is on. The manager creates one sensor per distinct key and calls reset on all of them.
 */
package com.dralelor.beehive.core.internal.performance;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * The performance sensor allows profiling of a pipeline or a whole
 * application.<br>
 * It collects hit count and minimum, maximum, total and average
 * times, and passes every value to the <code>PerformanceMgr</code>
 * for logging.
 * </p>
 * 
 */
public class PerformanceSensor
{
    private final String domainName;

    /**
     * This refers to the instance of a node executed in pipeline on different context
     */
    private String contextName;
    
    private final String pipelineName;
    
    private final String nodeID;
    
    private final String type;
    
    private final String clazz;
    
    /**
     * Created lazily by getPathsToInclude.
     */
    private List<String> pathsToInclude;

    private long totalTime;
    
    private long totalHits;
    
    private long minimumTime;
    
    private long maximumTime;
    
    /**
     * Package-private; instances come from PerformanceMgrImpl.getPerformanceSensor.
     */
    PerformanceSensor(String domainName, String contextName, String pipelineName, String nodeID, String type, String clazz)
    {
        this.domainName = domainName;
        this.contextName = contextName;
        this.pipelineName = pipelineName;
        this.nodeID = nodeID;
        this.type = type;
        this.clazz = clazz;
        
        // -1 marks that no value has been recorded yet; addValue replaces it with the first time.
        this.minimumTime = -1;
        this.maximumTime = -1;
        
        this.totalHits = 0;
        this.totalTime = 0;
    }
    
    public String getDomainName()
    {
        return this.domainName;
    }
    
    public String getPipelineName()
    {
        return this.pipelineName;
    }
    
    public String getPipelineNodeID()
    {
        return this.nodeID;
    }
    
    public String getType()
    {
        return this.type;
    }
    
    public String getClassName()
    {
        return this.clazz;
    }
    
    public List<String> getPathsToInclude()
    {
        // Created on first access and returned directly, so callers add to the sensor's own list.
        if (pathsToInclude == null)
        {
            pathsToInclude = new ArrayList<String>(3);   
        }
        return pathsToInclude;        
    }
    
    public void setPathsToInclude(List<String> aPathsToInclude)
    {
        pathsToInclude = aPathsToInclude;
    }

    public synchronized void addValue(String requestID, long startTime, long endTime)
    {
        // Example: values of 30 and then 10 leave minimum 10, maximum 30, total 40, hits 2 and an
        // average of 20.
        final long time = endTime - startTime;
        this.minimumTime = this.minimumTime == -1 ? time : Math.min(this.minimumTime, time);
        this.maximumTime = this.maximumTime == -1 ? time : Math.max(this.maximumTime, time);
        this.totalHits++;

        // Logging runs while this sensor's lock is held, and logValue then takes the manager's
        // lock.
        this.totalTime = this.totalTime + time;

        // log the value
        PerformanceMgrImpl.getInstance().logValue(this, requestID, startTime, endTime);
    }

    public long getHits()
    {
        return this.totalHits;
    }
    
    public long getTotalTime()
    {
        return this.totalTime;
    }
    
    public long getMinimumTime()
    {
        return this.minimumTime;
    }
    
    public long getMaximumTime()
    {
        return this.maximumTime;
    }
    
    public long getAverageTime()
    {
        // Integer division truncates, e.g. 41 over 2 hits gives 20; with no hits the result is -1.
        return this.totalHits > 0 ? this.totalTime / this.totalHits : -1;
    }
    
    /**
     * Restores the empty state set by the constructor; unlike addValue it is not synchronized.
     */
    public void reset()
    {
        this.minimumTime = -1;
        this.maximumTime = -1;
        this.totalTime = 0;
        this.totalHits = 0;
    }
    
    public String getContextName ()
    {
        return this.contextName;
    }
    
    public void setContextName (String contextName)
    {
        this.contextName = contextName;
    }

}
