package com.dralelor.beehive.core.internal.job;

import com.dralelor.beehive.core.capi.job.JobConfiguration;
import com.dralelor.beehive.core.capi.job.JobConstants;
import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.RequestMgr;
import com.dralelor.beehive.core.internal.environment.ThreadUtils;
import com.dralelor.beehive.core.internal.request.RequestMgrImpl;
import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;
import com.dralelor.core.logging.Format;
import com.dralelor.kernel.logging.KernelLogger;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class HungJobDetector extends ORMRunnable {


	private static final Logger jobLogger = KernelLogger.getJobLog(HungJobDetector.class);
	/**
	 * Picks running jobs (STATUS=1) with hang detection on, skipping error codes 5 and 2; code 2
	 * is what updateJobConfig writes, so a job flagged hung is not picked again.
	 */
	private static final String GET_RUNNING_JOBS_WITH_HANG_DETECTION_STMT =
		"(HANGDETECTIONENABLEDFLAG=1) AND " +
		"((ERRORCODE IS NULL) OR (ERRORCODE <> 5)) AND " +
		"((ERRORCODE IS NULL) OR (ERRORCODE <> 2)) AND " +
		"STATUS=1";
	/**
	 * Static but assigned in every constructor, so the last constructed detector sets the manager
	 * for all instances.
	 */
	private static JobMgr jobMgr;

	public HungJobDetector() {
		jobMgr = (JobMgr) NamingMgr.getInstance().lookupManager("JobMgr");
	}


	@Override
	public void ormRun() {

		// When scheduling is disabled the database is not queried at all.
		if( jobMgr.isSchedulingHungJobDetection() ) {
			Collection<JobConfigurationPO> jobs = getRunningJobs();
			if( jobs.size() > 0 ) {
				RequestMgr requestMgr = RequestMgrImpl.getInstance();
				Iterator<JobConfigurationPO> instances = jobs.iterator();
				while( instances.hasNext() ) {
					JobConfigurationPO job = instances.next(); 
					// Each job is handled on its own; a failure on one is logged and the loop
					// continues with the next.
					if( jobHasRunTooLong( job ) ) {
						jobLogger.info( Format.format( " Hung job detection. Job [{}] is hung. Action [I will process it]", new Object[]{ JobUtils.getJobConfigurationId( job ) } ));
						
						try {   
							// A job request is created so the update and notification run with a
							// request context; the finally block removes it even if a step throws.
							requestMgr.createJobRequest( job.getUUID(), jobMgr.getJobDomainID(job));
							// Guards against marking and notifying a job that is already flagged
							// hung.
							if( job.getErrorCode() != JobConstants.ERROR_CODE_HANG )
							{
								updateJobConfig( job );
								sendNotifications(job);
							}
						} 
						catch( Exception e ) {
							com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, JobUtils.JOB_LOG_CATEGORY, this, "ISH-CORE-2716", e);
						}
						finally {
							requestMgr.removeRequest();
						}
					}
					else {
						jobLogger.info( Format.format( "Hung job detection. Job [{}] does not appear to hang. Action [skip it]", new Object[]{ JobUtils.getJobConfigurationId( job ) } ));
					}
				}
			}
			else {
				jobLogger.debug( "Hung job detection will not run. Reason [there are no jobs]" );
			}
		}
		else {
			jobLogger.info( Format.format( "Skipping scheduling hung job detection since it is disabled.  ThreadId: {}", new Object[]{ ThreadUtils.createThreadID() } ));
		}
	}


	/**
	 * Gets all running job configurations with hang detection enabled that are not marked disabled or hung
	 * @return a list of JobConfiguraton objects
	 */
	public Collection<JobConfigurationPO> getRunningJobs() {
		   
		JobConfigurationPOFactory factory =
			( JobConfigurationPOFactory ) NamingMgr.getInstance().lookupFactory( JobConfigurationPO.class );
		Collection<JobConfigurationPO> results = factory.getObjectsBySQLWhere( GET_RUNNING_JOBS_WITH_HANG_DETECTION_STMT );
		
		return results;

	}
	

	/**
	 * Updates job status in database as being hung
	 * @param job The job to update
	 * 
	 */
	public void updateJobConfig( JobConfigurationPO job ) {

		// The duration is measured before the transaction so the stored value matches the text.
		Integer duration = calculateJobDurationSeconds( job );
		// Mark the job as hung and record its run time
		JobUtils.beginTransaction();
		job.setErrorCode( JobConstants.ERROR_CODE_HANG );
		// The limit is stored in minutes, so it is multiplied by 60; for example a limit of 5
		// reads as 300 seconds.
		String durationText = new String("(" + " Run time:" + duration + " seconds, Max run time:" + (job.getMaxExecutionTime()*60) + " seconds)");
		job.setErrorText("Job has exceeded it's configured maximum run time. " + durationText);
		// Clearing the retry flag keeps a hung job from being retried.
		job.setRetry( false );
		job.setLastExecutionDuration( duration );
		JobUtils.commitTransaction();
		
		jobLogger.info( 
			Format.format( 
				"Job [{}] has exceeded it's configured maximum execution time. Duration: {}  ThreadId: {}", 
				new Object[]{ JobUtils.getJobConfigurationId( job ),
				durationText.toString(), ThreadUtils.createThreadID() } ));

	}


	/**
	 * Has job run longer than its maximum execution time
	 * @param job The job to calculate run time
	 * @return a boolean indicating whether job has exceeded its maximum execution time
	 * 
	 */
	public boolean jobHasRunTooLong( JobConfigurationPO job ) {
		
		// Minutes to seconds, so a limit of 0 flags any job with a start time more than one second
		// old.
		int maxExecutionTimeSeconds = job.getMaxExecutionTime() * 60;      
		int durationSeconds = calculateJobDurationSeconds( job );    

		// Strictly greater than, so a job at exactly the limit is not yet hung.
		if( durationSeconds > maxExecutionTimeSeconds ) {
			return true;
		}
		else {
			return false;
		}
	}
		

	/**
	 * Calculates the presumed running time in seconds of the job
	 * @param job The job itself
	 * @return the calculated number of seconds between now and when job started
	 * 
	 */
	public int calculateJobDurationSeconds( JobConfigurationPO job ) {
		
		 Date date = job.getLastExecutionTime();
		 long startTime = 0;
		 // A missing start time yields a duration of 0, which never exceeds a non-negative limit.
		 if( date != null ) {
		 	startTime = date.getTime();
		 }
		 int durationSeconds;
		 
		 if( startTime == 0 ) {
		 	durationSeconds = 0;      
		 }
		 else {
		 	// Whole seconds, truncated; the cast to int overflows only after about 68 years.
		 	durationSeconds = (int) ((System.currentTimeMillis()-startTime)/1000);
		 }
		 return durationSeconds;

	 }


	 /**
	  * Sends the hung job status notification if the job has a schedule
	  * @param job see JobConfiguration object
	  * 
	  */
	public void sendNotifications(JobConfiguration job) {

		// Only scheduled jobs send a hang notification.
		if (job.getSchedule() == null) {
			return;
		}
		((JobMgrImpl) jobMgr).sendStatusNotification(null, job, JobStatus.HANG, null);

	}
		 
}
