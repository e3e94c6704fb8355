package com.dralelor.component.foundation.pipelet.job;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.job.JobConfiguration;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.util.Iterator;

public class CopyFormValuesIntoJobConfiguration extends Pipelet 
{
	/**
	 * Dictionary key under which the caller must supply the configuration to fill.
	 */
	public static final String IO_JOBCONFIGURATION_NAME = "JobConfiguration";
	
	/**
	 * Default constructor.
	 */
	public CopyFormValuesIntoJobConfiguration() {
		super();
	}
	
	/**
	 * Initialize the pipelet. Nothing needs to be initialized.
	 */
	public void init() throws PipelineInitializationException, SystemException
	{
		
	}

	/**
	 * Execute the pipelet. During execution the pipelet copies all form key/value pairs
	 * into the content of the job configuration.
	 * A PipeletExecutionException is thrown if the job configuration is missing in the dictionary.
	 * 
	 * @param dict the pipeline dictionary.
	 * @return 1 if the pipelet executed successfully.
	 */
	 
	public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
	{
		// get the current job configuration
		JobConfiguration jobConfiguration = (JobConfiguration) dict.get(IO_JOBCONFIGURATION_NAME);

		// check input parameter
		if (jobConfiguration == null)
		{
			// Thrown before any form value is read, so a missing configuration leaves nothing
			// half-copied.
			throw new PipeletExecutionException("Mandatory input parameter '"+IO_JOBCONFIGURATION_NAME+"' not available in pipeline dictionary.");
		}
	   
		Iterator formKeys = dict.createFormKeyIterator();
	    String key = null;
	    String value = null;
		
	    // Loop over all form keys
	    while (formKeys.hasNext()) {
	    	// The iterator is raw, so a non-String key fails here with a ClassCastException.
	    	key = (String)formKeys.next();
	    	value = dict.getFormValue(key);
	    	// Every form key is copied under its own name, with no filtering or prefix.
	    	jobConfiguration.putString(key, value);
	   }

		// Success is always 1; failures leave by exception.
		return(1);
	}
}
