package com.dralelor.beehive.core.internal.job;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.event.EventHandler;
import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.job.JobConfiguration;
import com.dralelor.beehive.core.capi.job.JobConstants;
import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.mail.Mail;
import com.dralelor.beehive.core.capi.mail.MailProvider;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineResult;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.RequestMgr;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.capi.template.TemplateIdentifier;
import com.dralelor.beehive.core.internal.domain.DomainMgrImpl;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.event.EventMgrImpl;
import com.dralelor.beehive.core.internal.pipeline.PipelineDictionaryImpl;
import com.dralelor.beehive.core.internal.registration.ServerRegistrationMgrImpl;
import com.dralelor.beehive.core.internal.request.RequestMgrImpl;
import com.dralelor.beehive.core.internal.resource.Resource;
import com.dralelor.core.logging.Format;
import com.dralelor.kernel.ActivityExecutors;
import com.dralelor.kernel.logging.KernelLogger;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * The JobMgrImpl is the implementation of the JobMgr interface for the scheduling and execution of scheduled
 * jobs. See the JobMgr interface for more details on how to use the manager.
 */
@SuppressWarnings("deprecation")
public class JobMgrImpl extends ManagerImpl implements JobMgr, EventHandler
{
    /** logging. */
    private static final Logger jobLogger = KernelLogger.getJobLog(JobMgrImpl.class);
    
    public static final String SCHEDULE_CHANNEL = "jobschedule";

    /**
     * Interval in seconds to log the Job TheadpoolExecutor pool statistics.
     */
    private static final int THREADPOOL_LOGGING_INTERVAL_SECS = 60;

    /** job manager enabled. */
    private boolean jobsAllowed;

    /**
     * Total scheduling time by this node (includes the time to query the scheduled jobs/job configs and time to
     * dispatch to the TheadpoolExecutor)
     */
    private volatile AtomicLong totalSchedulingTime = new AtomicLong();

    /**
     * Job Count at the last call of {@link #getTotalJobCount()}. Used to determine the number of Jobs since that call.
     */
    private volatile long jobCountAtLastInterval = 0L;

    /** the job scheduler. */
    private ScheduledExecutorService scheduler;
    
    /** Scheduler used for the ThreadPool logging.
     * We only need a single thread for the job logging.
     */
    private ScheduledExecutorService singleSchedulerThread; 

    /** The JobExecutorService. */
    private ExecutorService jobExecutorService;

    /** the default number of job worker threads. */
    private static final int DEFAULT_NUMBER_WORKER_THREADS = 3;

    /** the size of the job scheduler threadpool. */
    private static final int DEFAULT_NUMBER_SCHEDULER_THREADS = 3;

    /** the interval in seconds that jobs are queried for execution. */
    private static final int DEFAULT_JOB_SCHEDULER_INTERVAL_SECONDS = 60;

    /** The value will be set at startup. */
    private int jobPollingIntervalSeconds = DEFAULT_JOB_SCHEDULER_INTERVAL_SECONDS;

    /** The resource separator */
    private static final String RESOURCE_SEPARATOR = "|";

    private static final String WEB_SERVER_FQDN = "dralelor.WebServer.fqdn";

    /** the SMPT mail server. */
    private String mailServer;

    /** the mail provider. */
    private MailProvider mailProvider;

    /** Whether status notifications are to be sent. */
    private boolean statusNotificationEnabled;

    /** whether job resources should be cleaned up. */
    private boolean cleanupJobResources = false;

    /** allow queries for scheduled jobs to be processed. */
    private volatile boolean isScheduling = true;

    /** allow job running status checks to be processed. */
    private volatile boolean isSchedulingHungJobDetection = true;

    /** Holds information about the currently executing jobs. */
    private final RunningJobs runningJobs;

    /** The job mgr instance. */
    private static final JobMgr instance = new JobMgrImpl();

    /**
     * Get the JobMgr instance for use.
     *
     * @return return the instance of the JobMgr.
     */
    public static JobMgr getInstance()
    {
        return instance;
    }

    private static final String DELETE_JOBCONFIGURATION_AV_STATEMENT =
        "DELETE FROM JOBCONFIGURATION_AV WHERE OWNERID IN " +
        "(SELECT UUID FROM JOBCONFIGURATION WHERE SCHEDULEID=?)";

    private static final String DELETE_JOBCONFIGURATION_STATEMENT =
        "DELETE FROM JOBCONFIGURATION WHERE SCHEDULEID=?";

    /**
     * @see #getInstance()
     */
    private JobMgrImpl()
    {
    	// read job params from env
        ServerEnvironment env = ServerEnvironment.getInstance();

        try
        {
            // A missing property yields new Boolean(null), which is false, so cleanup stays off.
            // The catch only logs and also leaves the default false.
            cleanupJobResources = (new Boolean(env.getProperty("dralelor.job.resource.cleanup"))).booleanValue();
        }
        catch (Exception e)
        {
            com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, JobUtils.JOB_LOG_CATEGORY, this, "ISH-CORE-2709", e);
        }

        // determine status notification settings
        statusNotificationEnabled = Boolean.parseBoolean(env.getProperty("dralelor.job.notification.enabled",
            "false"));

