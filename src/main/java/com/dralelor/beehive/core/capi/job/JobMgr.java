package com.dralelor.beehive.core.capi.job;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.internal.job.JobConfigurationPO;
import com.dralelor.beehive.core.internal.resource.Resource;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Central manager for schedules, job configurations, execution and the job thread pool; registered
 * under REGISTRY_NAME.
 */
public interface JobMgr extends Manager
{
    String REGISTRY_NAME = "JobMgr";

    /**
     * create a schedule for this domain
     * 
     * @param domain
     * @param id unique identifier
     * @return instance of schedule
     */
    public abstract Schedule createSchedule(Domain domain, String id);

    /**
     * create new job configuration
     * 
     * @return instance of job configuration
     */
    public abstract JobConfiguration createJobConfiguration(Domain domain) throws SystemException;

    /**
     * create a job configuration for the specified jobtype under the specified domain.
     * 
     * @param jobtype
     * @return instance of JobConfiguration that can be persisted later.
     */
    public JobConfiguration createJobConfiguration(Domain domain, int jobtype);

    /**
     * This API to associates the selected job ref resources with the job. If the previously associated resources are
     * contained in the new list of resources, they would get reserved automatically
     * 
     * @param jobResources
     * @param job
     */
    public void associateResourcesWithJobConfiguration(List<Resource> jobResources, Schedule job);

    /**
     * Removes all resource associations from the given schedule.
     */
    public void clearResourcesForJobConfiguration(Schedule job);

    /**
     * This API will fetch the job-resource-references associated with input job
     * 
     * @param job
     */
    public List<Resource> getResourcesAssociatedWithJobConfiguration(Schedule job);

    /**
     * delete the job from the storage
     * 
     * @param job
     */
    public void remove(Schedule job);

    /**
     * delete the job from the storage optionally deleting its job configurations as well
     * 
     * @param job
     * @param removeJobs
     */
    public void remove(Schedule job, boolean removeJobs);

    /***
     * delete the job configuration from the storage
     * 
     * @param jobConfig
     */
    public void remove(JobConfiguration jobConfig);

    /**
     * return job configuration instance for specified id
     * 
     * @param id
     * @return job configuration instance
     */
    public JobConfiguration getJobConfigurationByUUID(String id) throws SystemException;

    /**
     * return job instance for specified id
     * 
     * @param id
     * @return schedule instance
     */
    public Schedule getScheduleByUUID(String id);

    /**
     * Returns all JobConfiguration instances for given name, from most recent to least recent. Never returns null but
     * an iterator pointing to no elements if there is no job configuration found for the given name.
     * 
     * @param site
     * @param name
     */
    public Iterator<JobConfigurationPO> getJobConfigurationsByName(Domain site, String name);

    /**
     * Returns the latest JobConfiguration instance for given name.
     * 
     * @param site
     * @param name
     */
    public JobConfiguration getLatestJobConfigurationByName(Domain site, String name);

    /**
     * Finds a Schedule instance for the given job site and name.
     * 
     * @param site site
     * @param name "name" identifying the job
     * @return Schedule object
     */
    public Schedule getScheduleByID(Domain site, String name);

    /**
     * Returns an iterator over all jobs
     */
    public Iterator<JobConfigurationPO> createJobConfigurationIterator(Domain site) throws SystemException;

    /**
     * Execute the given schedule
     * 
     * @param schedule
     */
    boolean executeSchedule(Schedule schedule);

    /**
     * Execute the given schedule. Block until it has completed executing or failed
     * 
     * @param schedule
     */
    boolean executeScheduleSynchronous(Schedule schedule);

    /**
     * Execute the given schedule, either asynchronously or synchronously.
     * 
     * @param schedule
     * @param sync
     */
    boolean executeSchedule(Schedule schedule, boolean sync);

    /**
     * Execute the given job configuration
     * 
     * @param job
     */
    boolean executeJob(JobConfiguration job);

    /**
     * Execute the given job configuration Block until this job has completed executing or failed
     * 
     * @param job
     */
    boolean executeJobSynchronous(JobConfiguration job);

    /**
     * Returns the job polling interval.
     * 
     * @return the job polling interval.
     */
    int getJobPollingInterval();

    /**
     * Returns the amount of time in milliseconds remaining until the next polling interval should occur.
     * 
     * @return the amount of time in milliseconds remaining until the next polling interval should occur.
     */
    long getMsUntilNextPollingInterval();

    /**
     * Returns whether or not scheduling is currently enabled.
     * 
     * @return whether or not scheduling is currently enabled.
     */
    boolean isScheduling();

    /**
     * Returns whether or not the scheduling and hung job detecting thread is running.
     * 
     * @return whether or not the scheduling and hung job detecting thread is running.
     */
    boolean isSchedulingHungJobDetection();

    /**
     * Stop job scheduling.
     * 
     * @param immediate
     */
    void stopScheduling(boolean immediate);

    /**
     * Start or restart job scheduling
     */
    void startScheduling();

    /**
     * stuff to do once Services are up and running, upon service first start or restart
     */
    public void onStartupHook();

    /**
     * when all services are up and running
     */
    public void onReadyHook();

    /**
     * this happens always before the services shut down
     */
    public void onShutdownHook();

    /**
     * Returns total job count
     */
    public long getTotalJobCount();

    /**
     * returns the current remaining capacity for the job queue.
     */
    public int getJobPoolRemainingQueueCapacity();

    /**
     * returns the current number of jobs in the job executor queue.
     */
    public int getJobPoolQueueSize();

    /**
     * returns the current number of active threads in the job pool.
     */
    public int getJobPoolActiveThreads();

    /**
     * returns the current size of the job pool.
     */
    public int getJobPoolSize();

    /*
     * Returns total job scheduled count
     */
    public long getTotalScheduledJobCount();

    /*
     * Returns total job completed count
     */
    public long getTotalCompletedJobCount();

    /**
     * total time spent checking for runnable jobs
     */
    public long getTotalSchedulingTime();

    /**
     * add given time to totalSchedulingTime metric
     */
    public void addTotalSchedulingTime(long duration);

    /**
     * Writes the job pool figures reported by the getJobPool methods to the log.
     */
    public void logThreadPoolStatus();

    /**
     * Resolves the domain ID under which the given configuration runs.
     */
    public String getJobDomainID(JobConfiguration jobcfg);

    public boolean isEnabled();

    /**
     * randomizes the job start time
     * 
     * @param date date to add the random value
     * @return date+random value
     */
    public Date randomizeJobStartTime(Date date);
    
    /**
     * Returns information whether Job Scheduler is running and how many jobs are running.
     */
    public String getRunningJobsSnapshot();
    
}// end of interface
