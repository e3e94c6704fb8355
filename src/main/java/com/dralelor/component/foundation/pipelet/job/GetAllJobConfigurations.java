package com.dralelor.component.foundation.pipelet.job;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.job.JobConfiguration;
import com.dralelor.beehive.core.capi.job.JobConfigurationComparator;
import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Lists one domain's job configurations, filtered by status and name prefix, and returns them
 * sorted as an iterator.
 */
public class GetAllJobConfigurations extends Pipelet {

	/**
	 * The job state the returned job configurations must have ("None" accepts any state).
	 */
	public static final String CN_DEFAULT_JOB_STATE = "DefaultJobState";
	
	/**
	 * The default domain name - needed to load the job configurations from if no domain
	 * is given in the pipeline dictionary.
	 */
	public static final String CN_DEFAULT_DOMAIN_NAME = "DefaultDomainName";
	
	/**
	 * The name of the configuration value denoting the default job name prefix.
	 */
	public static final String CN_DEFAULT_JOB_NAME_PREFIX = "DefaultJobNamePrefix";
	
	/**
	 * The output of the pipelet. Name of the dictionary entry that holds the iterator over the matching job configurations.
	 */
	public static final String DN_JOB_CONFIGURATIONS_ITERATOR = "JobConfigurations";

	/**
	 * The dictionary entry name used for the job domain.
	 */	
	public static final String DN_DOMAIN = "Domain";
	
	/**
	 * The dictionary entry name used to override the configured job name prefix.
	 */	
	public static final String DN_JOB_NAME_PREFIX = "JobNamePrefix";
	
	/**
	 * The default domain name.
	 */
	private String cfg_defaultDomainName;

	/**
	 * The default job state.
	 */	
	private String cfg_defaultJobState;

	/**
	 * The default job name prefix - all job configurations with that name prefix
	 * are loaded.
	 */		
	private String cfg_defaultJobNamePrefix;
	
	/**
	 * Provides access to the job framework.
	 */
	private JobMgr jobMgr = null;
	
	/**
	 * Provides access to the domain manager.
	 */
	private DomainMgr domainMgr = null;
	
	
	/**
	 * Initialize the pipelet. If the pipelet cannot be properly initialized,
	 * it must throw an PipelineInitializationException.
	 * 
	 * @throws PipelineInitializationException if the pipelet can't be configured
	 */
	public void init ( ) throws PipelineInitializationException, SystemException {

		// DefaultJobState is the only mandatory setting. Domain name and prefix may be absent.
		cfg_defaultJobState = (String)getConfiguration().get(CN_DEFAULT_JOB_STATE);
		if (null == cfg_defaultJobState) 
			throw new PipelineInitializationException("Mandatory attribute '"+CN_DEFAULT_JOB_STATE+"' not found in pipelet configuration.");
		
		cfg_defaultDomainName = (String)getConfiguration().get(CN_DEFAULT_DOMAIN_NAME);
		
		cfg_defaultJobNamePrefix  = (String)getConfiguration().get(CN_DEFAULT_JOB_NAME_PREFIX);
		
		jobMgr = (JobMgr)NamingMgr.getInstance().lookupManager("JobMgr");
		domainMgr = (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
	}


	/**
	 * Collect all JobConfigurations that match the given job name prefix and have the configured JobState.
	 * The sorted job configurations are provided as iterator in the dictionary entry DN_JOB_CONFIGURATIONS_ITERATOR.
	 */
	public int execute ( PipelineDictionary dict ) throws PipeletExecutionException, SystemException {

		String jobNamePrefix = (String)dict.get(DN_JOB_NAME_PREFIX);
		Domain domain = (Domain)dict.get(DN_DOMAIN);		
		
		// The configured domain is used only when the dictionary has none. If neither yields a
		// domain, the error connector is taken.
		if (domain == null && cfg_defaultDomainName != null) {
			domain = domainMgr.getDomainByName(cfg_defaultDomainName);
		}
		if (domain == null) {
			Logger.log(LogScope.ERROR, "core", this, "core.Error", "Could not resolve domain to determine job configurations for.");
	       	return PIPELET_ERROR;
		}
		
		// A dictionary prefix, even an empty one, replaces the configured prefix. A null, empty or
		// blank prefix then matches every name.
		jobNamePrefix = jobNamePrefix == null ? cfg_defaultJobNamePrefix : jobNamePrefix;			
		// Only "Waiting" maps to status 0, and every other state name maps to 1: "Running" gives
		// 1, and so does a misspelled "waiting". "None" skips the status test below, so its mapped
		// value is never used.
		int jobState = cfg_defaultJobState.equals("Waiting") 
			? 0 
			: 1;
		
		ArrayList jobList = new ArrayList();
		Iterator jobs = jobMgr.createJobConfigurationIterator(domain);
		while (jobs.hasNext()) {
			JobConfiguration job = (JobConfiguration)jobs.next();
			// The blank test trims the prefix but startsWith does not, and the match is
			// case-sensitive. So " Imp" matches only names that begin with that space.
			if ((cfg_defaultJobState.equals("None") 
				|| job.getStatus() == jobState) 
				&& (jobNamePrefix == null || jobNamePrefix.trim().length() <= 0 || LegacyUtils.safeGet(job.getName()).startsWith(jobNamePrefix))) {
				jobList.add(job);
			} 
		}
		
		// The sort order comes from JobConfigurationComparator. With no matches an empty iterator
		// is still stored and next is returned.
		Collections.sort(jobList, new JobConfigurationComparator());
		
		dict.put(DN_JOB_CONFIGURATIONS_ITERATOR, jobList.iterator());
		
		return PIPELET_NEXT;
	}
}
