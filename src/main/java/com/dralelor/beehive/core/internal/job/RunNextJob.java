package com.dralelor.beehive.core.internal.job;

import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.job.JobConfiguration;
import com.dralelor.beehive.core.capi.job.JobConstants;
import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.environment.ThreadUtils;
import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;
import com.dralelor.core.logging.Format;
import com.dralelor.kernel.logging.KernelLogger;

import java.util.Collection;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * One polling pass: starts due schedules, then retries failed job configurations whose retry
 * interval has passed.
 */
public class RunNextJob extends ORMRunnable
{

    private static final Logger jobLogger = KernelLogger.getJobLog(RunNextJob.class);

    private final JobMgr jobMgr = (JobMgr) NamingMgr.getInstance().lookupManager("JobMgr");

    private final SchedulePOFactory scheduleFactory = (SchedulePOFactory) NamingMgr.getInstance()
            .lookupFactory(SchedulePO.class);

    private final JobConfigurationPOFactory jobFactory = (JobConfigurationPOFactory) NamingMgr
            .getInstance().lookupFactory(JobConfigurationPO.class);

    private final InstanceType instanceType = ServerEnvironment.getInstance().getInstanceType();

    /**
     * The polling interval is configured in seconds and is read once, when this object is built;
     * 30 seconds gives 30000 ms.
     */
    private final long jobPollingIntervalMillis = jobMgr.getJobPollingInterval() * 1000;

    // Enabled schedules that have a job condition, a pipeline and a start node.
    private static final String GET_JOBS_READY_TO_RUN_STMT = "(JOBCONDITIONTEXT IS NOT NULL) AND "
            + "(PIPELINENAME IS NOT NULL) AND (STARTNODENAME IS NOT NULL) AND ENABLEDFLAG=1";

    /**
     * Selects configurations flagged for retry whose status is not 1 and whose error code is
     * neither 5 nor 2. Code 5 is the one this class writes once retries are exhausted.
     */
    private static final String GET_JOBS_READY_TO_RETRY_STMT = "((STATUS IS NULL) OR (STATUS <> "
            + "1)) AND ((ERRORCODE IS NULL) OR (ERRORCODE <> "
            + "5))"
            + " AND ((ERRORCODE IS NULL) OR (ERRORCODE <> "
            + "2"
            + ")) AND RETRYFLAG=1";

    /**
     * Look for the next scheduled job for this instance.
     * @throws Exception
     */
    private boolean runNextScheduledJob() throws Exception
    {
        // When the environment is not ready nothing is started; false signals that no schedules
        // were processed.
        if (!ServerEnvironment.getInstance().isReady())
        {
            jobLogger.info(Format.format(
                    "Server Environment [{}] not ready to run jobs. ThreadId: {}",
                    ServerEnvironment.getInstance().getServerName(), ThreadUtils
                            .createThreadID()));
            return false;
        }

        Collection<SchedulePO> results =
                scheduleFactory.getObjectsBySQLWhere(GET_JOBS_READY_TO_RUN_STMT);
        if (results.isEmpty())
        {
            ScheduleLogger.log(this, "ISH-CORE-2921");
            return false;
        }

        for (Schedule schedule : results)
        {
            // Sandbox instances only run system jobs; every other schedule is skipped and logged.
            if (this.instanceType == InstanceType.SANDBOX && !schedule.isSystemJob())
            {
                ScheduleLogger.log(this, schedule, "ISH-CORE-2922");
                continue;
            }

            // Each schedule is tried on its own, so one failing schedule does not stop the rest of
            // the loop.
            try
            {
                if (NewJobExecutor.isPreconditionSatisfied(schedule))
                {
                    this.jobMgr.executeSchedule(schedule, false);
                }
            }
            catch (Exception e)
            {
                jobLogger.error(Format.format(
                        "Got Exception running next scheduled job."
                                + "ThreadId: {}", ThreadUtils.createThreadID()), e);
            }
        }
        return true;
    }

    /**
     * Look for jobs to retry for this instance and retry those whose
     * retry interval is reached.
     * @throws Exception
     */
    private boolean runNextRetryJob() throws Exception
    {
        if (!ServerEnvironment.getInstance().isReady())
        {
            jobLogger.info(Format.format(
                    "Server Environment [{}] not ready to run jobs. ThreadId: {}",
                    ServerEnvironment.getInstance().getServerName(), ThreadUtils
                            .createThreadID()));
            return false;
        }
        Collection<JobConfigurationPO> results =
                jobFactory.getObjectsBySQLWhere(GET_JOBS_READY_TO_RETRY_STMT);
        if (results.isEmpty())
        {
            return false;
        }

        for (JobConfiguration job : results)
        {
            ((JobConfigurationPO) job).refresh();
            // Set only after the lock succeeds, so the finally block never unlocks a lock this
            // pass did not take.
            boolean freeJob = false;

            Schedule schedule = job.getSchedule();
            if (schedule == null)
            {
                continue;
            }

            /*
             * Check if retry interval is reached only on retry jobs.
             */
            if (!isRetryTimeReached(job))
            {
                continue;
            }

            // lock, checkRetryCount and unlock run inside one try, so an exception still releases
            // the lock.
            try
            {

                long time = System.currentTimeMillis();
                TimeEvent timerEvent = new TimeEvent(time, jobPollingIntervalMillis);

                /*
                 * Skip if the schedule is enabled and runs by its own time condition now.
                 */
                if (schedule.isEnabled()
                        && NewJobExecutor.jobTimeConditionIsSatisfied(schedule, timerEvent))
                {
                    // The regular schedule run covers this job, so an extra retry would make it
                    // run twice.
                    continue;
                }

                /*
                 * Skip if the schedule has run recently.
                 */
                if (NewJobExecutor.scheduleHasRunRecently(schedule, timerEvent.getTime(), null))
                {
                    continue;
                }

                /*
                 * Lock the job configuration first. If the lock fails, move on
                 * to the next configuration.
                 */
                if (JobUtils.lock(job))
                {
                    freeJob = true;
                    // The retry counter is raised before execution, so a retry that fails on start
                    // still uses up an attempt.
                    if (checkRetryCount(job))
                    {
                        jobLogger.info(Format.format(
                                "Job [{}] Making Retry Attempt. ThreadId: {}",
                                LegacyUtils.safeGet(job.getName()), ThreadUtils
                                        .createThreadID()));
                        /*
                         * Retry job immediately.
                         */
                        ((JobMgrImpl) this.jobMgr).executeJobRetryImmediate(job);
                    }
                }

            }
            catch (Exception e)
            {
                jobLogger.error(Format.format(
                        "Got Exception running next scheduled job. ThreadId: {}",
                        ThreadUtils.createThreadID()), e);
            }
            finally
            {
                if (freeJob)
                {
                    JobUtils.unlock(job);
                }
            }

        }

        return true;
    }

