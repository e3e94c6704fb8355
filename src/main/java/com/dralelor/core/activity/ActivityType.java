package com.dralelor.core.activity;

/**
 * The kind of work an {@link Activity} stands for. The type is written to the log context of the
 * thread that runs the activity.
 */
public enum ActivityType
{
    /** Work of the server itself: start, shutdown, background pools. */
    SYSTEM,
    /** A storefront request. */
    STOREFRONT,
    /** A request of the business manager. */
    BUSINESS_MANAGER,
    /** A scheduled job. */
    JOB
}
