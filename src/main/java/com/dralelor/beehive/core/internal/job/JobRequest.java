package com.dralelor.beehive.core.internal.job;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

import java.io.Serializable;

/**
 * Keeps a reference to the JobConfiguration for a given JobInstance and a triggering
 * event, if any.
 */
public class JobRequest
{
    //---- INSTANCE VARIABLES -------------------------------------------------

    /**
     * The JobConfigurationPO.
     */
    private JobConfigurationPO job = null;

    /**
     * The event triggering the job, or
     * null if the job was not triggered by an event.
     */
    private Serializable event = null;

    //---- PUBLIC CLASS METHODS -----------------------------------------------

    /**
     * Constructor of JobRequest.
     *
     * @param aJob JobConfigurationPO associated with job request
     * @param anEvent a serializable event (may be <code>null</code>).
     */
    public JobRequest( JobConfigurationPO aJob, Serializable anEvent )
    {
        super();

        job = aJob;
        event = anEvent;
    }

    //---- PUBLIC INSTANCE METHODS --------------------------------------------

    /**
     * Determines if the parameter object has the same type and values as
     * this object.
     *
     * @param anObject the object to be tested for equality.
     * @return true if the two objects are equal; otherwise returns false
     */
    @Override
    public boolean equals( Object anObject )
    {

        // Equality and hashCode depend only on the job configuration, so two requests for the same
        // job with different events are equal.
        if( anObject instanceof JobRequest )
        {
        	try{
        		JobRequest other = (JobRequest) anObject;
                // Throws NullPointerException when this request was built with a null job.
                return job.equals( other.getJobConfigurationPO() );
        	}
        	catch( SystemException re ) {

        		Logger.log( LogScope.ERROR, "core", this, "core.Exception", re);
        		Logger.log( LogScope.ERROR, "core", this, "core.StdInfo1", "SystemException occured; return false");
        		
        		return false;
        	}
            
        }

        return false;
    }

    /**
     * Returns a hash code value for this object.
     *
     * @return a hash code value for this object.
     */
    @Override
    public int hashCode()
    {
       // Kept consistent with equals; it also fails on a null job.
       return job.hashCode();
    }

    /**
     * @return returns the JobConfigurationPO associated with this request.
     */
    public JobConfigurationPO getJobConfigurationPO()
    {
        return job;   
    }

    /**
     * @return returns the event triggering the job.
     */
    public Serializable getEvent()
    {
        return event;
    }

}
