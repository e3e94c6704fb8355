package com.dralelor.component.foundation.pipelet.job;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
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
 * Creates a JobConfiguration of the configured job type in the dictionary or configured domain,
 * and puts it under "JobConfiguration".
 */
public class CreateJobConfiguration extends Pipelet {
	/**
	 * The domain to create the JobConfiguration in. If absent, the
	 * configured domain is used.
	 */
	public static final String IO_DOMAIN_NAME = "Domain";

	/**
	 * The output Job Configuration.
	 */
	public static final String IO_JOBCONFIGURATION_NAME = "JobConfiguration";

	/**
	 * The name of the domain to create the job configuration in if no
	 * domain is given in the pipeline dictionary.
	 */
	private String cfg_domainName;
	
	/**
	 * The name of the configuration value denoting the JobType of the
	 * created JobConfiguration.
	 */
	public static final String CN_JOB_TYPE = "JobType";

	/**
	 * The initial job type for the new JobConfiguration.
	 */
	private int jobType = 1;

	/**
	 * Initialize the pipelet. If the pipelet cannot be properly initialized,
	 * it must throw an PipelineInitializationException.
	 * 
	 * @throws PipelineInitializationException if the pipelet can't be configured
	 */
	public void init ( ) throws PipelineInitializationException, SystemException {
		// JobType is read once at init. If it is absent the field keeps 1. Non-numeric text throws
		// NumberFormatException out of init, not a PipelineInitializationException.
		String cfg_jobType = (String)getConfiguration().get(CN_JOB_TYPE);
		if (cfg_jobType != null) {
			jobType = Integer.valueOf(cfg_jobType).intValue();
		}
		// A missing DomainName stores null. That null is passed to getDomainByName whenever the
		// dictionary has no Domain.
		cfg_domainName 	= (String)getConfiguration().get("DomainName");
	}


	/**
	 * Create a JobConfiguration. The jobconfiguration is created in the domain
	 * specified as input parameter. If no domain is provided, the
	 * configured domain is used.
	 * If the job configuration was created, return 1 otherwise return 2.
	 */
	public int execute ( PipelineDictionary dict )
		throws PipeletExecutionException, SystemException {
		
		// A Domain in the dictionary always wins over the configured DomainName.
		Domain domain 			= (Domain)dict.get(IO_DOMAIN_NAME);

		// create the new job configuration
		// if the domain is not specified read it from the configuration
		if (domain == null) {
			DomainMgr domainMgr = (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
			domain = domainMgr.getDomainByName(cfg_domainName);
			if (domain == null) {
				Logger.log(LogScope.ERROR, "core", this, "core.Error", "Couldn't get a Domain from config parameter.");
		       	return PIPELET_ERROR;
			} 
		}

		JobMgr jobMgr = (JobMgr)NamingMgr.getInstance().lookupManager("JobMgr");
		// The result is stored as returned. The error connector is taken only when no domain
		// resolves.
		JobConfiguration jobConfig = jobMgr.createJobConfiguration(domain, jobType);

		dict.put(IO_JOBCONFIGURATION_NAME, jobConfig);

		return PIPELET_NEXT;
	}
}