        this.runningJobs = new RunningJobs();
    }

    /**
     * Called when the manager is started.
     */
    @Override
    public synchronized void onStartupHook()
    {
        ServerEnvironment env = ServerEnvironment.getInstance();
        jobsAllowed = env.isJobsAllowed();

        // The pools are created only once and only on a node where jobs are allowed. A later call
        // to this hook does not rebuild them and does not pick up changed properties.
        if (scheduler == null && isEnabled())
        {
            boolean enableJobPoolLogging = (new Boolean(env.getProperty("dralelor.job.pool.logging.enabled"))).booleanValue();

            int numCoreWorkerThreads = DEFAULT_NUMBER_WORKER_THREADS;
            String coreWorkerThreads = env.getProperty("dralelor.job.maxJobNumber");

            if (coreWorkerThreads != null)
            {
                try
                {
                    numCoreWorkerThreads = Integer.parseInt(coreWorkerThreads);
                }
                catch (NumberFormatException ne)
                {
                    // ignore and keep default
                }
            }

            // Worker sizing derives from one configured number n (default 3): max threads = 3n,
            // core threads = 2n, default queue = 3 × max = 9n. For n = 3 that is core 6, max 9,
            // queue 27. The order matters, because the queue size must be computed from
            // maxWorkerThreads before anything else changes it.
            int maxWorkerThreads = numCoreWorkerThreads * 3; // max threads is 3 times
                                                             // configured threads
            numCoreWorkerThreads = numCoreWorkerThreads * 2; // core threads is 2 times configured threads
            int maxJobQueueSize = maxWorkerThreads * 3; // max queue size is 3 times max
                                                        // threads

            // Determine the job resource queue size, either from configuration property
            // dralelor.job.maxJobQueueSize or from a calculation which takes into account the number of Sites.
            String maxQueueSize = env.getProperty("dralelor.job.maxJobQueueSize");
            if (maxQueueSize != null)
            {
                try
                {
                    maxJobQueueSize = Integer.parseInt(maxQueueSize);
                }
                catch (NumberFormatException ne)
                {
                    // ignore and keep default
                }
            }
            else if (!ServerEnvironment.getInstance().isDBInitMode())
            {
                // Add 5 for each full 5 Sites beyond two
                if (Arrays.asList(InstanceType.getPrimaryInstanceTypes()).contains(ServerEnvironment.getInstance().getInstanceType()))
                {
                    // Integer division keeps only full groups of five sites beyond the first two.
                    // For example, 12 sites give (12 - 2) / 5 = 2, so the queue grows by 10, while
                    // 6 sites give 0 and leave it unchanged. With fewer than two sites the factor
                    // is negative and the guard below skips it.
                    int factor = (DomainMgrImpl.getInstance().getSites().size() - 2) / 5;
                    if (factor > 0)
                    {
                        maxJobQueueSize += factor * 5;
                    }
                }
            }

            // This must run before any job is submitted. Requests that arrive on nodes where this
            // block was skipped create the pool lazily with the defaults instead.
            ensureJobExecutorService(numCoreWorkerThreads, maxWorkerThreads, maxJobQueueSize);

            /** configure the job scheduler. */
            if (scheduler == null)
            {
                /** create the job scheduler service. */
                scheduler = ActivityExecutors.newScheduledThreadPool("JobSchedulerPool", DEFAULT_NUMBER_SCHEDULER_THREADS);
            }

            // Pool logging is started only together with the first creation of its thread.
            // Enabling the property later has no effect until a restart.
            if (singleSchedulerThread == null)
            {
                /** create the single scheduling thread for TheadpoolExecutor logging */
                singleSchedulerThread = Executors.newSingleThreadScheduledExecutor();

                /** start the logging of Job thread pool statistics */
                if (enableJobPoolLogging)
                {
                    startThreadPoolStatusLogging();
                }
            }
        }

        jobLogger.info(Format.format("Job Manager Initialized. Job Manager enabled [{}].", new Object[] { Boolean.valueOf(isEnabled()) }));
    }

    /**
     * Lazy init of the job executor service. If it could not be configured at start up, then it will finally be
     * configured using default values from the first request that wants to run jobs. The init is synchronized to
     * ensure a single execution.
     * 
     * @param numCoreWorkerThreads
     * @param maxWorkerThreads
     * @param maxJobQueueSize
     */
    private synchronized void ensureJobExecutorService(int numCoreWorkerThreads, int maxWorkerThreads, int maxJobQueueSize)
    {
        // create a bounded cached thread pool for job queue execution
        if (jobExecutorService == null)
        {
            jobLogger.info(Format.format("Creating {} Scheduled Job Manager Threads with queue size of {}.", new Object[] {
                new Integer(numCoreWorkerThreads), new Integer(maxJobQueueSize) }));
            jobExecutorService = newBoundedCachedThreadPool(numCoreWorkerThreads, maxWorkerThreads, maxJobQueueSize);
        }
    }

    /**
     * Called when the manager is ready.
     */
    @Override
    public synchronized void onReadyHook()
    {
        // Without a scheduler this node started with jobs disabled, so it neither clears statuses
        // nor registers for events.
        if (scheduler == null)
        {
            return;
        }

        // clear the configuration status objects for this beehive
        clearConfigStatus(ServerEnvironment.getInstance().getAppInstanceId());

        if (jobsAllowed)
        {
            // register as listener for job scheduling requests
            EventMgrImpl
                            .getInstance()
                            .registerEventHandler(this, SCHEDULE_CHANNEL);

            // start scheduled jobs
            var env = ServerEnvironment.getInstance();
            int jobPollingInterval = DEFAULT_JOB_SCHEDULER_INTERVAL_SECONDS;
            var pollInterval = env.getProperty("dralelor.job.pollInterval");

            if (pollInterval != null)
            {
                try
                {
                    jobPollingInterval = Integer.parseInt(pollInterval);
                }
                catch (NumberFormatException ne)
                {
                    // ignore and keep default
                }
            }

            // The interval must be stored before the scheduling threads start, because
            // startJobSchedulingThreads aligns itself through getMsUntilNextPollingInterval, which
            // reads the stored value.
            setJobPollingInterval(jobPollingInterval);
            this.startJobSchedulingThreads(jobPollingInterval);
            jobLogger.info(Format.format("Job Manager Started. Polling interval [{}] seconds.",
                new Object[] { Integer.valueOf(jobPollingInterval) }));
            startHungJobDetector();
        }

        // stuff to support e-mailing status notification
        if (statusNotificationEnabled)
        {
            this.mailServer = ServerEnvironment.getInstance().getProperty("dralelor.SMTPServer");
            this.mailProvider = (MailProvider)NamingMgr.getInstance().lookupProvider("MailProvider");

            // When no provider is found, notifications are switched off for the rest of this
            // manager's life, so sendStatusNotification returns early from then on.
            if (mailProvider == null)
            {
                com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, JobUtils.JOB_LOG_CATEGORY, this, "ISH-CORE-2706");
                statusNotificationEnabled = false;
            }
        }
    }

    /**
     * Called when the manager is shut down.
     */
    @Override
    public synchronized void onShutdownHook()
    {
        // clear the configuration status objects for this beehive
        clearConfigStatus(ServerEnvironment.getInstance().getAppInstanceId());

        // With no scheduler, only a lazily created executor may exist. The other services are null
        // here and must not be passed to shutdownAndAwait.
        if (scheduler == null)
        {
            if (jobExecutorService != null)
            {
                // stop the active Job threads immediately.
                shutdownAndAwait(jobExecutorService);
            }
            jobLogger.info("Job Manager Stopped.");
            return;
        }

        // If the executor was never created, jobExecutorService is still null here, while
        // scheduler and singleSchedulerThread are always created together above.
        shutdownAndAwait(scheduler, jobExecutorService, singleSchedulerThread);
        jobLogger.info("Job Manager Stopped.");
    }

    /**
     * Shuts down the executor services and waits up to 30 seconds each for running Threads to terminate.
     * 
     * @param services the ExecutorService(s)
     */
    private void shutdownAndAwait(ExecutorService... services)
    {
        // All services are told to stop first and only then awaited. Otherwise each 30-second wait
        // would delay stopping the next service.
        for (ExecutorService service : services)
        {
            service.shutdownNow();
        }

        for (ExecutorService service : services)
        {
            try
            {
                // The wait can add up to 30 seconds per service. An interrupt is swallowed and the
                // loop moves on to the next service.
                service.awaitTermination(30, TimeUnit.SECONDS);
            }
            catch (InterruptedException e)
            {
                // Ignore while shutting down
            }
        }
    }

    /**
     * @see com.dralelor.beehive.core.capi.job.JobMgr#createSchedule(com.dralelor.beehive.core.capi.domain.Domain, java.lang.String)
     */
    @Override
    public Schedule createSchedule(Domain domain, String id)
    {
        if (domain == null || id == null)
        {
            jobLogger.warn(Format.format("Schedule was not created. Reason [domain or id values is invalid]. Domain [{}]. Id [{}]",
                new Object[] { domain, id }));
            return null;
        }

        // This lookup and the create below are not atomic, so two concurrent callers with the same
        // id can both pass this check.
        Schedule schedule = getScheduleByID(domain, id);
        if (schedule != null)
        {
            jobLogger.warn(Format.format("Schedule was not created. Reason [schedule id is already in use]. Domain [{}]. Id [{}]",
                new Object[] { domain, id }));
            return null;
        }

        SchedulePO ret = getScheduleFactory().create(domain);
        ret.setID(id);
        // New schedules start disabled, so a caller has to enable one explicitly before the poller
        // runs it.
        ret.setEnabled(false);
        ret.setPublish(true);

        return ret;
    }

    /**
     * @see com.dralelor.beehive.core.capi.job.JobMgr#clearResourcesForJobConfiguration(com.dralelor.beehive.core.capi.job.Schedule)
     */
    @Override
    public void clearResourcesForJobConfiguration(Schedule schedule)
    {
        if (schedule != null)
        {
            schedule.setResources(null);
        }
    }

    /**
     * @see com.dralelor.beehive.core.capi.job.JobMgr#associateResourcesWithJobConfiguration(List<Resource>,
     *      com.dralelor.beehive.core.capi.job.Schedule)
     */
    @Override
    public void associateResourcesWithJobConfiguration(List<Resource> resources, Schedule schedule)
    {
        // Resources are joined with "|" and no trailing separator, for example "a|b|c". A resource
        // string that itself contains "|" would be split apart when it is read back. An empty list
        // stores an empty string, not null.
        StringBuilder serializedResources = new StringBuilder();
        Iterator<Resource> iter = resources.iterator();

        while (iter.hasNext())
        {
            Resource resource = iter.next();
            serializedResources.append(resource.toDBString());
            if (iter.hasNext())
            {
                serializedResources.append(RESOURCE_SEPARATOR);
            }
        }

        if (com.dralelor.beehive.core.capi.log.Logger.isLogScopeEnabled(LogScope.DEBUG))
        {
            com.dralelor.beehive.core.capi.log.Logger.log(LogScope.DEBUG, JobUtils.JOB_LOG_CATEGORY, this, "ISH-CORE-3662",
                JobUtils.getScheduleId(schedule), serializedResources.toString());
        }

        schedule.setResources(serializedResources.toString());
    }

    /**
     * @see com.dralelor.beehive.core.capi.job.JobMgr#getResourcesAssociatedWithJobConfiguration(com.dralelor.beehive.core.capi.job.Schedule)
     */
    @Override
    public List<Resource> getResourcesAssociatedWithJobConfiguration(Schedule schedule)
    {
        ArrayList<Resource> resources = new ArrayList<Resource>();
        String serializedResources = (LegacyUtils.safeGet(schedule.getResources()));

        String[] resourceStrings = null;
        if (serializedResources != null && serializedResources.trim().length() > 0)
        {
            // The separator is escaped because split takes a regular expression and a bare "|"
            // means alternation. Blank or whitespace-only stored values give an empty list.
            resourceStrings = serializedResources.split("\\" + RESOURCE_SEPARATOR);
            for (String resource : resourceStrings)
            {
                resources.add(Resource.fromDBString(resource));
            }
        }

        if (com.dralelor.beehive.core.capi.log.Logger.isLogScopeEnabled(LogScope.DEBUG))
        {
            com.dralelor.beehive.core.capi.log.Logger.log(LogScope.DEBUG, JobUtils.JOB_LOG_CATEGORY, this, "ISH-CORE-3663",
                JobUtils.getScheduleId(schedule), StringUtils.join(resourceStrings, ";"));
        }

        return resources;
    }

    /**
     * @see com.dralelor.beehive.core.capi.job.JobMgr#createJobConfiguration(com.dralelor.beehive.core.capi.domain.Domain)
     */
    @Override
    public JobConfiguration createJobConfiguration(Domain aDomain)
    {
        return this.createJobConfiguration(aDomain, 1);
    }

    /**
     * @see com.dralelor.beehive.core.capi.job.JobMgr#createJobConfiguration(com.dralelor.beehive.core.capi.domain.Domain, int)
     */
    @Override
    public JobConfiguration createJobConfiguration(Domain aDomain, int jobType)
    {
        if (aDomain == null)
        {
            jobLogger.warn("Job configuration will not be created. Reason [domain is null]");
            return null;
        }

        JobConfigurationPO config = getJobFactory().create(aDomain);
        config.setJobType(jobType);
        // A new configuration starts with status 2, the last execution time set to now, and this
        // instance recorded as its owner. clearConfigStatus later resets by that instance id.
        config.setStatus(JobConstants.INIT);
        config.setLastExecutionTime(new Date());
        config.setLastExecutionDuration(0);
        config.setLastExecutionInstanceId(ServerEnvironment.getInstance().getAppInstanceId());
        config.setPublish(true);

        jobLogger.info(Format.format("Created Job configuration for domain [{}]. Job type [{}]. Job Configuration [{}]",
                                     new Object[] {aDomain.getDomainName(), Integer.valueOf(jobType),
                                         JobUtils.getJobConfigurationId(config)}));
        return (config);
    }

    /**
     * @see com.dralelor.beehive.core.capi.job.JobMgr#remove(com.dralelor.beehive.core.capi.job.Schedule)
     */
    @Override
    public synchronized void remove(Schedule schedule)
    {
        remove(schedule, true);
    }

    /**
     * @see com.dralelor.beehive.core.capi.job.JobMgr#remove(com.dralelor.beehive.core.capi.job.Schedule, boolean)
     */
    @Override
    public synchronized void remove(Schedule schedule, boolean useLock)
    {
        if (schedule == null)
        {
            return;
        }

        if (useLock)
        {
            // check if the job is currently active, throw an exception back to the caller
            if (!JobUtils.lock(schedule))
            {
                throw new RemoveException("Job is currently active.");
            }
            // we have tested the lock successfully, now release it to allow removing it
            JobUtils.unlock(schedule);
        }

        Connection con = null;
        String[] bindValues = {schedule.getUUID()};
        try
        {
            con = JDBCUtils.getConnection();
            // The attribute rows are deleted before their parent rows, because the subquery finds
            // the owners through JOBCONFIGURATION.
            JDBCUtils.execute(con, DELETE_JOBCONFIGURATION_AV_STATEMENT, bindValues);
            JDBCUtils.execute(con, DELETE_JOBCONFIGURATION_STATEMENT, bindValues);
            // Both statements and the factory removal are committed together on this connection.
            // Any failure rolls back all three and is rethrown as a RemoveException, with an
            // existing RemoveException passed on unchanged.
            getScheduleFactory().remove(schedule.getUUID());
            con.commit();
        }
        catch (Exception ex)
        {
            try
            {
                if (con != null)
                {
                    con.rollback();
                }
            }
            catch (Exception exc)
            {
                // ignore exception since we already have one
            }

            if (ex instanceof RemoveException)
            {
                throw (RemoveException)ex;
            }
            throw new RemoveException(ex);
        }
        finally
        {
            JDBCUtils.close(con);
        }

        jobLogger.info(Format.format("Removed schedule [{}]", new Object[] { JobUtils.getScheduleId(schedule) }));
    }

    /**
     * @see com.dralelor.beehive.core.capi.job.JobMgr#remove(com.dralelor.beehive.core.capi.job.JobConfiguration)
     */
    @Override
    public void remove(JobConfiguration job)
    {
        // A configuration with status 1 is silently left in place rather than removed.
        if (job.getStatus() == JobConstants.RUNNING)
        {
            return;
        }
        getJobFactory().remove(job.getUUID());
    }

    /**
     * @see com.dralelor.beehive.core.capi.job.JobMgr#getJobConfigurationByUUID(java.lang.String)
     */
    @Override
    public JobConfiguration getJobConfigurationByUUID(String uuid)
    {
        return (getJobFactory().getObjectByPrimaryKey(uuid));
    }

    /**
     * @see com.dralelor.beehive.core.capi.job.JobMgr#getScheduleByUUID(java.lang.String)
     */
    @Override
    public Schedule getScheduleByUUID(String uuid)
    {
        return (getScheduleFactory().getObjectByPrimaryKey(uuid));
    }

    /**
     * @see com.dralelor.beehive.core.capi.job.JobMgr#getJobConfigurationsByName(com.dralelor.beehive.core.capi.domain.Domain,
     *      java.lang.String)
     */
    @Override
    public Iterator<JobConfigurationPO> getJobConfigurationsByName(Domain domain, String jobName)
    {
        // The newest execution comes first, which getLatestJobConfigurationByName relies on when
        // it takes the first element.
        return (getJobFactory().getObjectsBySQLWhere("domainid=? and name=? order by lastexecutiontime desc",
                                                     new String[] {domain.getUUID(), jobName}).iterator());
    }

    /**
     * Returns the job configurations that belong to the given schedule.
     */
    public Iterator<JobConfigurationPO> getJobConfigurationsBySchedule(Schedule schedule)
    {
        return (getJobFactory().getObjectsBySQLWhere("scheduleid=?", new String[] {schedule.getUUID()}).iterator());
    }

    /**
     * @see com.dralelor.beehive.core.capi.job.JobMgr#getLatestJobConfigurationByName(com.dralelor.beehive.core.capi.domain.Domain,
     *      java.lang.String)
     */
    @Override
    public JobConfiguration getLatestJobConfigurationByName(Domain domain, String jobName)
    {

        Iterator<JobConfigurationPO> jobs = getJobConfigurationsByName(domain, jobName);
        return (jobs.hasNext() ? (JobConfiguration)jobs.next() : null);
    }

    /**
     * @see com.dralelor.beehive.core.capi.job.JobMgr#getScheduleByID(com.dralelor.beehive.core.capi.domain.Domain,
     *      java.lang.String)
     */
    @Override
    public Schedule getScheduleByID(Domain domain, String id)
    {
        return (domain != null && id != null ? (Schedule)getScheduleFactory().getObjectBySecondaryKey("domainid=? and id=?",
            new String[] {domain.getUUID(), id}) : null);
    }

    /**
     * @see com.dralelor.beehive.core.capi.job.JobMgr#createJobConfigurationIterator(com.dralelor.beehive.core.capi.domain.Domain)
     */
    @Override
    public Iterator<JobConfigurationPO> createJobConfigurationIterator(Domain aDomain)
    {
        return getJobFactory().getObjectsByDomainID(aDomain.getUUID()).iterator();
    }

    /**
     * @see com.dralelor.beehive.core.capi.job.JobMgr#executeSchedule(com.dralelor.beehive.core.capi.job.Schedule)
     */
    @Override
    public boolean executeSchedule(Schedule schedule)
    {
        return executeSchedule(schedule, true);
    }

    /**
     * @see com.dralelor.beehive.core.capi.job.JobMgr#executeSchedule(com.dralelor.beehive.core.capi.job.Schedule, boolean)
     */
    @Override
    public boolean executeSchedule(Schedule schedule, boolean skipPreconditionCheck)
    {
        String scheduleLogId = JobUtils.getScheduleId(schedule);
        // A node without jobs forwards the request to the cluster only if some registered server
        // allows jobs. Otherwise it runs the job locally on a default-sized pool. Returning true
        // means only that the event was sent.
        if (!isEnabled() && isAJobServerAvailable())
        {
            // The login is captured here because the receiving node has no session and gets the
            // login through the event.
            String login = getSessionLogin();
            jobLogger.info(Format.format("Sending Multicast Event for schedule [{}] with login [{}]",
                                         new Object[] {scheduleLogId, login}));
            var event = new ScheduleJobRequestEvent(schedule.getUUID(), skipPreconditionCheck, login);

            try
            {
                EventMgrImpl //
                  .getInstance() //
                  .distributeEvent(event, SCHEDULE_CHANNEL);

                return true;
            }
            catch (IOException e)
            {
                com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, JobUtils.JOB_LOG_CATEGORY, this, "ISH-CORE-3683", e, scheduleLogId);
                return false;
            }
        }

        // We get to this point either on a job server or when no job server is available.
        // The executor service is created on demand with default values if it does not exist yet.
        ensureJobExecutorService(DEFAULT_NUMBER_WORKER_THREADS, DEFAULT_NUMBER_WORKER_THREADS * 3,
            DEFAULT_NUMBER_WORKER_THREADS * 3 * 3);
        return executeSchedule(schedule, skipPreconditionCheck, null);
    }

    /**
     * Iterate over server infos and check if there is any server that has jobs allowed flag set to true.
     * 
     * @return true if there is (at least) one job server available
     */
    private boolean isAJobServerAvailable()
    {
        var infoIter = ServerRegistrationMgrImpl //
                        .getInstance() //
                        .createServerInfoIterator();

        while (infoIter.hasNext())
        {
            var info = (com.dralelor.beehive.core.internal.registration.ServerInformation) infoIter.next();
            com.dralelor.beehive.core.capi.log.Logger.log(LogScope.DEBUG, JobUtils.JOB_LOG_CATEGORY, this, "ISH-CORE-3684", info.getHost(), info.getPort(),
                info.isJobsAllowed());

            if (info.isJobsAllowed())
            {
                return true;
            }
        }
        return false;
    }

    private String getSessionLogin()
    {
        var mgr = (SessionMgr)NamingMgr.getInstance().lookupManager("SessionMgr");
        String login = null;
        var session = mgr.getCurrentSession();
        if (session != null)
        {
            var user = session.getUser();
            if (user != null && !user.isAnonymous())
            {
                try
                {
                    login = user.getProfile().getCredentials().getLogin();
                }
                catch (Exception ex)
                {
                    jobLogger.error(Format.format("Cannot determine login from session user [{}]. Session [{}]",
                                                  new Object[] {user.getID(), session.getSessionID()}), ex);
                }
            }
        }

        return login;
    }

    /**
     * Internal call which allows to provide a session login if session cannot be referenced from everywhere, for
     * example because of scheduling from within multicast event callbacks.
     * 
     * @param login
     * @see #executeSchedule(Schedule, boolean)
     * @see #getSessionLogin()
     */
    private boolean executeSchedule(Schedule schedule, boolean skipPreconditionCheck, String login)
    {
        String scheduleLogStr = JobUtils.getScheduleId(schedule);
        jobLogger.info(Format.format("Job [{}], Submitting Job Schedule for execution. ThreadId: {}", new Object[] {
            scheduleLogStr, getThreadID() }));
        try
        {
            var runSingleJob = new RunSingleJob(schedule, skipPreconditionCheck, runningJobs);
            if (login != null)
            {
                runSingleJob.setLogin(login);
            }
            // Asynchronous execution: true means only that the job was queued. The job is rejected
            // once 9n jobs are waiting and all 3n threads are busy.
            jobExecutorService.submit(runSingleJob, null);

            return true;
        }
        catch (RejectedExecutionException e)
        {
            // this can happen if the job executor service is shutdown or its queue is full.
            jobLogger.error(Format.format("Job [{}] was rejected for execution due to current job load.", new Object[] {
                scheduleLogStr }), e);
            return false;
        }
    }

    /**
     * @see com.dralelor.beehive.core.capi.job.JobMgr#executeScheduleSynchronous(com.dralelor.beehive.core.capi.job.Schedule)
     */
    @Override
    public boolean executeScheduleSynchronous(Schedule schedule)
    {
        String scheduleLogStr = JobUtils.getScheduleId(schedule);
        // Unlike executeSchedule, this forwards whenever jobs are disabled, without checking that
        // a job server exists, and returns true without waiting for the job to finish.
        if (!isEnabled())
        {
            jobLogger.info(Format.format("Sending Multicast Event for schedule [{}]", new Object[] {scheduleLogStr}));
            ScheduleJobRequestEvent event = new ScheduleJobRequestEvent(schedule.getUUID(), true, null);

            try
            {
                EventMgrImpl
                                .getInstance()
                                .distributeEvent(event, SCHEDULE_CHANNEL);
                return true;
            }
            catch (IOException e)
            {
                com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, JobUtils.JOB_LOG_CATEGORY, this, "ISH-CORE-3687", e,
                    scheduleLogStr);

                return false;
            }
        }

        jobLogger.info(Format.format("Job [{}], Submitting Job Schedule for execution. ThreadId: {}", new Object[] {
            scheduleLogStr, getThreadID() }));
        RunSingleJob runJob = new RunSingleJob(schedule, true, runningJobs);

        Boolean result = Boolean.FALSE;
        try
        {
            // On a node where jobs are allowed, onStartupHook has created the executor. This path
            // never calls ensureJobExecutorService.
            Future<Boolean> jobHandle = jobExecutorService.submit((Callable<Boolean>)runJob);
            // The calling thread blocks until the job ends. The result stays false on rejection,
            // interrupt or a job exception. The interrupt flag is not restored.
            result = jobHandle.get();
            jobLogger.info(Format.format("Completed Job Schedule [{}]. Result [{}]",
                                            new Object[] {scheduleLogStr, result}));
        }
        catch (RejectedExecutionException e)
        {
            // this can happen if the job executor service is shutdown
            // just return the rejected job back to caller, and let him decide on what to
            // do with it
            jobLogger.error(Format.format("Job [{}] was rejected for execution due to current job load.",
                                          new Object[] {scheduleLogStr}), e);
        }
        catch (InterruptedException e)
        {
            // this can happen if the job execution was aborted
            // should be ok, since we do not want a job to be executed anyway in that
            // state
            jobLogger.error("Job thread interrupted.", e);
        }
        catch (ExecutionException e)
        {
            // this can happen if a runtime exception was thrown during job execution
            jobLogger.error("Job thread execution exception.", e);
        }

        return result;
    }

    /**
     * @see com.dralelor.beehive.core.capi.job.JobMgr#getJobDomainID(com.dralelor.beehive.core.capi.job.JobConfiguration)
     */
    @Override
    public String getJobDomainID(JobConfiguration jobConfig)
    {
        // The site takes precedence over the domain as the job's domain id.
        return (jobConfig.getSite() != null ? jobConfig.getSite().getUUID() : jobConfig.getDomain().getUUID());
    }

    /**
     * Schedule the job for execution and await its result.
     * 
     * @param aConfig Job configuration object
     * @return true if the job was completed (i.e. regardless of the result) or false otherwise (e.g. if the job was
     *         rejected)
     */
    @Override
    public boolean executeJobSynchronous(JobConfiguration aConfig)
    {
        if (!isEnabled() && isAJobServerAvailable())
        {
            jobLogger.info(
                Format.format("Despite Synchronous Request, Sending Multicast Event for job configuration [{}]",
                    new Object[] { JobUtils.getJobConfigurationId(aConfig) }));
            // Forwarded configurations run on the receiving node through
            // executeJobImmediate(config, true), so there they take the job lock.
            var event = new JobConfigurationEvent(aConfig.getUUID());
            try
            {
                EventMgrImpl.getInstance().distributeEvent(event, SCHEDULE_CHANNEL);
                return true;
            }
            catch (IOException e)
            {
                com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, JobUtils.JOB_LOG_CATEGORY, this, "ISH-CORE-3689", e,
                    JobUtils.getJobConfigurationId(aConfig));
                return false;
            }
        }

        // We get to this point either on a job server or when no job server is available.
        // The executor service is created on demand with default values if it does not exist yet.
        ensureJobExecutorService(DEFAULT_NUMBER_WORKER_THREADS, DEFAULT_NUMBER_WORKER_THREADS * 3, DEFAULT_NUMBER_WORKER_THREADS * 3 * 3);
        return scheduleJobImmediate(aConfig);
    }

    /**
     * Execute a single Job
     * 
     * @param aConfig Job Configuration object
     */
    @Override
    public boolean executeJob(JobConfiguration aConfig)
    {
        if (!isEnabled() && isAJobServerAvailable())
        {
            jobLogger.info(
                Format.format("Sending Multicast Event for job configuration [{}]",
                    new Object[] { JobUtils.getJobConfigurationId(aConfig) }));
            var event = new JobConfigurationEvent(aConfig.getUUID());
            try
            {
                EventMgrImpl.getInstance().distributeEvent(event, SCHEDULE_CHANNEL);
                return true;
            }
            catch (IOException e)
            {
                com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, JobUtils.JOB_LOG_CATEGORY, this, "ISH-CORE-3689", e,
                    JobUtils.getJobConfigurationId(aConfig));
                return false;
            }
        }

        // We get to this point either on a job server or when no job server is available.
        // The executor service is created on demand with default values if it does not exist yet.
        ensureJobExecutorService(DEFAULT_NUMBER_WORKER_THREADS, DEFAULT_NUMBER_WORKER_THREADS * 3,
            DEFAULT_NUMBER_WORKER_THREADS * 3 * 3);
        return executeJobImmediate(aConfig);
    }

    /**
     * Reset the status of all Job configuration objects with the InstanceID equals the appInstanceId to status 0.
     * 
     * @param appInstanceId
     */
    public void clearConfigStatus(String appInstanceId)
    {
        try
        {
            JobUtils.beginTransaction();
            var instances = getJobFactory().getObjectsBySQLWhere("LASTEXECUTIONINSTANCEID=?",
                new String[] { appInstanceId });
            // Every configuration last run by the given instance and not already at status 0 is
            // set to 0 with error code 1. The error text depends on whether that instance is this
            // server.
            Integer status = JobConstants.FINISHED;
            Integer errorCode = Integer.valueOf(1); // means not ok
            var errorText = ServerEnvironment.getInstance().getAppInstanceId().equals(appInstanceId)
                ? "Server restart while processing job." // its this server
                : "Job execution aborted."; // its another server in this system
            final List<String> jobIds = new ArrayList<>();
            for (var job : instances)
            {
                if (job.getStatus() != JobConstants.FINISHED) // only change jobs not already in the target status
                {
                    jobIds.add(JobUtils.getJobConfigurationId(job) + ", original status [" + job.getStatus() + "]");
                    job.setStatus(status.intValue());
                    job.setErrorCode(errorCode.intValue());
                    job.setErrorText(errorText);
                    job.setPublish(true);
                }
            }
            // The count below covers only the configurations that changed. Any exception rolls
            // back every change made in the transaction.
            JobUtils.commitTransaction();
            var sb = new StringBuilder()
                            .append("Reset Job configuration status.")
                            .append(" Original number of Jobs [")
                            .append(instances.size())
                            .append("].")
                            .append(" Number of qualified jobs [")
                            .append(jobIds.size())
                            .append("]");
            if (jobIds.size() > 0)
            {
                sb.append(" Target appInstanceId [").append(appInstanceId).append("].");
                sb.append(" New Job status [").append(status).append("].");
                sb.append(" Job error code [").append(errorCode).append("].");
                sb.append(" Job Error text [").append(errorText).append("].");
            }
            jobLogger.info(sb.toString());
        }
        catch (Exception ex)
        {
            com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, JobUtils.JOB_LOG_CATEGORY, this, "ISH-CORE-2629", ex);
            JobUtils.rollbackTransaction();
        }
    }

    /**
     * Determines the number of Job tasks submitted since the last call of this method.
     * 
     * @see com.dralelor.beehive.core.capi.job.JobMgr#getTotalJobCount()
     */
    @Override
    public synchronized long getTotalJobCount()
    {
        long jobsRunSinceLastRequest = 0;
        long currentJobCount = 0;

        // These statistics accessors assume jobExecutorService is a ThreadPoolExecutor that has
        // already been created. Before onStartupHook or the first lazy ensureJobExecutorService
        // call, the field is null and these casts fail with a NullPointerException.
        ThreadPoolExecutor threadPool = (ThreadPoolExecutor)jobExecutorService;
        currentJobCount = threadPool.getTaskCount();

        // This is a delta against the count remembered from the previous call, so each call resets
        // the baseline. Two monitors calling it would each see only part of the jobs. The method
        // is synchronized so the read and the reset happen as a single step.
        jobsRunSinceLastRequest = (currentJobCount - jobCountAtLastInterval);
        jobCountAtLastInterval = currentJobCount;

        return jobsRunSinceLastRequest;
    }

    /**
     * Returns the remaining capacity that the Job JobThreadPoolExecutor can accept before being full
     * 
     * @see com.dralelor.beehive.core.capi.job.JobMgr#getJobPoolRemainingQueueCapacity()
     */
    @Override
    public int getJobPoolRemainingQueueCapacity()
    {
        ThreadPoolExecutor threadPool = (ThreadPoolExecutor)jobExecutorService;
        return (threadPool.getQueue().remainingCapacity());
    }

    /**
     * Returns the current number of Jobs in the Job JobThreadPoolExecutor
     * 
     * @see com.dralelor.beehive.core.capi.job.JobMgr#getJobPoolQueueSize()
     */
    @Override
    public int getJobPoolQueueSize()
    {
        ThreadPoolExecutor threadPool = (ThreadPoolExecutor)jobExecutorService;
        return (threadPool.getQueue().size());
    }

    /**
     * Returns the current number of Job threads with currently running work.
     * 
     * @see com.dralelor.beehive.core.capi.job.JobMgr#getJobPoolActiveThreads()
     */
    @Override
    public int getJobPoolActiveThreads()
    {
        ThreadPoolExecutor threadPool = (ThreadPoolExecutor)jobExecutorService;
        return (threadPool.getActiveCount());
    }

    /**
     * Returns the number of worker threads in the JobThreadPoolExecutor
     * 
     * @see com.dralelor.beehive.core.capi.job.JobMgr#getJobPoolSize()
     */
    @Override
    public int getJobPoolSize()
    {
        ThreadPoolExecutor threadPool = (ThreadPoolExecutor)jobExecutorService;
        return (threadPool.getPoolSize());
    }

    /**
     * Cumulative total number of jobs for all Job scheduling job threads by Job ThreadPoolExecutor
     * 
     * @see com.dralelor.beehive.core.capi.job.JobMgr#getTotalScheduledJobCount()
     */
    @Override
    public long getTotalScheduledJobCount()
    {
        var threadPool = (ThreadPoolExecutor)jobExecutorService;
        return (threadPool.getTaskCount());
    }

    /**
     * Cumulative total number of completed jobs for all Job scheduling job threads by Job ThreadPoolExecutor
     */
    @Override
    public long getTotalCompletedJobCount()
    {
        var threadPool = (ThreadPoolExecutor)jobExecutorService;
        return (threadPool.getCompletedTaskCount());
    }

    /**
     * Return total scheduling time in milliseconds. The total scheduling time is the time required to query the
     * scheduled job list and config list, insert the scheduling task for each job into the TheadpoolExecutor. This is
     * the time before a job actually is put in a running state.
     * 
     * @see com.dralelor.beehive.core.capi.job.JobMgr#getTotalSchedulingTime()
     */
    @Override
    public long getTotalSchedulingTime()
    {
        return this.totalSchedulingTime.longValue();
    }

    /**
     * Add the delta value to the total scheduling time.
     * 
     * @param delta the delta value in milliseconds to add.
     * @see com.dralelor.beehive.core.capi.job.JobMgr#addTotalSchedulingTime(long)
     */
    @Override
    public void addTotalSchedulingTime(long delta)
    {
        var value = totalSchedulingTime.addAndGet(delta);

        if (com.dralelor.beehive.core.capi.log.Logger.isLogScopeEnabled(LogScope.DEBUG))
        {
            com.dralelor.beehive.core.capi.log.Logger.log(LogScope.DEBUG, JobUtils.JOB_LOG_CATEGORY, this, "ISH-CORE-3668", Long.valueOf(value));
        }
    }

    /**
     * Start the job scheduler threads.
     */
    private void startJobSchedulingThreads(int interval) throws IllegalArgumentException
    {
        jobLogger.info(Format.format("Starting Job Manager Threads with polling interval [{}] seconds",
            new Object[] { Integer.valueOf(interval) }));
        long msStartDelay = getMsUntilNextPollingInterval();

        int randomOffsetSeconds = 0;
        // The delay rounds down to whole seconds and adds one, and the call below adds one more.
        // The first poll therefore lands about two seconds after the next multiple of the polling
        // interval rather than exactly on it.
        long sStartDelay = msStartDelay / 1000 + randomOffsetSeconds + 1;
        
        // Fixed-rate scheduling runs the next poll even if the previous one is still working, only
        // delayed. An interval that is zero or negative makes the executor throw
        // IllegalArgumentException.
        scheduler.scheduleAtFixedRate(new RunNextJob(), sStartDelay + 1, interval,
            TimeUnit.SECONDS);
    }

    /**
     * Start the hung Job detector.
     */
    public void startHungJobDetector()
    {
        // Hung job detection starts immediately and then runs every 60 seconds, independently of
        // the polling interval.
        scheduler.scheduleAtFixedRate(new HungJobDetector(), 0, 60, // run every 60 seconds.
            TimeUnit.SECONDS);
    }

    /**
     * Execute the job "immediately" and wait for its result.
     * 
     * @param aConfig the job configuration to execute immediately.
     * @return boolean the job result, false if the job was rejected for execution or failed.
     */
    private boolean scheduleJobImmediate(JobConfiguration aConfig)
    {
        String jobConfigId = JobUtils.getJobConfigurationId(aConfig);
        jobLogger.info(Format.format("Job [{}], Scheduling Job to run immediately. ThreadId: {}", new Object[] {
            jobConfigId, getThreadID() }));

        Boolean result = Boolean.FALSE;
        try
        {
            Future<Boolean> jobHandle = jobExecutorService.submit((Callable<Boolean>)new RunSingleJob(aConfig, runningJobs));
            result = jobHandle.get();

            jobLogger.info(Format.format("Completed Job Configuration [{}]. Result [{}]",
                                            new Object[] { jobConfigId, result }));
        }
        catch (RejectedExecutionException e)
        {
            // this can happen if the job executor service is shutdown
            // just return the rejected job back to caller, and let him decide on what to
            // do with it
            String jobLogStr = LegacyUtils.safeGet(aConfig.getName()) + " ," + aConfig.getUUID();
            jobLogger.error(
                Format.format("Job [{}] was rejected for execution due to current job load.",
                    new Object[] { jobLogStr }), e);
        }
        catch (InterruptedException e)
        {
            // this can happen if the job execution was aborted
            // should be ok, since we do not want a job to be executed anyway in that
            // state
            jobLogger.error("Job thread interrupted.", e);
        }
        catch (ExecutionException e)
        {
            // this can happen if a runtime exception was thrown during job execution
            jobLogger.error("Job thread execution exception.", e);
        }

        return result;
    }

    /**
     * Execute the job "immediately".
     * 
     * @param aConfig the job configuration to execute immediately.
     * @return boolean true if the job was submitted, false if the job was rejected for execution.
     */
    private boolean executeJobImmediate(JobConfiguration aConfig)
    {
        return executeJobImmediate(aConfig, false);
    }
    
    /**
     * Execute the job "immediately".
     * 
     * @param aConfig the job configuration to execute immediately.
     * @param lock whether the job run should obtain the job lock.
     * @return boolean true if the job was submitted, false if the job was rejected for execution.
     */
    private boolean executeJobImmediate(JobConfiguration aConfig, boolean lock)
    {
        String jobConfigId = JobUtils.getJobConfigurationId(aConfig);
        jobLogger.info(Format.format("Job [{}], Scheduling Job to run immediately. ThreadId: {}", new Object[] {
            jobConfigId, getThreadID() }));
        try
        {
            // The lock flag defaults to false for local calls and is true only for configurations
            // received through events.
            jobExecutorService.submit(new RunSingleJob(aConfig, runningJobs, lock), null);

            return true;
        }
        catch (RejectedExecutionException e)
        {
            // this can happen if the job executor service is shutdown or its queue is full.
            jobLogger.error(Format.format("Job [{}] was rejected for execution due to current job load.",
                                          new Object[] {jobConfigId}), e);
            return false;
        }
    }
    
    /**
     * Execute a retry of the job "immediately".
     * 
     * @param aConfig the job configuration to retry immediately.
     * @return boolean true if the job was submitted, false if the job was rejected for execution.
     */
    protected boolean executeJobRetryImmediate(JobConfiguration aConfig)
    {
        String jobConfigId = JobUtils.getJobConfigurationId(aConfig);
        jobLogger.info(Format.format("Job [{}], Scheduling Job to run immediately. ThreadId: {}", new Object[] {
            jobConfigId, getThreadID() }));
        try
        {
            jobExecutorService.submit(new RetrySingleJob(aConfig, runningJobs), null);

            return true;
        }
        catch (RejectedExecutionException e)
        {
            // this can happen if the job executor service is shutdown or its queue is full.
            jobLogger.error(Format.format("Job [{}] was rejected for execution due to current job load.",
                                          new Object[] {jobConfigId}), e);
            return false;
        }
    }    

    /**
     * Gets the job polling interval in seconds.
     */
    @Override
    public int getJobPollingInterval()
    {
        return jobPollingIntervalSeconds;
    }

    /**
     * Return the delay in ms until the next polling interval.
     * 
     * @return long the milliseconds to wait until the next polling interval.
     */
    @Override
    public long getMsUntilNextPollingInterval()
    {
        // The interval is multiplied as an int before widening to long, and a zero polling
        // interval would make the modulo below divide by zero. Example: with a 60 s interval and a
        // clock at 125 000 ms, msMod is 5 000 and the result is 55 000 ms.
        long msInterval = getJobPollingInterval() * 1000;
        long msTime = System.currentTimeMillis();
        // The result lies in (0, msInterval] and is never 0. A clock that is exactly on a boundary
        // yields a full interval.
        long msMod = msTime % msInterval;
        return msInterval - msMod;
    }

    /**
     * Sets the job polling interval in seconds.
     */
    private void setJobPollingInterval(int jobPollingInterval)
    {
        jobPollingIntervalSeconds = jobPollingInterval;
    }

    /**
     * Creates and starts a new Runnable instance to run the {@link #logThreadPoolStatus()} method run periodically by
     * the singleSchedulerThread.scheduleAtFixedRate() task. This is run only when the system admin has enabled the
     * {@code dralelor.job.pool.logging.enabled} property.
     */
    private void startThreadPoolStatusLogging()
    {
        Runnable logger = new Runnable()
        {
            @Override
            public void run()
            {
                // The runnable goes through the singleton rather than an enclosing reference.
                // getInstance returns this same object.
                JobMgrImpl.getInstance().logThreadPoolStatus();
            }
        };

        singleSchedulerThread.scheduleAtFixedRate(logger, 0, THREADPOOL_LOGGING_INTERVAL_SECS,
            TimeUnit.SECONDS);
    }

    /**
     * Extracts and logs statistics from the ThreadPoolExecutor pool of worker threads
     */
    @Override
    public void logThreadPoolStatus()
    {
        ThreadPoolExecutor threadPool = (ThreadPoolExecutor)jobExecutorService;

        int activeCount = threadPool.getActiveCount();
        int corePoolSize = threadPool.getCorePoolSize();
        int largestPoolSize = threadPool.getLargestPoolSize();
        int maximumPoolSize = threadPool.getMaximumPoolSize();
        int poolSize = threadPool.getPoolSize();
        long completedTaskCount = threadPool.getCompletedTaskCount();
        long taskCount = threadPool.getTaskCount();
        int queueSize = threadPool.getQueue().size();
        int remainingQueueCapacity = threadPool.getQueue().remainingCapacity();

        String poolStatus = new String("[ activeCount=" + activeCount + "]" + " [corePoolSize=" + corePoolSize + "]"
                        + " [largestPoolSize=" + largestPoolSize + "]" + " [maximumPoolSize=" + maximumPoolSize + "]"
                        + " [poolSize=" + poolSize + "]" + " [completedTaskCount=" + completedTaskCount + "]"
                        + " [taskCount=" + taskCount + "]" + " [queueSize=" + queueSize + "]"
                        + " [remainingQueueCapacity=" + remainingQueueCapacity + "]");

        jobLogger.info(Format.format("Job Manager Thread Pool Stats: {}", new Object[] {poolStatus}));
    }

    /**
     * Sends the job status by mail if the respective preference for notification is enabled.
     * 
     * @param result the job result
     * @param jobConfig the job configuration
     * @param jobStatus the job status
     * @param exception the exception or {@code null}
     */
    protected void sendStatusNotification(PipelineResult result, JobConfiguration jobConfig, JobStatus jobStatus, Exception exception)
    {
        String to = null;
        String from = null;
        String cc = null;
        String bcc = null;
        String subject = null;

        Schedule schedule = jobConfig.getSchedule();

        // The checks run from the cheapest global switch to the schedule-specific ones. Any one of
        // them failing means no request or template work is done.
        if (!statusNotificationEnabled || (mailServer == null) || (mailProvider == null))
        {
            return;
        }

        // no notification defined for JobConfiguration
        if (schedule == null)
        {
            return;
        }

        // notification is disabled for Schedule
        if (!schedule.isNotificationEnabled())
        {
            return;
        }

        // nofication will not be sent due to invalid from address
        if (schedule.getEmailFrom() != null && StringUtils.equalsIgnoreCase("donotreply@Sites.com", schedule.getEmailFrom()))
        {
            com.dralelor.beehive.core.capi.log.Logger.log(LogScope.DEBUG, JobUtils.JOB_LOG_CATEGORY, this,
                "No status notification sent for job '" + schedule.getID() + "' since email from 'donotreply@Sites.com' is an invalid address.");
            return;
        }

        // notification is disabled for schedule + current status combination
        if (!sendNotification(jobStatus, schedule))
        {
            // The filter is matched by substring against the upper-cased status name. A status
            // name that is contained in a longer listed name also matches.
            return; // status not set so no further processing needed
        }
        // get the request so we can build up the PDict, probably non-existent (depending on the execution cause), so we have to manage the
        // pdict lifecycle
        Request request = Request.getCurrent();
        String localeID = null;
        DomainMgr domainMgr = (DomainMgr)NamingMgr //
                        .getInstance() //
                        .lookupManager("DomainMgr");
        PipelineDictionary pdict;
        boolean removeRequest = false;

        // Scheduled runs often have no current request, so one is created here and removed again
        // after template processing.
        if (request == null)
        {
            RequestMgr requestMgr = RequestMgrImpl.getInstance();
            request = requestMgr.createJobRequest(jobConfig.getUUID(), getJobDomainID(jobConfig));
            removeRequest = true;
        }

        pdict = request.getPipelineDictionary();

        // First create the PipelineDictionary if not already existing
        if (pdict == null)
        {
            pdict = new PipelineDictionaryImpl();

            // Set the system domain and the job configuration
            pdict.put("CurrentDomain", domainMgr.getSystemDomain());
            pdict.put("JobConfiguration", jobConfig);

            request.setPipelineDictionary(pdict);
        }

        // Then add additional properties that are either only later on or not necessarily already included
        InstanceType instanceType = ServerEnvironment.getInstance().getInstanceType();

        pdict.put("InstanceType", instanceType.name().toLowerCase());

        String instanceName = PropertyMgr.getInstance().getProperty(WEB_SERVER_FQDN);
        if (instanceName != null)
        {
            pdict.put("InstanceName", instanceName);
        }

        pdict.put("JobStatus", jobStatus.toString());

        if (result != null)
        {
            pdict.put("JobResult", result);
        }

        if (exception != null)
        {
            pdict.put("JobException", exception);
        }

        // get the object used here -- fetch the template
        TemplateIdentifier mailTemplate = new TemplateIdentifier("job/jobstatusemail");

        mailTemplate.setDomain(domainMgr.getSystemDomain());
        // Most likely in case of scheduled job execution the request is not locale dependent but still use current locale
        localeID = request.getURLLanguageID();
        mailTemplate.setLanguage(localeID);

        // process the template
        Mail mail = mailProvider.processTemplate(mailTemplate);

        // dispose the request we have created before if necessary
        if (removeRequest)
        {
            RequestMgr requestMgr = RequestMgrImpl.getInstance();
            requestMgr.removeRequest();
        }

        // obtain mail subject
        if (mail != null && mail.getMailSubject() != null)
        {
            subject = mail.getMailSubject();
        }

        // obtain the mail addresses from the schedule
        if (mail != null)
        {
            if (schedule.getEmailTo() != null)
            {
                to = LegacyUtils.safeGet(schedule.getEmailTo());
            }
            if (schedule.getEmailFrom() != null)
            {
                from = LegacyUtils.safeGet(schedule.getEmailFrom());
            }
            if (schedule.getEmailCc() != null)
            {
                cc = LegacyUtils.safeGet(schedule.getEmailCc());
            }
            if (schedule.getEmailBcc() != null)
            {
                bcc = LegacyUtils.safeGet(schedule.getEmailBcc());
            }
        }

        com.dralelor.beehive.core.capi.log.Logger.log(LogScope.DEBUG, JobUtils.JOB_LOG_CATEGORY, this, "ISH-CORE-3670",
            new String[] { from, to, cc, bcc, subject });
        // we just write here into the queue, the queue will take care to
        // figure out how to send it out
        try
        {
            // mail can be null when processing produced nothing. It is passed on unchanged, and a
            // failure here is only logged so the job is not aborted.
            if (mailProvider.sendMail(mail, (subject == null ? "" : subject), to, cc, bcc, from))
            {
                com.dralelor.beehive.core.capi.log.Logger.log(LogScope.DEBUG, JobUtils.JOB_LOG_CATEGORY, this, "Mail successfully sent.");
            }
            else
            {
                com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, JobUtils.JOB_LOG_CATEGORY, this,
                    "Mail could not be added to internal queue!");
            }
        }
        catch (Exception e)
        {
            // just log the error here, anyhow the job needs to continue
            com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, JobUtils.JOB_LOG_CATEGORY, this, "Exception sending mail: " + e.getMessage(), e);
        }
    }

    private boolean sendNotification(JobStatus jobStatus, Schedule schedule)
    {
        // A missing filter yields an empty string through safeGet, which matches no status.
        String notificationFilter = LegacyUtils.safeGet(schedule.getNotificationFilter()).toUpperCase();
        // the filter contains the names of the job statuses to notify about
        return notificationFilter.contains(jobStatus.toString());
    }

    /**
     * Creates a bounded cached thread pool for the job queue execution.
     * 
     * @param corePoolSize the core pool size for the created ThreadPoolExecutor.
     * @param maximumPoolSize the max pool size for the created ThreadPoolExecutor.
     * @param queueSize the bounded queue size for the created ThreadPoolExecutor
     * @return ExecutorService the cached thread pool.
     */
    private static ExecutorService newBoundedCachedThreadPool(int corePoolSize, int maximumPoolSize, int queueSize)
    {
        // The bounded queue means extra threads above the core size start only after the queue is
        // full. Idle threads above the core size end after 60 seconds.
        return new JobThreadPoolExecutor(corePoolSize, maximumPoolSize, 60L, TimeUnit.SECONDS,
                                         new LinkedBlockingQueue<Runnable>(queueSize));
    }

    public String getThreadID()
    {
        var sb = new StringBuilder(64);
        sb.append(Thread.currentThread().getName())
          .append('[')
          .append(Thread.currentThread().getId())
          .append(']');

        return sb.toString();
    }

    /**
     * Whether job resources should be cleaned up.
     */
    public boolean isCleanupJobResources()
    {
        return cleanupJobResources;
    }

    /**
     * @see com.dralelor.beehive.core.capi.job.JobMgr#randomizeJobStartTime(java.util.Date)
     */
    @Override
    public Date randomizeJobStartTime(Date date)
    {
        long start;
        // does not make sense on internal instances
        if (ServerEnvironment.getInstance().isInternalInstance())
        {
            start = date.getTime();
        }
        else
        {
            // start between +0 and +50min
            var random = Math.round((float)Math.abs((Math.random() * 50)));
            com.dralelor.beehive.core.capi.log.Logger.log(LogScope.DEBUG, JobUtils.JOB_LOG_CATEGORY, this, "ISH-CORE-3671",
                Integer.valueOf(random));

            // random is an int, so random * 1000 * 60 is computed in int. The maximum of 50 gives
            // 3 000 000, which stays far below overflow.
            start = date.getTime() + random * 1000 * 60;
        }
        return new Date(start);
    }

    private SchedulePOFactory getScheduleFactory()
    {
        return ((SchedulePOFactory)NamingMgr.getInstance().lookupFactory(SchedulePO.class));
    }

    private JobConfigurationPOFactory getJobFactory()
    {
        return ((JobConfigurationPOFactory)NamingMgr.getInstance().lookupFactory(JobConfigurationPO.class));
    }

    /**
     * @see com.dralelor.beehive.core.capi.job.JobMgr#isEnabled()
     */
    @Override
    public boolean isEnabled()
    {
        return (jobsAllowed);
    }

    /**
     * @see com.dralelor.beehive.core.capi.job.JobMgr#isScheduling()
     */
    @Override
    public boolean isScheduling()
    {
        return isScheduling;
    }

    /**
     * @see com.dralelor.beehive.core.capi.job.JobMgr#isSchedulingHungJobDetection()
     */
    @Override
    public boolean isSchedulingHungJobDetection()
    {
        return isSchedulingHungJobDetection;
    }

    @Override
    public void stopScheduling(boolean stopHungJobDetection)
    {
        isScheduling = false;
        // Stopping scheduling can leave hung job detection running. startScheduling always turns
        // both back on.
        isSchedulingHungJobDetection = !stopHungJobDetection;
        jobLogger.info(Format.format("Stopping scheduling of jobs; hung detection stopping={}. ThreadId: {}",
                                     new Object[] {Boolean.valueOf(stopHungJobDetection), getThreadID()}));

    }

    @Override
    public void startScheduling()
    {
        isScheduling = true;
        isSchedulingHungJobDetection = true;
        jobLogger.info(Format.format("Restarting scheduling of jobs. ThreadId: {}", new Object[] {getThreadID()}));
    }

    @Override
    public String getRunningJobsSnapshot()
    {
        return runningJobs.toString();
    }
    
    @Override
    public void handleEvent(Serializable event, String channel) throws IOException {
        // Events reach only registered job nodes. This guard covers a node whose jobs were turned
        // off after registration.
        if(!isEnabled()) {    	
        	jobLogger.info("Ignoring multicast event because jobs are disabled");		
        	return;        	
        }
        
		if (event instanceof ScheduleJobRequestEvent) {
			handleScheduleJobRequestEvent(event);	
	
		} else if (event instanceof JobConfigurationEvent) {
			var configEvent = (JobConfigurationEvent) event;
			var config = getJobConfigurationByUUID(configEvent.getId());
			
			if (config != null) {
				jobLogger.info(Format.format("Received job event. Job configuration [{}]",
												new Object[] {JobUtils.getJobConfigurationId(config)}));
                // An event-triggered run requests the job lock, unlike local executeJob calls.
                executeJobImmediate(config, true);					
						
			} else {
				jobLogger.info(Format.format("Received job event but JobConfiguration was not found. Job Configuration Id [{}]",
                          								new Object[] {configEvent.getId()}));
			}
			
		} else {	
			jobLogger.warn(Format.format("Received unexpected event [{}]", new Object[] {event}));
		}
	}
	
    private void handleScheduleJobRequestEvent(Serializable event) {
    	var scheduleEvent = (ScheduleJobRequestEvent) event;
    	
    	var schedule = getScheduleByUUID(scheduleEvent.getId());
    	
    	if (schedule != null) {
    		var login = scheduleEvent.getLogin();
    		jobLogger.info(Format.format("Received scheduling event. Schedule [{}]. Login [{}]", new Object[]{JobUtils.getScheduleId(schedule), login}));
    		// This internal overload bypasses the forwarding check and uses the login from the
    		// event, because no session exists in this callback.
    		executeSchedule(schedule, scheduleEvent.isSkipPreconditionCheck(), login);
    		
    	} else {
        	jobLogger.info(Format.format("Received scheduling event but Schedule not found. Schedule Id [{}]", new Object[]{scheduleEvent.getId()}));	    		
    	}
 	}
}
