/*
 * Matches PerformanceSensor objects against six optional attributes; PerformanceMgrImpl pairs it
 * with a FilterIterator to select sensors. A null attribute acts as a wildcard, and each non-null
 * one must equal the sensor's value exactly. An all-null condition therefore accepts every sensor.
 */
package com.dralelor.beehive.core.internal.performance;

import com.dralelor.beehive.foundation.util.FilterCondition;

/**
 * <p>
 * A filter for performance sensors.
 * </p>
 * 
 */
public class PerformanceSensorFilterCondition extends FilterCondition
{
    private String domainName;
    private String contextName;
    private String pipelineName;
    private String nodeID;
    private String type;
    private String clazz;
    
    public PerformanceSensorFilterCondition(String domainName, String contextName, String pipelineName,
                                            String nodeID, String type, String clazz)
    {
        super();
        this.domainName = domainName;
        this.contextName = contextName;
        this.pipelineName = pipelineName;
        this.nodeID = nodeID;
        this.type = type;
        this.clazz = clazz;
    }
    
    /**
     * @see com.dralelor.beehive.foundation.util.FilterCondition#isValid(java.lang.Object)
     */
    public boolean isValid(Object anObject)
    {
        // Anything other than a PerformanceSensor, including null, is rejected.
        if (anObject instanceof PerformanceSensor)
        {
            PerformanceSensor sensor = (PerformanceSensor) anObject;

            // Checks stop at the first mismatch; with only the pipeline name set, every sensor of
            // that pipeline passes regardless of domain, context or node.
            if (this.domainName != null && !this.domainName.equals(sensor.getDomainName()))
                return false;
            if (this.contextName != null && !this.contextName.equals(sensor.getContextName()))
                return false;
            if (this.pipelineName != null && !this.pipelineName.equals(sensor.getPipelineName()))
                return false;
            if (this.nodeID != null && !this.nodeID.equals(sensor.getPipelineNodeID()))
                return false;
            if (this.type != null && !this.type.equals(sensor.getType()))
                return false;
            if (this.clazz != null && !this.clazz.equals(sensor.getClassName()))
                return false;
            
            return true;
        }
        
        return false;
    }
}
