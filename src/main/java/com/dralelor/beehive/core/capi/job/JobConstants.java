/*
 * Holds shared int and String constants for the job code: job states, job types, error codes,
 * schedule execution scopes, and two fixed messages used when a job is cancelled by a restart or
 * aborted.
 */
package com.dralelor.beehive.core.capi.job;

public interface JobConstants
{
    // job states:
    public static final int INIT = 2;
    /**
     * The state values do not follow lifecycle order: INIT is 2, RUNNING is 1 and FINISHED is 0.
     */
    public static final int RUNNING = 1;
    public static final int FINISHED = 0;

    // job types:
    public static final int JOB_TYPE_SCHEDULE = 1;
    public static final int JOB_TYPE_IMPEX = 2;
    public static final int JOB_TYPE_BATCH = 3;
    public static final int JOB_TYPE_INDEX = 4;

    // job error codes
    public static final int ERROR_CODE_NONE = 0;
    public static final int ERROR_CODE_CANCELLED = 1;
    public static final int ERROR_CODE_HANG = 2;
    public static final int ERROR_CODE_RESOURCES_UNAVAILABLE = 3;
    public static final int ERROR_CODE_GENERAL = 4;
    public static final int ERROR_CODE_RETRIES_EXHAUSTED = 5;

    public static final int SCHEDULE_EXECUTION_SCOPE_ORGANIZATION = 1;
    public static final int SCHEDULE_EXECUTION_SCOPE_SITES = 2;

    // message for job/schedule cancelling due to server restart
    public static final String SERVER_RESTART_MESSAGE = "Server restart while processing job.";

    // message for aborting job/schedule execution
    public static final String SERVER_UNAVAILABLE_MESSAGE = "Job execution aborted.";
}
