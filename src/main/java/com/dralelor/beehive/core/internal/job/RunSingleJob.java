package com.dralelor.beehive.core.internal.job;

import com.dralelor.beehive.core.capi.job.JobConfiguration;
import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.orm.capi.common.ORMObjectReference;
import com.dralelor.beehive.orm.capi.transaction.ORMCallable;

import java.util.Date;

/**
 * Runs either a single job configuration or a schedule, as the same user that was in the session
 * when this object was built.
 */
public class RunSingleJob extends ORMCallable<Boolean> implements Runnable {

    private NewJobExecutor jobExecutor = null;
    //reattached in ormCall()
    private JobConfiguration jobConfig = null;
    private Schedule schedule = null;
    //Check if the schedule should be executed without check for preconditions
    private boolean skipPreconditionCheck = false;
    //The user in the session in which the job is going to be scheduled
    private User user = null;
    //The login of the user who is asking for the job scheduling.
    private String login = null;

    // Date when the job was submitted for execution.
    private Date submissionDate = null;

    /**
     * Constructor for a simple job configuration run
     * @param jobConfig The job configuration to execute.
     * @param runningJobs The list of running jobs.
     */
    public RunSingleJob(JobConfiguration jobConfig, RunningJobs runningJobs) {
        this(jobConfig, runningJobs, false);
    }

    /**
     * Constructor for a simple job configuration run
     * @param jobConfig The job configuration to execute.
     * @param runningJobs The list of running jobs.
     * @param lock boolean flag to lock the job configuration. 
     */
    public RunSingleJob(JobConfiguration jobConfig, RunningJobs runningJobs, boolean lock) {
        this.schedule = null;
        this.jobConfig = jobConfig;
        this.jobExecutor = new NewJobExecutor(runningJobs);
        this.jobExecutor.setLockJobConfiguration(lock);

        // Captures the submitting session's user now, because ormCall may run later on a thread
        // with another session.
        getUser();
    }

    /**
     * Constructor for a scheduled (background) job run
     * @param schedule The schedule to execute.
     * @param runningJobs The list of running jobs.
     */
    public RunSingleJob(Schedule schedule, boolean skipPreconditionCheck, RunningJobs runningJobs) {
        this.jobConfig = null;
        this.schedule = schedule;
        this.jobExecutor = new NewJobExecutor(runningJobs);
        this.skipPreconditionCheck = skipPreconditionCheck;
        // The submission time is recorded only for schedule runs; the job configuration
        // constructors leave it null.
        this.submissionDate = new Date();

        getUser();
    }

    private void getUser() {
        SessionMgr mgr = (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
        Session session = mgr.getCurrentSession();
        if (session != null)
        {
            this.user = session.getUser();
        }
    }

    private void setUser(User user) {
        SessionMgr mgr = (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
        Session session = mgr.getCurrentSession();
        if (session != null)
        {
            session.setUser(user);
            session.setUserLoggedIn(true);
        }
    }

    @Override
    public Boolean ormCall() throws Exception {
        JobMgr jobMgr = (JobMgr) NamingMgr.getInstance().lookupManager("JobMgr");
        Thread currentThread = Thread.currentThread();
        try {
            // Reattaches objects from the submitting transaction to the current ORM context; the
            // schedule field decides which of the two runs.
            jobConfig = ORMObjectReference.attach(jobConfig);
            schedule = ORMObjectReference.attach(schedule);

            String login = this.login;
            // A login set explicitly wins; otherwise it is taken from a non-anonymous user. Any
            // failure while reading it is ignored and the login stays null.
            if (login == null && this.user != null && !this.user.isAnonymous()) {
                try {
                    login = this.user.getProfile().getCredentials().getLogin();
                }
                catch (Exception ex) { }
                // Logs the captured user into this thread's session, so the job runs with that
                // user's identity.
                setUser(this.user);
            }
            return (schedule == null ? this.jobExecutor.runJob(jobConfig, login)
                    : this.jobExecutor.runSchedule(schedule, login, this.skipPreconditionCheck, this.submissionDate));
        }  finally {
            // Always runs, even on failure: adds up scheduling time and renames the thread back to
            // its idle name.
            jobMgr.addTotalSchedulingTime(this.jobExecutor.getTotalSchedulingTime());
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

    public void setLogin(String login) {
        this.login = login;
    }
}
