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
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * Looks up a JobConfiguration by UUID or by domain and job name.
 */
public class GetJobConfiguration extends Pipelet {
	
	/**
	 * The domain of the job configuration to find.
	 */
	public static final String IO_JOBDOMAIN_NAME = "JobDomain";
	
	/**
	 * The domain name of the job configuration to find,
	 * This is only needed if IO_JOBDOMAIN_NAME is absent.
	 */
	public static final String IO_JOBDOMAINNAME_NAME = "JobDomainName";
	
	/**
	 * The name of the job to find.
	 */
	public static final String IO_JOBNAME_NAME = "JobName";
	
	/**
	 * The uuid of the job to find.
	 */
	public static final String IO_JOBUUID_NAME = "JobUUID";
	
	/**
	 * The job configuration.
	 */
	public static final String IO_JOBCONFIGURATION_NAME = "JobConfiguration";
	
	/**
	 * The default job domain name to search if it's not available in the dictionary.
	 */
	private String cfg_defaultJobDomainName;
	
	/**
	 * The default job name to search if it's not available in the dictionary.
	 */
	private String cfg_defaultJobName;
	
	/**
	 * Provides access to the domain objects.
	 */
	private DomainMgr domainMgr = null;
	
	/**
	 * Provides access to the job objects.
	 */
	private JobMgr jobMgr = null;
	
	/**
	 * Initialize the pipelet by reading the configuration and looking up the managers.
	 */
	public void init ( ) throws SystemException {
		// Both defaults are optional. A missing one only matters when the dictionary lacks the
		// matching input.
		cfg_defaultJobDomainName = (String)getConfiguration().get("DefaultJobDomainName");
		cfg_defaultJobName 	= (String)getConfiguration().get("DefaultJobName");
		
		domainMgr = (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
		jobMgr = (JobMgr)NamingMgr.getInstance().lookupManager("JobMgr");
	}

	/**
	 * Get the JobConfiguration instance. If a job UUID is given, the job is
	 * looked up by UUID. Otherwise the latest job configuration with the given
	 * (or configured) name in the given (or configured) domain is looked up.
	 * If the job is found, it's returned as JobConfiguration and 1 is returned,
	 * otherwise 2 is returned.
	 */
	public int execute ( PipelineDictionary dict ) throws SystemException {
		Domain jobDomain = (Domain)dict.get(IO_JOBDOMAIN_NAME);
		String jobDomainName = (String)dict.get(IO_JOBDOMAINNAME_NAME);
		String jobName = (String)dict.get(IO_JOBNAME_NAME);
		String jobUUID = (String)dict.get(IO_JOBUUID_NAME);
		// A UUID wins outright: domain and name inputs are ignored on this path. A UUID that finds
		// nothing takes the error connector without logging.
		if (jobUUID != null) {
			// Lookup job directly by UUID
			JobConfiguration jobConfiguration = this.jobMgr.getJobConfigurationByUUID(jobUUID);
			if (jobConfiguration == null) {
				return PIPELET_ERROR;
			}
			dict.put(IO_JOBCONFIGURATION_NAME, jobConfiguration);
			return PIPELET_NEXT;
		} else {
			// setup job domain
			if (jobDomain == null) {
				// Domain order is JobDomain, then JobDomainName, then DefaultJobDomainName. A
				// dictionary name that resolves to nothing does not fall back to the configured
				// name.
				if (jobDomainName != null) {
					jobDomain = this.domainMgr.getDomainByName(jobDomainName);
				} else {
					jobDomain = this.domainMgr.getDomainByName(cfg_defaultJobDomainName);
				}
				if (jobDomain == null) {
					Logger.log(LogScope.ERROR, "core", this, "core.Error", "Couldn't get a Domain from pipeline dictionary and config parameter.");
			       	return PIPELET_ERROR;
				}
			}
			// setup job name
			if (jobName == null) {
				// The job name likewise comes from the dictionary first, and DefaultJobName is
				// used only when JobName is absent.
				jobName = cfg_defaultJobName;
				if (jobName == null) {
					Logger.log(LogScope.ERROR, "core", this, "core.Error", "Couldn't get a JobName from pipeline dictionary and config parameter.");
			       	return PIPELET_ERROR;
				}
			}
			JobConfiguration jobConfiguration = this.jobMgr.getLatestJobConfigurationByName(jobDomain, jobName);
			// Not finding the job is not logged, unlike a missing domain or name, so the error
			// connector alone signals it.
			if (jobConfiguration == null) {
				return PIPELET_ERROR;
			}
			dict.put(IO_JOBCONFIGURATION_NAME, jobConfiguration);
			return PIPELET_NEXT;
		}
	}
}
