/*
 * Runs the retry of one job configuration as a task that can be handed to a thread. The
 * constructor stores the configuration and creates a NewJobExecutor bound to the shared
 * running-jobs list. ormCall hands the configuration to the executor's retryJob. Whatever the
 * outcome, it then reports the executor's scheduling time to JobMgr and renames the thread as
 * idle. run calls call and passes any exception to the uncaught-exception logger instead of
 * rethrowing it.
 */
package com.dralelor.beehive.core.internal.job;

import com.dralelor.beehive.core.capi.job.JobConfiguration;
import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.orm.capi.common.ORMObjectReference;
import com.dralelor.beehive.orm.capi.transaction.ORMCallable;

public class RetrySingleJob extends ORMCallable<Boolean> implements Runnable {

    private final NewJobExecutor jobExecutor;
    private final ORMObjectReference<JobConfiguration> jobConfig = new ORMObjectReference<JobConfiguration>();

    /**
     * Constructor.
     * @param jobconfig The job configuration to execute.
     * @param runningJobs The list of running jobs.
     */
    public RetrySingleJob(JobConfiguration jobconfig, RunningJobs runningJobs) {
        jobConfig.set(jobconfig);
        jobExecutor = new NewJobExecutor(runningJobs);
    }

    @Override
    public Boolean ormCall() throws Exception {
        // The lookup sits outside the try, so if it fails the finally block never runs and no
        // scheduling time is reported.
        JobMgr jobMgr = (JobMgr) NamingMgr.getInstance().lookupManager("JobMgr");
        try {
            return this.jobExecutor.retryJob(jobConfig.get());
        } finally {
            // This runs whether retryJob returns or throws, so the thread is always renamed
            // "JobThreadIdle|" plus its hash code.
            jobMgr.addTotalSchedulingTime(this.jobExecutor.getTotalSchedulingTime());
            Thread currentThread = Thread.currentThread();
            StringBuilder threadName = new StringBuilder(30);
            threadName.append("JobThreadIdle|").append(currentThread.hashCode());
            currentThread.setName(threadName.toString());
        }
    }

    @Override
    public void run() {
        try {
            call();
        }
        catch (Exception ex) {
            JobThreadUncaughtExceptionLogger.logUncaughtException(this, Thread.currentThread(), ex);
        }
    }
}
