package com.dralelor.component.foundation.pipelet.job;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.job.JobConfiguration;
import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

/**
 * Starts execution for the given JobConfiguration.
 */
public class ExecuteJob extends Pipelet {
	/**
	 * The input Job Configuration.
	 */
	public static final String IO_JOBCONFIGURATION_NAME = "JobConfiguration";
	
	/**
	 * Provides access to the job framework.
	 */
	private JobMgr jobMgr = null;

	/*
	 * Name of the configuration value that indicates whether the job is executed synchronously.
	 */
	public static final String CN_EXECUTE_SYNCHRONOUSLY = "ExecuteSynchronously";
	
	private boolean cfg_executeSynchronously = false;

	/**
	 * Initialize the pipelet. If the pipelet cannot be properly initialized,
	 * it must throw an PipelineInitializationException.
	 * 
	 * @throws PipelineInitializationException if the pipelet can't be configured
	 */
	public void init ( ) throws PipelineInitializationException, SystemException {
		// Boolean.valueOf gives true only for "true" in any letter case. A missing, misspelled or
		// "yes" value means asynchronous execution.
		cfg_executeSynchronously = Boolean.valueOf((String)getConfiguration().get(CN_EXECUTE_SYNCHRONOUSLY)).booleanValue();
		
		// The manager is looked up once here and reused by every execute call on this instance.
		jobMgr = (JobMgr)NamingMgr.getInstance().lookupManager("JobMgr");
	}

	/**
	 * Execute the given job.
	 * If the start of the job was successful, the method returns 1, otherwise it
	 * returns 2.
	 */
	public int execute ( PipelineDictionary dict ) throws PipeletExecutionException, SystemException {
		JobConfiguration jobConfiguration = (JobConfiguration)dict.get(IO_JOBCONFIGURATION_NAME);
		
		// check input parameter
		if (jobConfiguration == null) {
			throw new PipeletExecutionException("Mandatory input parameter '"+IO_JOBCONFIGURATION_NAME+"' not available in pipeline dictionary.");
		}
		
		boolean result = false;
		if (cfg_executeSynchronously) {
			result = jobMgr.executeJobSynchronous(jobConfiguration);
		} else {
			result = jobMgr.executeJob(jobConfiguration);
		}

		// Both modes report failure through the boolean. False is logged with the job name and
		// takes the error connector, whereas a missing input throws instead.
		if (!result) {
			Logger.log(LogScope.ERROR, "core", this, "core.Error", "Could not execute Job: " + LegacyUtils.safeGet(jobConfiguration.getName()));
	       	return PIPELET_ERROR;
		} 
		return PIPELET_NEXT;
	}
}
