/*
 * Runs scheduled and one-off jobs: it turns a schedule into a stored job configuration, takes
 * locks, and executes the configured pipeline through the pipeline processor. runSchedule checks
 * that the server is ready and the schedule is free, stores a configuration, validates the
 * pipeline and start node, and then dispatches by execution scope to per-site, organization or
 * system runs. Scheduled runs and retries pass through runJobWithResourcesLock, which locks the
 * schedule's resources before calling the private runJob; the public runJob calls the private
 * runJob directly. The private runJob registers the job in the shared RunningJobs and calls
 * executeJobPipeline, whose JobResult stores status, error text, retry mode and duration in its
 * own transaction and sends notifications. Locks are taken before the work and released in finally
 * blocks, and cleanup then reports, and optionally releases, any lock the current thread still
 * holds.
 */
package com.dralelor.beehive.core.internal.job;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainConstants;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.job.JobConfiguration;
import com.dralelor.beehive.core.capi.job.JobConstants;
import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.job.JobTimeCondition;
import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.lockmanager.LockException;
import com.dralelor.beehive.core.capi.lockmanager.LockResult;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.PipelineExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineProcessor;
import com.dralelor.beehive.core.capi.pipeline.PipelineResult;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.RequestMgr;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.timezone.TimeZoneHelper;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.environment.ThreadUtils;
import com.dralelor.beehive.core.internal.lockmanager.LockMgrImpl;
import com.dralelor.beehive.core.internal.lockmanager.dao.Lock;
import com.dralelor.beehive.core.internal.pipeline.Pipeline;
import com.dralelor.beehive.core.internal.pipeline.PipelineProcessorImpl;
import com.dralelor.beehive.core.internal.pipeline.StartNode;
import com.dralelor.beehive.core.internal.request.RequestMgrImpl;
import com.dralelor.beehive.core.internal.resource.Resource;
import com.dralelor.beehive.core.internal.resource.Resources;
import com.dralelor.component.organization.capi.Organization;
import com.dralelor.core.logging.Format;
import com.dralelor.kernel.logging.KernelLogger;
import com.dralelor.kernel.quota.QuotaExceededException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class NewJobExecutor {
    /**
     * Logger for the job category; progress and failure messages go here, while coded entries go
     * to the beehive Logger.
     */
    private static final Logger jobLogger = KernelLogger.getJobLog(NewJobExecutor.class);
    /**
     * Parameter key under which executeJobPipeline passes the name of the configuration's domain,
     * the same value it passes as UnitName.
     */
    public static final String DN_REGISTRATION_DOMAIN = "RegistrationDomain";

    /**
     * Milliseconds spent in lockSchedule. The time is added in its finally block whether or not
     * the lock was obtained, and nothing in this class resets it.
     */
    private long totalSchedulingTime = 0;
    /**
     * Shared registry of running jobs; only the private runJob uses it, adding an entry before the
     * pipeline runs and removing it in finally.
     */
    private final RunningJobs runningJobs;

    /**
     * When true, the public runJob checks, locks and unlocks the job configuration itself and
     * skips configurations already FINISHED; when false, it runs without these steps. Defaults to
     * false.
     */
    private boolean isLockJobConfiguration = false;

    /**
     * The registry is kept as given and is used only by the private runJob.
     */
    public NewJobExecutor(RunningJobs runningJobs) {
        this.runningJobs = runningJobs;
    }

    /**
     * Sets the isLockJobConfiguration flag.
     *
     * @param lock The value to set.
     */
    public void setLockJobConfiguration(boolean lock) {
        this.isLockJobConfiguration = lock;
    }

    /**
     * Read-only view of the accumulated schedule lock time; see totalSchedulingTime.
     */
    public long getTotalSchedulingTime() {
        return totalSchedulingTime;
    }

    /**
     * Chooses where executeJobPipeline looks up the pipeline. If the run targets the system
     * domain, or the configuration's domain is a system domain, the lookup uses the system domain;
     * otherwise it uses the site of the organization that owns the configuration's domain.
     */
    private Domain getPipelineSearchDomain(Domain jobDomain, boolean isSystemJob) {
        Domain pipelineSearchDomain;

        if (isSystemJob || jobDomain.isSystemDomain()) {
            pipelineSearchDomain = getDomainMgr().getSystemDomain();
        } else {
            Organization org = jobDomain.getOrganization();
            pipelineSearchDomain = org.getOrganizationDomain().getSite();
        }
        return pipelineSearchDomain;
    }

    /**
     * Schedule-based counterpart used by isJobPipelineValid. System jobs with organization or
     * per-site scope search the organization's site, other system jobs search the system domain,
     * and non-system schedules search their organization's site. The result can differ from the
     * execution-time lookup, which goes by the configuration's domain and the run's site.
     */
    private Domain getPipelineSearchDomain(Schedule schedule) {
        Domain pipelineSearchDomain;

        if (schedule.isSystemJob()) {
            if (schedule.getExecutionScope() == JobConstants.SCHEDULE_EXECUTION_SCOPE_ORGANIZATION
                    || schedule.getExecutionScope() == JobConstants.SCHEDULE_EXECUTION_SCOPE_SITES) {
                Organization org = schedule.getDomain().getOrganization();
                pipelineSearchDomain = org.getOrganizationDomain().getSite();
            } else {
                pipelineSearchDomain = getDomainMgr().getSystemDomain();
            }
        } else {
            Organization org = schedule.getDomain().getOrganization();
            pipelineSearchDomain = org.getOrganizationDomain().getSite();
        }
        return pipelineSearchDomain;
    }

    /*
     * Execute the job pipeline
     *
     * @param schedule
     */
    private boolean executeJobPipeline(Schedule schedule, JobConfiguration aConfig, Domain site) {
        // Returns false only when an exception escapes the steps below. A pipeline that ends at a
        // stop node, with an interaction or with its own exception still returns true; that
        // outcome is visible only through the status persisted by JobResult.finish.
        RequestMgr requestMgr = RequestMgrImpl.getInstance();
        JobConfiguration config = aConfig;
        // Starts with status ERROR and no result. recordPipelineResult or recordException fills
        // it, and finish always reads it in the finally block.
        JobResult jr = new JobResult();
        String configLogStr = JobUtils.getJobConfigurationId(config);

        jobLogger.info(Format.format(
                "Started executing job pipeline. Schedule [{}]. Job configuration [{}]. Domain [{}]",
                new Object[] { JobUtils.getScheduleId(schedule), configLogStr, site.getDomainName() }));

        // From here on the log key also carries the site name; the first log line above uses the
        // key without it.
        configLogStr = configLogStr + ", " + site.getDomainName();

        // beginJobExecution commits the RUNNING status and the start time in its own transaction
        // before the request exists, so finish can measure from that start time. Whatever happens
        // in this block, the finally block persists the outcome through finish and only then
        // removes the request.
        try {

            // mark the job configuration as running (status, last execution date, etc)
            beginJobExecution(config, site);

            // create the job request
            Request request = requestMgr.createJobRequest(config.getUUID(),
                    getJobMgr().getJobDomainID(config));

            // The configuration must be a JobConfigurationPO; any other type fails the cast, and
            // the run is recorded as an exception. With no user or no session, the request runs
            // without a logged-in user.
            User user = ((JobConfigurationPO) config).getUser();

            if (user != null) {
                Session session = request.getSession();
                if (session != null) {
                    session.setUser(user);
                    session.setUserLoggedIn(true);
                }
            }

            // The request gets the site's default locale and the site's domain name, independent
            // of the user set above.
            request.setLocale(getLocaleMgr().getDefaultSiteLocale(site));
            request.putObject("DomainName", site.getDomainName());
            // execute pipeline
            String pipelineName = LegacyUtils.safeGet(config.getPipelineName());
            String startNodeName = LegacyUtils.safeGet(config.getStartNodeName());
            String pipelineLogStr = pipelineName + "-" + startNodeName;

            // add configuration as parameter
            HashMap<String, Object> params = new HashMap<String, Object>();
            // The configuration object is passed twice: under JobConfiguration and, below, as the
            // progress monitor.
            params.put("JobConfiguration", config);

            // add progress monitor to parameter map
            params.put("CurrentJobProgressMonitor", config);

            // add a reference to the parameter map
            if (schedule != null) {
                // Runs started without a schedule, such as the public runJob, get no
                // CurrentJobParameterMap entry.
                params.put("CurrentJobParameterMap", schedule.getParameterMap());
            }

            // UnitName comes from the configuration's domain, not from the site being run, so in a
            // per-site run it does not follow the site.
            String unitName = config.getDomain().getDomainName();
            params.put("UnitName", unitName);

            // provide registration domain as a parameter
            params.put(DN_REGISTRATION_DOMAIN, unitName);
            // Attributes are copied last, so an attribute whose name equals a key set above
            // replaces that entry. Attributes with null values are skipped and leave any earlier
            // entry in place.
            Iterator<String> names = config.createAttributeNamesIterator();
            String name;
            while (names.hasNext()) {
                name = names.next();
                if (config.getAttribute(name) != null) {
                    params.put(name, config.getAttribute(name));
                }
            }
            // The processor is looked up by name on each run; findAndExecutePipeline below
            // resolves the pipeline and start node again at execution time.
            PipelineProcessor pp = (PipelineProcessor) NamingMgr.getInstance().lookupManager(
                    "PipelineProcessor");

            // This fallback is used only for the log line; the login is not passed to the
            // pipeline.
            String login = config.getLogin() != null ? config.getLogin() : "system";

            jobLogger.info(Format.format(
                    "Job [{}] Execute pipeline. PipeLine: {}, ThreadId: {}, User: {}",
                    new Object[] { configLogStr, pipelineLogStr, ThreadUtils.createThreadID(),
                            login }));

            // Whether the site is the system domain decides the search domain, together with the
            // configuration's domain.
            Domain pipelineSearchDomain = getPipelineSearchDomain(config.getDomain(),
                    site.isSystemDomain());

            // A normal termination returns a PipelineResult; anything thrown out of this call goes
            // to the catch blocks instead of recordPipelineResult.
            PipelineResult result = pp.findAndExecutePipeline(site, pipelineSearchDomain,
                    pipelineName, startNodeName, params);

            // record result
            jr.recordPipelineResult(result, configLogStr, pipelineLogStr);

        } catch (Exception ex) {
            // Any exception from the steps above, including a failed cast or a failed request
            // creation, becomes status EXCEPTION; finish still runs before false is returned.
            jr.recordException(ex, configLogStr);
            return false;

        } catch (QuotaExceededException e) {
            // QuotaExceededException is caught after Exception, which the compiler allows only
            // when it is not an Exception subclass. It is converted with getAsException so
            // JobResult can store it.
            jr.recordException(e.getAsException(), configLogStr);
            return false;

        } finally {

            // finish job processing
            jr.finish(schedule, config, configLogStr);
            // remove the request
            requestMgr.removeRequest();

        }

        // Reached only when no exception was caught, whatever end state the pipeline reached.
        return true;
    }

    /**
     * Collects the outcome of one executeJobPipeline call and writes it back. The status starts as
     * ERROR and is replaced by recordPipelineResult or recordException. finish then persists
     * status, error text, retry mode and duration, logs the total time and sends the notification.
     * Each run creates a new instance.
     */
    private class JobResult {
        /**
         * Stays null when executeJobPipeline caught an exception, and is passed as null to
         * sendStatusNotification in that case.
         */
        PipelineResult result = null;
        JobStatus jobStatus = JobStatus.ERROR;
        /**
         * Detail that buildErrorText appends after the "Finished with" prefix; null adds nothing.
         */
        String errorTextMessage = null;
        /**
         * Exception passed to the notification: either the pipeline's exception with one
         * PipelineExecutionException layer removed, or the exception caught by executeJobPipeline.
         */
        Exception exception = null;

        /**
         * Maps the pipeline's end state to a status, checked in this order. A normal end gives
         * SUCCESS. An exception gives EXCEPTION. An interaction gives EXCEPTION with a fixed text.
         * A stop or any other state gives ERROR with the end node name.
         */
        public void recordPipelineResult(PipelineResult result, String configLogStr,
                String pipelineLogStr) {
            // remember the result
            this.result = result;

            // and analyze it and log
            if (result.hasFinishedWithEnd()) {

                jobLogger.info(Format.format(
                        "Job [{}] Done executing pipeline. PipeLine: {}, ThreadId: {}", new Object[] {
                                configLogStr, pipelineLogStr, ThreadUtils.createThreadID() }));

                jobStatus = JobStatus.SUCCESS;

            } else if (result.hasFinishedWithException()) {

                Exception e = result.getException();

                // Only one level is unwrapped. A PipelineExecutionException with a cause is
                // replaced by that cause, which is then logged and reported; without a cause, the
                // wrapper itself is kept.
                if (e instanceof PipelineExecutionException) {

                    Exception nestedException = (Exception) e.getCause();

                    if (nestedException != null) {
                        e = nestedException;
                    }
                }

                this.exception = e;

                jobLogger.warn(Format.format(
                        "Job [{}], Pipeline [{}] finished with exception! ThreadId: {}",
                        new Object[] { configLogStr, pipelineLogStr, ThreadUtils.createThreadID() }),
                        exception);
                jobStatus = JobStatus.EXCEPTION;
                // Example: a cause with the message timeout gives "Exception: timeout", which
                // buildErrorText later prefixes with "Finished with", the status text and a
                // period.
                errorTextMessage = "Exception: " + exception.getMessage();

            } else if (result.hasFinishedWithInteraction()) {

                jobLogger.warn(Format.format(
                        "Job [{}], Pipeline [{}] finished with interaction. ThreadID: {}",
                        new Object[] { configLogStr, pipelineLogStr, ThreadUtils.createThreadID() }));
                // An interaction counts as EXCEPTION for the status, although no exception object
                // is stored.
                jobStatus = JobStatus.EXCEPTION;
                errorTextMessage = "Finished with Interaction";
            } else if (result.hasFinishedWithStop()) {

                jobLogger.error(Format.format(
                        "Job [{}], Pipeline [{}] finished with stop. ThreadID: {}", new Object[] {
                                configLogStr, pipelineLogStr, ThreadUtils.createThreadID() }));
                jobStatus = JobStatus.ERROR;
                errorTextMessage = "End Node: " + result.getEndName();
            } else {

                // Any end state not matched above is treated as an error.
                jobLogger.error(Format.format(
                        "Job [{}], Pipeline [{}] finished with unknown state. ThreadID: {}",
                        new Object[] { configLogStr, pipelineLogStr, ThreadUtils.createThreadID() }));
                jobStatus = JobStatus.ERROR;
                errorTextMessage = "End Node: " + result.getEndName();
            }
        }

        /**
         * Used for exceptions thrown inside executeJobPipeline itself. Unlike
         * recordPipelineResult, it does not unwrap causes, and it leaves result null.
         */
        public void recordException(Exception e, String configLogStr) {
            jobLogger.warn(Format.format(
                    "Job [{}] had an exception while executing. ThreadId: {}.", new Object[] {
                            configLogStr, ThreadUtils.createThreadID() }), e);
            exception = e;
            jobStatus = JobStatus.EXCEPTION;
            errorTextMessage = "Exception: " + e.getMessage();
        }

        // finish job processing
        private void finish(Schedule schedule, JobConfiguration config, String configLogStr) {
            // Ends whatever transaction the pipeline left open before opening a new one for the
            // status update; a failure here is logged and the update still goes ahead.
            try {
                JobUtils.finishTransaction();
            } catch (Exception e) {
                com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, JobUtils.JOB_LOG_CATEGORY,
                        NewJobExecutor.this, "ISH-CORE-2920", configLogStr, ThreadUtils.createThreadID(), e);
            }

            // The update is tried twice. If the first commit fails, the transaction is rolled
            // back, the connection is closed, and the same update is repeated in a new
            // transaction. If that commit fails too, it is rolled back and the exception is
            // rethrown to the outer catch, which only logs it, so no exception leaves finish.
            try {
                JobUtils.beginTransaction();
                updateJobConfig(schedule, config, configLogStr);
                try {
                    JobUtils.commitTransaction();
                } catch (Exception e) {
                    com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, JobUtils.JOB_LOG_CATEGORY,
                            NewJobExecutor.this, "ISH-CORE-2920", configLogStr, ThreadUtils.createThreadID(), e);
                    safeRollbackTransaction(configLogStr);

                    safeCloseCurrentConnection(configLogStr);
                    // retry the update on a new connection; if this
                    // fails too, the error is logged and rethrown
                    JobUtils.beginTransaction();
                    updateJobConfig(schedule, config, configLogStr);
                    try {
                        JobUtils.commitTransaction();
                    } catch (Exception ex) {
                        com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR,
                                JobUtils.JOB_LOG_CATEGORY, NewJobExecutor.this, "ISH-CORE-2920",
                                configLogStr, ThreadUtils.createThreadID(), ex);
                        safeRollbackTransaction(configLogStr);
                        throw ex;
                    }
                }

            } catch (Exception e) {
                // the job config could not be saved
                com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, JobUtils.JOB_LOG_CATEGORY,
                        NewJobExecutor.this, "ISH-CORE-2920", configLogStr, ThreadUtils.createThreadID(), e);
            }

            // Measured from the last execution time set by beginJobExecution, so the figure covers
            // the whole run, including the status update above.
            jobLogger
                    .info(Format.format(
                            "Job [{}] total execution time {} ms.",
                            new Object[] {
                                    configLogStr,
                                    Long.valueOf(System.currentTimeMillis()
                                            - config.getLastExecutionTime().getTime()) }));

            // A notification is sent only for scheduled runs with notifications enabled, carrying
            // the stored result, status and exception; runs without a schedule send none here.
            if (schedule != null && schedule.isNotificationEnabled()) {
                ((JobMgrImpl) getJobMgr()).sendStatusNotification(result, config, jobStatus,
                        exception);
            }
        }

        /**
         * Rollback failures are logged and swallowed, so the retry path in finish can continue.
         */
        private void safeRollbackTransaction(String configLogStr) {

            try {
                JobUtils.rollbackTransaction();
            } catch (Exception e) {
                com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, JobUtils.JOB_LOG_CATEGORY,
                        NewJobExecutor.this, "ISH-CORE-2920", configLogStr, ThreadUtils.createThreadID(), e);
            }

        }

        /**
         * Close failures are logged and swallowed, so the retry still begins its transaction.
         */
        private void safeCloseCurrentConnection(String configLogStr) {

            try {
                JobUtils.closeCurrentConnection();
            } catch (Exception e) {
                com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, JobUtils.JOB_LOG_CATEGORY,
                        NewJobExecutor.this, "ISH-CORE-2920", configLogStr, ThreadUtils.createThreadID(), e);
            }
        }

        /**
         * Sets FINISHED, and for any status other than SUCCESS also sets the built error text, the
         * general error code and publish; on success the error code is left as it is. Exceptions
         * are logged here and not rethrown, so the surrounding commit still runs.
         */
        private void updateJobConfig(Schedule schedule, JobConfiguration config, String configLogStr) {
            try {
                ((JobConfigurationPO) config).setStatus(JobConstants.FINISHED);

                if (!jobStatus.equals(JobStatus.SUCCESS)) {
                    JobConfigurationPO po = ((JobConfigurationPO) config);
                    po.setErrorText(buildErrorText());
                    po.setErrorCode(JobConstants.ERROR_CODE_GENERAL);
                    po.setPublish(true);
                }

                // Retry mode depends on the error code: a failed run now has the general code, so
                // the failure rule applies.
                updateRetryMode(schedule, config);
                // The duration is recomputed at finish time and replaces the near-zero value
                // written at start.
                setLastExecutionDuration(config);
            } catch (Exception e) {
                com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, JobUtils.JOB_LOG_CATEGORY,
                        NewJobExecutor.this, "ISH-CORE-2920", configLogStr, ThreadUtils.createThreadID(), e);
            }
        }

        /**
         * With status text S and message M the result is "Finished with S. M"; with a null message
         * it is "Finished with S. ".
         */
        private String buildErrorText() {
            StringBuilder builder = new StringBuilder("Finished with ").append(jobStatus.toString())
                    .append(". ");

            if (errorTextMessage != null) {
                builder.append(errorTextMessage);
            }

            return builder.toString();
        }

    }

    /**
     * lock the job configuration
     *
     * @param configuration
     *            job configuration
     */
    private boolean lockJobConfiguration(JobConfiguration configuration, String logStr) {

        // JobUtils.lock reports failure as false, and only that case is logged here.
        boolean lockSuccess = JobUtils.lock(configuration);

        if (lockSuccess == false) {
            jobLogger.info(Format.format(
                    "Monitor could not be locked for Job [{}]. ThreadId: {}", new Object[] {
                            logStr, ThreadUtils.createThreadID() }));
        }

        return lockSuccess;
    }

    /**
     * unlock the job configuration
     *
     * @param jobConfiguration
     *            job configuration
     */
    private void unlockJobConfiguration(JobConfiguration jobConfiguration, String logStr) {
        try {
            // Unlock errors are logged to both loggers and swallowed, so the caller's finally
            // block can go on to cleanup.
            JobUtils.unlock(jobConfiguration);
        } catch (Exception e) {
            jobLogger.error(Format.format("Job [{}] exception during unlock. ThreadId: {}",
                    new Object[] { logStr, ThreadUtils.createThreadID() }), e);

            com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, JobUtils.JOB_LOG_CATEGORY, this,
                    "ISH-CORE-2919", logStr, ThreadUtils.createThreadID(), e);
        }
    }

    /**
     * locks a schedule.
     *
     * @param schedule
     *            to lock
     * @param logStr
     *
     */
    private boolean lockSchedule(Schedule schedule, String logStr) {
        // The time is measured around the lock attempt and added to totalSchedulingTime even when
        // locking fails or throws.
        long time = System.currentTimeMillis();
        try {

            boolean lockSuccess = JobUtils.lock(schedule);

            if (lockSuccess == false) {

                jobLogger.info(Format.format(
                        "Monitor could not be locked for Job [{}]. ThreadId: {}", new Object[] {
                                logStr, ThreadUtils.createThreadID() }));
            }

            return lockSuccess;
        } finally {
            totalSchedulingTime += System.currentTimeMillis() - time;
        }
    }

    /**
     * unlock the schedule
     *
     * @param schedule
     *            the schedule to unlock
     * @param logStr
     */
    private void unlockSchedule(Schedule schedule, String logStr) {
        try {
            // Handled like unlockJobConfiguration: logged twice and never rethrown.
            JobUtils.unlock(schedule);
        } catch (Exception e) {
            jobLogger.error(Format.format("Job [{}] exception during unlock. ThreadId: {}",
                    new Object[] { logStr, ThreadUtils.createThreadID() }), e);

            com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, JobUtils.JOB_LOG_CATEGORY, this,
                    "ISH-CORE-2919", logStr, ThreadUtils.createThreadID(), e);
        }
    }

    /**
     * locks resources associated with job.
     *
     * @param schedule
     *            schedule with jobs
     * @param site
     *            site to match against the schedule's execution scope
     * @param scheduleLogStr
     *
     */
    private boolean lockResources(Schedule schedule, Domain site, String scheduleLogStr) {
        // The list comes from the job manager by schedule. An empty list means there is nothing to
        // lock and counts as success; this is checked before fixupScheduleResources rewrites the
        // list.
        List<Resource> resourceList = getJobMgr().getResourcesAssociatedWithJobConfiguration(
                schedule);
        LockResult lockResult = null;

        jobLogger.info(Format.format(
                "Job [{}] has [{}] resources associated with it. ThreadId [{}]", new Object[] {
                        scheduleLogStr, new Integer(resourceList.size()),
                        ThreadUtils.createThreadID() }));

        // if there are no resources associated with the job
        // then there is no need to lock.
        if (resourceList.isEmpty()) {
            return true;
        }

        // fixup resources associated with schedule
        resourceList = fixupScheduleResources(resourceList, schedule, site);

        try {
            // A LockException counts as failure without logging; an incomplete lock result is
            // logged with its failed locks and also returns false.
            lockResult = getLockMgr().lock(resourceList);
        } catch (LockException e) {
            return false;
        }

        if (lockResult.isComplete() == false) {
            StringBuilder failedResources = new StringBuilder("Resources: { "
                    + lockResult.getFailedLocks().toString() + " }");
            jobLogger
                    .info(Format
                            .format("Could not lock resources for schedule '{}': {} ThreadId: {}",
                                    new Object[] { scheduleLogStr, failedResources,
                                            ThreadUtils.createThreadID() }));
        }

        return lockResult.isComplete();
    }

    /**
     * Rewrites the schedule's resources for the run's scope, and freeResources uses it too so that
     * unlock matches lock. System jobs keep every resource. For organization scope, a resource of
     * nature 1 is replaced by one of the same type bound to the organization; for per-site scope,
     * by one bound to the run's site; other resources stay. A non-system schedule with any other
     * scope adds no resource, so the result is empty.
     */
    private List<Resource> fixupScheduleResources(List<Resource> resourcesIn, Schedule schedule,
            Domain site) {
        List<Resource> resourcesOut = new ArrayList<Resource>();
        Organization org = schedule.getDomain().getOrganization();

        for (Resource resource : resourcesIn) {

            // Nature and type are parsed from the upper-cased string form of the resource, even
            // when a system job keeps the resource unchanged.
            int resourceNature = Resource.getResourceTypeNature(resource.toString().toUpperCase());
            Resources resourceType = Resource.getResourceType(resource.toString().toUpperCase());

            // do not mangle system resources
            if (schedule.isSystemJob()) {
                resourcesOut.add(resource);
                continue;

            }

            // if the schedule is configured for the organization
            // then change all site scoped resource ids for the
            // corresponding organization

            if (schedule.getExecutionScope() == JobConstants.SCHEDULE_EXECUTION_SCOPE_ORGANIZATION) {

                if (resourceNature == 1) {
                    Resource newResource = new Resource(resourceType, org);
                    resourcesOut.add(newResource);
                } else {
                    resourcesOut.add(resource);
                }

                continue;

            }

            // if the schedule is executed per site, replace all
            // site scoped resource ids with the supplied site.

            if (schedule.getExecutionScope() == JobConstants.SCHEDULE_EXECUTION_SCOPE_SITES) {
                if (resourceNature == 1) {
                    Resource newResource = new Resource(resourceType, site);
                    resourcesOut.add(newResource);
                } else {
                    resourcesOut.add(resource);
                }

            }

        }

        return resourcesOut;

    }

    // RUN SCHEDULE //////////////////////////////

    protected boolean runSchedule(Schedule schedule, String login, boolean skipPreconditionCheck,
            Date submissionDate) throws Exception {

        // The order of checks matters. Server readiness and the null check come before any lock,
        // and the schedule lock is taken before the try, so the finally block only unlocks a
        // schedule this call locked. Returns false when the run is skipped or fails, otherwise the
        // result of the scope-specific run.
        String scheduleLogStr;
        JobConfiguration config = null;

        if (!ServerEnvironment.getInstance().isReady()) {
            // do not try to run jobs when the server is not ready yet
            jobLogger.info(Format.format(
                    "Server Environment [{}] not ready to run jobs. ThreadId: {}", new Object[] {
                            ServerEnvironment.getInstance().getServerName(),
                            ThreadUtils.createThreadID() }));
            return false;
        }

        if (schedule == null) {
            jobLogger
                    .info("I will not run schedule [null]. Reason [scheule is null]");
            return false;
        }

        scheduleLogStr = JobUtils.getScheduleId(schedule);

        // Unless preconditions are skipped, a schedule that JobUtils reports as locked is not run.
        if (skipPreconditionCheck == false && JobUtils.isLocked(schedule)) {
            jobLogger.info(Format
                    .format("I will not run schedule [{}]. Reason [schedule is not locked]",
                            new Object[] { scheduleLogStr }));
            return false;
        }

        // try to lock the schedule
        if (!lockSchedule(schedule, scheduleLogStr)) {
            jobLogger.info(Format
                    .format("I will not run schedule [{}]. Reason [schedule could not be locked]",
                            new Object[] { scheduleLogStr }));
            return false;
        }

        // config stays null if an exception occurs before persistJobConfiguration returns; cleanup
        // does not read its config argument.
        try {

            // skip if the schedule has run recently
            if (skipPreconditionCheck == false
                    && scheduleHasRunRecently(schedule, new Date(), submissionDate)) {
                // submissionDate lets a run be skipped when the schedule's last execution started
                // after the request was submitted, in addition to the running and same-minute
                // checks.
                return false;
            }

            // persist job configuration, so that we
            // have an object to use in the identified
            // processing steps

            config = persistJobConfiguration(schedule, login);
            // The thread is renamed after the new configuration so that logs and thread dumps show
            // the job; the name is not restored afterwards.
            setThreadName(config);

            // refresh schedule string for log
            scheduleLogStr = scheduleLogStr + ", " + config.getUUID();

            // validate pipeline and startnode before attempting
            // job execution

            if (isJobPipelineValid(schedule, scheduleLogStr) == false) {
                // Validation checks the schedule's pipeline fields, which createJobConfiguration
                // copied into the configuration. A failure marks the new configuration as failed
                // without setting an execution time or site.
                markJobAsFailed(schedule, config, false, JobConstants.ERROR_CODE_GENERAL,
                        "Pipeline or start node can't be found.", null, null);
                return false;
            }

            // check the execution scope of the schedule and execute the job
            // accordingly

            switch (schedule.getExecutionScope()) {
            // Scopes other than organization and per-site go to the system branch, which runs only
            // system jobs.
            case JobConstants.SCHEDULE_EXECUTION_SCOPE_ORGANIZATION:
                return runScheduleForOrganization(schedule, config, scheduleLogStr);

            case JobConstants.SCHEDULE_EXECUTION_SCOPE_SITES:
                return runScheduleForAllSites(schedule, config, scheduleLogStr, login);

            default:
                return runScheduleForSystem(schedule, config, scheduleLogStr);
            }
        } finally {
            // always unlock the schedule
            unlockSchedule(schedule, scheduleLogStr);
            // Runs after the schedule is unlocked, on every return or exception, and reports any
            // lock this thread still holds.
            cleanup(config, scheduleLogStr);
        }

    }

    /**
     * Runs the job once for each site whose status is valid. Example: with sites A active, B
     * disabled and C active, A runs with the configuration from runSchedule, B is logged and
     * skipped, and C runs with a newly stored configuration. The result is true only if both A and
     * C succeed.
     */
    private boolean runScheduleForAllSites(Schedule schedule, JobConfiguration config,
            String scheduleLogStr, String login) {
        JobConfiguration jobConfig = null;
        boolean oneValid = false;

        Collection<Domain> sites = schedule.getSites();

        if (!sites.isEmpty()) {

            boolean result = true;

            for (Domain site : sites) {
                if (hasValidDomainStatus(site)) {
                    // jobConfig is null only until the first valid site, so the configuration that
                    // was passed in is used once and each later site gets a new one.
                    jobConfig = jobConfig == null ? config : persistJobConfiguration(schedule, login);

                    // Every active site is run, even after an earlier site failed; the result is
                    // false if any site failed.
                    result = runJobWithResourcesLock(schedule, jobConfig, site, scheduleLogStr) && result;

                    oneValid = true;

                }
                else {
                    jobLogger.warn(Format.format(
                            "Job [{}] can not be executed for the site [{}] because the site is disabled or will be deleted. ThreadId: {}",
                            new Object[] { scheduleLogStr, site.getDisplayName(), ThreadUtils.createThreadID() }));
                }
            }

            // If no site was valid, the loop's result is discarded and the code below marks the
            // original configuration as failed, with an execution time.
            if (oneValid) {
                return result;
            }
        }

        // reached when no site is assigned or no assigned site has a valid status

        jobLogger.warn(Format.format(
                "Job [{}] did not execute because no site was associated with it. ThreadId: {}",
                new Object[] { scheduleLogStr, ThreadUtils.createThreadID() }));

        markJobAsFailed(schedule, config, true, JobConstants.ERROR_CODE_GENERAL,
                "No active Site assigned.", null, null);

        return false;

    }

    /**
     * Organization scope runs once, for the site of the organization that owns the schedule's
     * domain.
     */
    private boolean runScheduleForOrganization(Schedule schedule, JobConfiguration config, String scheduleLogStr) {

        Organization org = schedule.getDomain().getOrganization();
        Domain site = org.getOrganizationDomain().getSite();

        return runJobWithResourcesLock(schedule, config, site, scheduleLogStr);
    }

    /**
     * For a non-system schedule with system scope, the failure rule is computed only for the log
     * message; the configuration is left unchanged and false is returned.
     */
    private boolean runScheduleForSystem(Schedule schedule, JobConfiguration config, String scheduleLogStr) {
        if (schedule.isSystemJob()) {
            Domain site = getDomainMgr().getSystemDomain();

            return runJobWithResourcesLock(schedule, config, site, scheduleLogStr);
        } else {

            // non-system schedule with system scope - do not run it
            FailureRule rule = getFailureRule(config);

            jobLogger.warn(Format.format("Job [{}] Executing failure rule: {}. ThreadId: {}",
                    new Object[] { scheduleLogStr, rule.toString(), ThreadUtils.createThreadID() }));

            return false;
        }

    }

    /**
     * Creates the configuration and stamps the schedule's last execution time in one committed
     * transaction, so the configuration is stored before validation and execution. A null or empty
     * login leaves the login set at creation.
     */
    private JobConfiguration persistJobConfiguration(Schedule schedule, String login) {
        JobUtils.beginTransaction();

        // create a job configuration
        JobConfiguration config = createJobConfiguration(schedule);

        // update the schedule with the last job execution time
        schedule.setLastExecutionTime(new Date());

        // use current login if given
        if (!StringUtils.isEmpty(login)) {
            ((JobConfigurationPO) config).setLogin(login);
        }

        JobUtils.commitTransaction();
        return config;
    }

    // RUN JOB ///////////////////////////////

    protected boolean runJob(JobConfiguration config, String login) {

        // Runs an existing configuration without a schedule, for the site of its own domain, with
        // no schedule or resource locks. A non-blank login replaces the configuration's login
        // before anything else.
        String logStr;

        setThreadName(config);

        if (!StringUtils.isBlank(login)) {
            ((JobConfigurationPO) config).setLogin(login);
        }

        logStr = LegacyUtils.safeGet(config.getName()) + ", " + config.getUUID();

        if (isLockJobConfiguration) {

            // if the monitor is already locked by another thread
            // simply return to the caller.

            if (JobUtils.isLocked(config)) {
                // If another thread already holds the lock, the run is skipped without attempting
                // the lock.
                return false;
            }

            // try to lock the the monitor
            if (!lockJobConfiguration(config, logStr)) {
                return false;
            }
        }

        try {

            // skip job configurations with idle status
            if (isLockJobConfiguration) {
                // With locking on, a configuration already FINISHED is skipped; the lock is still
                // released in finally.
                if (config.getStatus() == JobConstants.FINISHED) {
                    return false;
                }
            }

            // run the job configuration in the site of its domain
            Domain site = (config.getDomain().getSite());

            // A null schedule means no parameter map, no notification in finish and no retry-mode
            // update.
            return runJob(null, config, site);
        } finally {

            // Unlock and cleanup happen only when locking is on; without it, this path runs no
            // cleanup.
            if (isLockJobConfiguration) {
                // always unlock the monitor.
                unlockJobConfiguration(config, logStr);
                cleanup(config, logStr);
            }
        }
    }

    /**
     * Reruns an existing configuration for its stored schedule and site, using the schedule id as
     * the log key when a schedule exists. The finally block sends a RETRY notification on every
     * outcome, including a failed schedule lock, and then runs cleanup.
     */
    protected boolean retryJob(JobConfiguration config) {
        String logStr = JobUtils.getJobConfigurationId(config);

        try {

            setThreadName(config);

            Schedule schedule = config.getSchedule();
            Domain site = config.getSite();

            if (schedule != null) {
                logStr = JobUtils.getScheduleId(schedule);
            }

            return retryJobWithScheduleLock(schedule, config, site, logStr);

        } finally {

            ((JobMgrImpl) getJobMgr()).sendStatusNotification(null, config, JobStatus.RETRY, null);
            cleanup(config, logStr);
        }
    }

    /**
     * The schedule lock is optional: without a schedule the run goes straight to the resource
     * step, which then locks nothing.
     */
    private boolean retryJobWithScheduleLock(Schedule schedule, JobConfiguration config, Domain site,
            String scheduleLogStr) {

        // only lock schedules if there is one
        if (schedule != null) {
            if (!lockSchedule(schedule, scheduleLogStr)) {
                return false;
            }
        }

        try {
            return runJobWithResourcesLock(schedule, config, site, scheduleLogStr);

        } finally {
            if (schedule != null) {
                unlockSchedule(schedule, scheduleLogStr);
            }
        }

    }

    /**
     * Resources are locked only when a schedule exists. Without one, resourcesObtained stays
     * false, but the run proceeds because the failure branch also requires a schedule. On a lock
     * failure the configuration is marked failed with the resources-unavailable code, an execution
     * time and the site, and the method returns before anything is freed.
     */
    private boolean runJobWithResourcesLock(Schedule schedule, JobConfiguration config, Domain site,
            String scheduleLogStr) {

        // refresh schedule string for log

        scheduleLogStr = scheduleLogStr + ", " + site.getDomainName();

        boolean resourcesObtained = false;

        if (schedule != null) {
            resourcesObtained = lockResources(schedule, site, scheduleLogStr);
        }

        if (resourcesObtained == false && schedule != null) {

            jobLogger.warn(Format.format("Could not lock resources for schedule '{}', ThreadID: {}",
                    new Object[] { scheduleLogStr, ThreadUtils.createThreadID() }));

            // resources could not be obtained - fail job
            markJobAsFailed(schedule, config, true, JobConstants.ERROR_CODE_RESOURCES_UNAVAILABLE,
                    "Could not lock resources.", site, null);

            return false;
        }

        try {
            // This catch only sees exceptions not handled inside executeJobPipeline's own try;
            // they mark the job failed with the general code and send an EXCEPTION notification
            // when notifications are enabled.
            return runJob(schedule, config, site);

        } catch (Exception e) {

            jobLogger.error(
                    Format.format("Job [{}] had exception. ThreadId: {}", new Object[] {
                            scheduleLogStr, ThreadUtils.createThreadID() }), e);

            markJobAsFailed(schedule, config, false, JobConstants.ERROR_CODE_GENERAL,
                    "Exception: " + e.getMessage(), null, e);
            return false;
        } finally {
            if (schedule != null) {
                freeResources(schedule, site, scheduleLogStr);
            }
        }
    }

    /**
     * A null configuration returns false before anything is registered.
     */
    private boolean runJob(Schedule schedule, JobConfiguration config, Domain site) {
        if (config == null) {
            jobLogger.info(Format.format(
                    "I will not run Job [null]. Reason [Job configuration is null]. Schedule [{}]",
                    new Object[] { JobUtils.getScheduleId(schedule) }));
            return false;
        }

        // The running-job entry uses the schedule's resource when there is a schedule, otherwise
        // the configuration's; it is removed in finally even if the pipeline step throws.
        Resource resource = getJobResource(schedule, config);

        // retrieve the job type
        int type = config.getJobType();

        // add the running job to the running jobs.
        RunningJobs.RunningJob running = runningJobs.addJob(resource, this, type);

        // execute the job
        try {
            return executeJobPipeline(schedule, config, site);
        } finally {
            // remove the job from the running jobs
            runningJobs.removeJob(running);
        }
    }

    private Resource getJobResource(Schedule schedule, JobConfiguration config) {
        Resource result;

        if (schedule != null) {
            result = JobUtils.buildScheduleResource(schedule);
        } else {
            result = JobUtils.buildJobConfigResource(config);
        }

        return result;
    }

    // HELPER METHODS ////////////////

    private void markJobAsFailed(Schedule schedule, JobConfiguration config, boolean setExecutionTime,
            int errorCode, String errorText, Domain site, Exception ex) {

        // Writes the failure state in one committed transaction: the execution time and instance
        // id when requested, the site when given, the code and text, the FINISHED status, and then
        // updateRetryMode, which reads the code just set.
        JobUtils.beginTransaction();

        JobConfigurationPO po = (JobConfigurationPO) config;

        if (setExecutionTime) {
            po.setLastExecutionTime(new Date());
            po.setLastExecutionInstanceId(ServerEnvironment.getInstance().getAppInstanceId());
        }

        if (site != null) {
            po.setSite(site);
        }

        po.setErrorCode(errorCode);
        po.setErrorText(errorText);
        po.setStatus(JobConstants.FINISHED);

        updateRetryMode(schedule, config);

        JobUtils.commitTransaction();

        jobLogger
                .info(Format
                        .format("Job Configuration was marked as failed. Schedule [{}]. Job configuration [{}]. Domain [{}]. Error code [{}]. Error text [{}]",
                                new Object[] { JobUtils.getScheduleId(schedule),
                                        JobUtils.getJobConfigurationId(config),
                                        site == null ? null : site.getDomainName(),
                                        new Integer(errorCode).toString(), errorText }));

        // The notification uses ERROR when no exception is given and EXCEPTION with the exception
        // otherwise; runs without a schedule or with notifications off send nothing.
        if (schedule != null && schedule.isNotificationEnabled()) {
            if (ex == null) {
                ((JobMgrImpl) getJobMgr()).sendStatusNotification(null, config, JobStatus.ERROR, null);
            } else {
                ((JobMgrImpl) getJobMgr()).sendStatusNotification(null, config, JobStatus.EXCEPTION, ex);
            }

        }

    }

    private void beginJobExecution(JobConfiguration config, Domain site) {

        // update the reference to the persist interval in the config
        String persitInterval = ServerEnvironment.getInstance().getProperty(
                "dralelor.job.JobProgressMonitor.PersistProgressInterval", "10");

        // The property must parse as an integer; a non-numeric value throws NumberFormatException,
        // which executeJobPipeline records as an exception before any status is written.
        config.setWorkedPersistInterval(Integer.valueOf(persitInterval));

        // Marks the run as started in its own committed transaction.
        JobUtils.beginTransaction();

        // update job execution and status information indicating that
        // this instance has picked up the job config and is executing
        // for the specified unit.

        ((JobConfigurationPO) config).setLastExecutionTime(new Date());
        // Called right after the start time is set, so the duration written here is 0, or 1 when a
        // second boundary falls between the two clock reads; finish recomputes it.
        setLastExecutionDuration(config);
        ((JobConfigurationPO) config).setStatus(JobConstants.RUNNING);
        ((JobConfigurationPO) config).setLastExecutionInstanceId(ServerEnvironment.getInstance()
                .getAppInstanceId());

        // Records the site the run targets, which markJobAsFailed may also overwrite later.
        config.setSite(site);
        JobUtils.commitTransaction();

        jobLogger.debug(Format.format("Job execution started. Job configuration [{}]. Domain [{}]",
                new Object[] { JobUtils.getJobConfigurationId(config), site.getDomainName() }));
    }

    /**
     * Works in whole seconds by truncating both timestamps. Example: a start at 10,999 ms and now
     * at 12,001 ms give 12 − 10 = 2 seconds, though only 1,002 ms passed. A zero or negative
     * difference is stored as 0.
     */
    private void setLastExecutionDuration(JobConfiguration config) {

        long startTimeSec = config.getLastExecutionTime().getTime() / 1000;
        long currentTimeSec = System.currentTimeMillis() / 1000;
        int durationSeconds = (int) (currentTimeSec - startTimeSec);

        if (durationSeconds > 0) {
            ((JobConfigurationPO) config).setLastExecutionDuration(durationSeconds);
        } else {
            ((JobConfigurationPO) config).setLastExecutionDuration(0);
        }
    }

    /**
     * Checks if is precondition satisfied.
     *
     * @param schedule
     *            the schedule
     *
     * @return true, if is precondition satisfied
     */
    protected static boolean isPreconditionSatisfied(Schedule schedule) {
        // The polling interval is converted from seconds to milliseconds: 60 becomes 60,000 for
        // the time event window.
        long jobPollingIntervalMillis = getJobMgr().getJobPollingInterval() * 1000;

        // precondition is tested against the current time
        TimeEvent timerEvent = new TimeEvent(System.currentTimeMillis(), jobPollingIntervalMillis);

        // The checks stop at the first failure, in this order: lock, time condition, then a recent
        // run; each failure is logged through ScheduleLogger.
        if (JobUtils.isLocked(schedule)) {
            ScheduleLogger.log(NewJobExecutor.class, schedule, "ISH-CORE-2923");
            return false;
        }

        if (jobTimeConditionIsSatisfied(schedule, timerEvent) == false) {
            ScheduleLogger
                    .log2(NewJobExecutor.class, schedule,
                            "Schedule time condition is not satisified. Schedule [{0}]. Time [current]",
                            JobUtils.getScheduleId(schedule));
            return false;
        }

        // No submission date is given here, so only the running-status and same-minute rules can
        // report a recent run.
        if (scheduleHasRunRecently(schedule, timerEvent.getTime(), null)) {
            ScheduleLogger.log2(NewJobExecutor.class, schedule,
                    "Schedule ran recently. Schedule [{0}]. Time [current]",
                    JobUtils.getScheduleId(schedule));
            return false;
        }

        return true;
    }

    /**
     * Only to-be-deleted and disabled count as invalid; any other status value is accepted.
     */
    private boolean hasValidDomainStatus(Domain domain) {
        int status = domain.getStatus();

        // disabled or scheduled for deletion
        if (status == DomainConstants.STATUS_TOBEDELETED || status == DomainConstants.STATUS_DISABLED) {
            return false;
        }

        return true;
    }

    /**
     * Decides in this order. No last execution gives false. A last execution still RUNNING gives
     * true. No start time gives false. A start after a given submission date gives true. Otherwise
     * the answer is CalUtil.isSameMinute for the event and the start, in the instance time zone.
     */
    protected static boolean scheduleHasRunRecently(Schedule schedule, Date timeEvent,
            Date submissionDate) {
        JobConfiguration lastExecution = schedule.getLastExecution();

        if (lastExecution == null) {
            ScheduleLogger.log2(NewJobExecutor.class, schedule,
                    "Schedule does not have last execution job configuration");
            return false;
        }

        // A RUNNING last execution blocks a new run no matter how long ago it started.
        if (lastExecution.getStatus() == JobConstants.RUNNING) {
            ScheduleLogger.log(NewJobExecutor.class, schedule, "ISH-CORE-2925");
            return true;
        }

        // without a last execution time the schedule has not run recently

        Date last = lastExecution.getLastExecutionTime();

        if (last == null) {
            ScheduleLogger.log2(NewJobExecutor.class, schedule,
                    "Schedule does not have last execution time");
            return false;
        }

        // the schedule ran after it was submitted

        if (submissionDate != null && last.after(submissionDate)) {
            ScheduleLogger.log(NewJobExecutor.class, schedule, "ISH-CORE-2926");
            return true;
        }

        // Both dates are compared in the instance time zone.
        TimeZone tz = TimeZone.getTimeZone(TimeZoneHelper.getInstanceTimeZone());
        boolean hasRunRecently = CalUtil.isSameMinute(tz, timeEvent, last);

        if (hasRunRecently) {
            ScheduleLogger.log(NewJobExecutor.class, schedule, "ISH-CORE-2644");
        }

        return hasRunRecently;
    }

    /**
     * A missing condition is never satisfied. Otherwise the condition evaluates the time event in
     * the instance time zone, and a miss is logged.
     */
    protected static boolean jobTimeConditionIsSatisfied(Schedule schedule, TimeEvent timerEvent) {
        boolean isSatisfied = false;
        JobTimeCondition condition = schedule.getJobCondition();

        // null condition evaluates to false
        if (condition == null) {
            ScheduleLogger.log(NewJobExecutor.class, schedule, "ISH-CORE-2645");
            return false;
        }

        // set up predicate context
        TimeZone tz = TimeZone.getTimeZone(TimeZoneHelper.getInstanceTimeZone());

        // evaluate to true if time condition is satisfied by time event
        if (condition.isSatisfied(tz, timerEvent)) {
            isSatisfied = true;
        } else {
            ScheduleLogger.log(NewJobExecutor.class, schedule, "ISH-CORE-2924");
        }

        return isSatisfied;
    }

    /**
     * validates the pipeline and startnode for the job.
     *
     * @param schedule
     *            schedule to validate against
     * @param scheduleLogStr
     *
     * @return boolean indicating the job configuration is valid or not
     */
    private boolean isJobPipelineValid(Schedule schedule, String scheduleLogStr) {
        // Checks the schedule, not a configuration. Both names must be present, the pipeline must
        // be found in the domain chosen by getPipelineSearchDomain(schedule), and it must contain
        // the start node. Each failure is logged and returns false without throwing.
        String pipeline = LegacyUtils.safeGet(schedule.getPipelineName());
        String startNodeName;
        PipelineProcessorImpl pipelinePro;
        Pipeline pipe;
        StartNode node;

        // validate pipeline name
        if (pipeline == null) {
            jobLogger
                    .error(Format
                            .format("Job [{}] has no pipeline name associated with it. A pipeline name is required to execute. ThreadId: {}",
                                    new Object[] { scheduleLogStr, ThreadUtils.createThreadID() }));
            return false;
        }

        // validate startnode name
        startNodeName = LegacyUtils.safeGet(schedule.getStartNodeName());
        if (startNodeName == null) {
            jobLogger
                    .error(Format
                            .format("Job [{}] has no pipeline startnode name associated with it. A pipeline startnode name is required to execute. ThreadId: {}",
                                    new Object[] { scheduleLogStr, ThreadUtils.createThreadID() }));
            return false;
        }

        // find pipeline

        Domain pipelineSearchDomain = getPipelineSearchDomain(schedule);

        // The processor singleton is cast to its implementation class to reach getPipeline.
        pipelinePro = (PipelineProcessorImpl) PipelineProcessorImpl.getInstance();
        pipe = pipelinePro.getPipeline(pipelineSearchDomain, pipeline);

        if (pipe == null) {
            jobLogger.error(Format.format(
                    "Job [{}] could not find pipeline {}. ThreadId: {}", new Object[] {
                            scheduleLogStr, pipeline, ThreadUtils.createThreadID() }));
            return false;
        }

        // find startnode

        node = pipe.getStartNode(startNodeName);

        if (node == null) {
            jobLogger.error(Format.format(
                    "Job [{}] could not find startnode for pipeline {}-{}. ThreadId: {}",
                    new Object[] { scheduleLogStr, pipeline, startNodeName,
                            ThreadUtils.createThreadID() }));
            return false;
        }

        return true;
    }

    /**
     * frees resources associated with a job.
     *
     * @param schedule
     *            the schedule with resources to free
     * @param site
     *            site the job was executed for
     * @param scheduleLogStr
     */
    private void freeResources(Schedule schedule, Domain site, String scheduleLogStr) {
        // retrieve the resources associated with the schedule

        List<Resource> resourceList = getJobMgr().getResourcesAssociatedWithJobConfiguration(schedule);
        // Returns without unlocking when the job manager reports no resources, matching
        // lockResources, which locked nothing in that case.
        if (resourceList == null || resourceList.size() == 0) {
            return;
        }

        // rebuild the list of resources to free the same way they were locked
        resourceList = fixupScheduleResources(resourceList, schedule, site);

        LockResult result = null;

        // A LockException is logged to both loggers and not rethrown, so freeing resources never
        // fails the caller's finally block.
        try {
            result = getLockMgr().unlock(resourceList);

        } catch (LockException ex) {
            jobLogger.error(Format.format("Job [{}], LockException. ThreadId: {}", new Object[] {
                    scheduleLogStr, ThreadUtils.createThreadID() }), ex);

            com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, JobUtils.JOB_LOG_CATEGORY, this,
                    "ISH-CORE-2692", scheduleLogStr, ThreadUtils.createThreadID(), ex);
        }

        if (result == null || result.isComplete()) {
            jobLogger.info(Format.format(
                    "Job [{}], Successfully released resources. ThreadId: {}", new Object[] {
                            scheduleLogStr, ThreadUtils.createThreadID() }));
        }
    }

    /**
     * creates a job configuration using information from the schedule.
     *
     * @param schedule
     *            schedule to use as a parameter source.
     *
     * @return job configuration created from schedule
     */
    private JobConfiguration createJobConfiguration(Schedule schedule) {
        // The schedule's JobName string names the configuration, falling back to the schedule id
        // when absent.
        String jobName = schedule.getString("JobName");
        if (jobName == null) {
            jobName = schedule.getID();
        }

        // Scheduling fields are copied from the schedule, retry attempts start at 0 and the error
        // code at NONE, so updateRetryMode clears the retry flag after a successful run.
        JobConfiguration config = getJobMgr().createJobConfiguration(schedule.getDomain(), 1);

        config.setDescription(LegacyUtils.safeGet(schedule.getDescription()));

        config.setName(jobName);

        config.setPipelineName(LegacyUtils.safeGet(schedule.getPipelineName()));
        config.setStartNodeName(LegacyUtils.safeGet(schedule.getStartNodeName()));

        config.setFailureBehavior(schedule.getFailureBehavior());
        config.setHangDetectionEnabled(schedule.isHangDetectionEnabled());
        config.setMaxExecutionTime(schedule.getMaxExecutionTime());
        config.setMaxRetries(schedule.getMaxRetries());
        config.setRetryAttempts(0);
        config.setRetryInterval(schedule.getRetryInterval());

        config.setPublish(schedule.isPublish());

        ((JobConfigurationPO) config).setErrorCode(JobConstants.ERROR_CODE_NONE);
        ((JobConfigurationPO) config).setSchedule((SchedulePO) schedule);

        jobLogger.info(Format.format("Created Job configuration for Schedule [{}]",
                new Object[] { JobUtils.getScheduleId(schedule) }));

        return config;
    }

    /**
     * Updates the retry the mode.
     *
     * @param schedule
     *
     * @param config
     *            config containing the job state
     */
    private void updateRetryMode(Schedule schedule, JobConfiguration config) {
        // Runs without a schedule leave the retry flag untouched. Otherwise, HANG keeps the flag,
        // NONE clears it, and any other code applies the configuration's failure rule: CONTINUE
        // clears it, RETRY sets it, and STOP clears it and disables the schedule.
        int errorCode;
        FailureRule rule;

        if (schedule == null) {
            return;
        }

        errorCode = config.getErrorCode();

        if (errorCode == JobConstants.ERROR_CODE_HANG) {
            // retry flag is left unchanged for this error code
            return;
        }

        // when the config hasn't finished with an error
        // there is no loop action. the flag can be set to false.

        if (errorCode == JobConstants.ERROR_CODE_NONE) {
            config.setRetry(false);
            return;
        }

        // apply the failure rule

        rule = getFailureRule(config);

        jobLogger.info(Format.format("Job [{}] Executing failure rule: {}. ThreadId: {}",
                new Object[] { LegacyUtils.safeGet(config.getName()), rule.toString(),
                        ThreadUtils.createThreadID() }));

        switch (rule) {
        case CONTINUE:
            config.setRetry(false);
            break;
        case RETRY:
            config.setRetry(true);
            break;
        case STOP:
            config.setRetry(false);
            // STOP is the only rule that changes the schedule itself.
            schedule.setEnabled(false);
            break;
        }
    }

    /**
     * returns the specified failure rule.
     *
     * @param config
     *            config containing the job state
     *
     * @return failure rule to apply on this config
     */
    private FailureRule getFailureRule(JobConfiguration config) {
        // The stored failure behavior is used as an index into FailureRule.values(), so it must
        // lie between 0 and the number of rules minus 1; any other value throws
        // ArrayIndexOutOfBoundsException. Reordering the enum constants changes which rule a
        // stored value selects.
        int ordinal;
        FailureRule[] rules;

        ordinal = config.getFailureBehavior();
        rules = FailureRule.values();
        return rules[ordinal];
    }

    /**
     * cleanup coordinator for job resources.
     *
     * @param config
     *            config containing the job state
     * @param logStr
     */
    private void cleanup(JobConfiguration config, String logStr) {

        // Every lock still held by the current thread id after a run is logged as a failed unlock.
        // When the job manager enables resource cleanup, non-null locks are turned back into
        // resources and released with unlockAllInstances; otherwise they are only logged. A
        // LockException is logged and not rethrown.
        try {
            List<Resource> resources;
            if (((JobMgrImpl) getJobMgr()).isCleanupJobResources()) {
                resources = new ArrayList<Resource>();
            } else {
                resources = null;
            }

            for (Lock lock : getLockMgr().getLocksByThreadId(Thread.currentThread().getId())) {
                String lockId = lock == null ? "null" : lock.getLockId();
                jobLogger.warn(Format.format(
                        "Job [{}], Failed to unlock Resource: [{}] after job execution. ThreadId: {}",
                        new Object[] { logStr, lockId, ThreadUtils.createThreadID() }));

                if (resources != null && lock != null) {
                    // Relies on the lock id being the database string form of a resource.
                    resources.add(Resource.fromDBString(lock.getLockId()));
                }
            }

            if (resources != null && !resources.isEmpty()) {
                getLockMgr().unlockAllInstances(resources);
            }
        } catch (LockException e) {
            jobLogger.error(Format.format("Job [{}] exception during cleanup. ThreadId: {}",
                    new Object[] { logStr, ThreadUtils.createThreadID() }), e);

            com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, JobUtils.JOB_LOG_CATEGORY, this,
                    "ISH-CORE-2708", logStr, ThreadUtils.createThreadID(), e);
        }
    }

    /**
     * set Job thread name.
     *
     * @param config
     *            config containing the job state
     */
    private void setThreadName(JobConfiguration config) {
        // Example: job Import with pipeline ProcessImport and start node Start, on a thread whose
        // hash code is 42, gets the name JobThread|42|Import|ProcessImport-Start.
        Thread currentThread = Thread.currentThread();

        StringBuilder threadName = new StringBuilder(100);
        threadName.append("JobThread|").append(currentThread.hashCode()).append("|")
                .append(LegacyUtils.safeGet(config.getName())).append("|")
                .append(LegacyUtils.safeGet(config.getPipelineName())).append("-")
                .append(LegacyUtils.safeGet(config.getStartNodeName()));

        currentThread.setName(threadName.toString());
    }

    /**
     * Static because the static isPreconditionSatisfied calls it; like the other manager getters,
     * it looks the manager up by name on each call.
     */
    private static JobMgr getJobMgr() {
        return (JobMgr) NamingMgr.getInstance().lookupManager("JobMgr");
    }

    /**
     * Returned as LockMgrImpl, the type on which this code calls getLocksByThreadId and
     * unlockAllInstances.
     */
    private LockMgrImpl getLockMgr() {
        return (LockMgrImpl) NamingMgr.getInstance().lookupManager("LockMgr");
    }

    private DomainMgr getDomainMgr() {
        return (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
    }

    private LocaleMgr getLocaleMgr() {
        return (LocaleMgr) NamingMgr.getInstance().lookupManager("LocaleMgr");
    }
}