    /**
     * Check the retry count for the job. If the error code of the job
     * does not call for a retry, the retry state is broken and the retry
     * flag is reset. It returns true if the job can be retried, if no
     * more retry is possible it returns false.
     * @param job the job to check the retry count for.
     * @return true, if the count allows a retry or false, if no
     * more retries are available or no need to retry for other
     * reason.
     */
    private boolean checkRetryCount(JobConfiguration job)
    {

        ((JobConfigurationPO) job).refresh();
        // The configuration was refreshed first, so these values reflect the current database
        // state after the lock.
        int retryCounter = job.getRetryAttempts();
        int maxAllowedRetries = job.getMaxRetries();
        /*
         * Error codes 0 and 2 do not call for a retry, stop retrying.
         */
        if (job.getErrorCode() == JobConstants.ERROR_CODE_NONE
                || job.getErrorCode() == JobConstants.ERROR_CODE_HANG)
        {
            jobLogger.warn(Format.format(
                    "Retry state broken. " + "Reset retry flag for job {}", job.getName()));
            JobUtils.beginTransaction();
            job.setRetry(false);
            JobUtils.commitTransaction();
            return false;
        }
        // With maxRetries 3, attempts 0, 1 and 2 lead to a retry; at 3 the retry state is reset.
        if (retryCounter < maxAllowedRetries)
        {
            JobUtils.beginTransaction();
            // Resetting the error code to 0 and the last execution time to now restarts the retry
            // interval from this attempt.
            retryCounter++;
            job.setRetryAttempts(retryCounter);
            // Reset error-code / job message and last execution time
            ((JobConfigurationPO) job).setErrorCode(JobConstants.ERROR_CODE_NONE);
            ((JobConfigurationPO) job).setErrorText(null);
            ((JobConfigurationPO) job).setLastExecutionTime(new Date());
            JobUtils.commitTransaction();
            return true;
        }
        /*
         * Cleanup Retry
         */
        JobUtils.beginTransaction();
        // The counter goes back to 0, and error code 5 keeps the configuration out of the retry
        // query.
        job.setRetry(false);
        job.setRetryAttempts(0);
        ((JobConfigurationPO) job).setErrorCode(JobConstants.ERROR_CODE_RETRIES_EXHAUSTED);
        ((JobConfigurationPO) job).setErrorText("All retry attempts have been exhausted.");
        JobUtils.commitTransaction();
        jobLogger.info(Format.format(
                "Job [{}] All retry attempts have been exhausted. ThreadId: {}",
                LegacyUtils.safeGet(job.getName()), ThreadUtils.createThreadID()));
        return false;
    }

    /**
     * Checks if the time interval is reached to execute the retry now.
     * Returns true if the retry interval since the last execution is reached,
     * allowing half a polling interval in advance, otherwise it returns false.
     * @param job the jobConfiguration used retrieve retry task information.
     * @return true if the interval is reached, otherwise false.
     */
    private boolean isRetryTimeReached(JobConfiguration job)
    {
        // Retry interval of the job task in minutes.
        int retryIntervalMinutes = job.getRetryInterval();

        /*
         * Last execution time of the job task.
         */
        long lastExecutionTime = job.getLastExecutionTime().getTime();

        // Half the polling interval in milliseconds.
        long timeGranularity = (this.jobMgr.getJobPollingInterval() * 1000) / 2;
        // The minute value is multiplied as an int, so intervals above about 35791 minutes
        // overflow before being widened to long.
        long nextValidRetryTimeMs = lastExecutionTime + (retryIntervalMinutes * 60 * 1000);
        // Start of the time window in which the retry is allowed.
        nextValidRetryTimeMs -= timeGranularity;
        if (nextValidRetryTimeMs > System.currentTimeMillis())
        {
            return false;
        }
        return true;
    }

    public void ormRun()
    {
        // If scheduling is disabled, neither scheduled jobs nor retries are started.
        if (!this.jobMgr.isScheduling())
        {
            jobLogger.info(Format.format(
                    "Skipping job scheduling since it is disabled. ThreadId: {}",
                    ThreadUtils.createThreadID()));
            return;
        }

        try
        {
            // Scheduled jobs run before retries; the retry pass then skips schedules whose time
            // condition is met now or that ran recently.
            this.runNextScheduledJob();
            this.runNextRetryJob();
        }
        catch (Throwable e)
        {
            jobLogger.error(
                    Format.format("Got Exception running next scheduled job. ThreadId: {}",
                            ThreadUtils.createThreadID()), e);
        }
    }
}
