/*
 * Status strings a server can report; connect broadcasts only for the RUNNING and SERVING_JOBS
 * values, which it compares as literals.
 */
package com.dralelor.beehive.core.internal.registration;

public interface ServerStatusConstants {
    static final String UNKNOWN = "unknown";
    static final String STARTING = "starting";
    static final String RUNNING = "running";
    static final String STOPPING = "stopping";
    static final String STOPPED = "stopped";
    static final String TERMINATED = "terminated";
    static final String NOT_RESPONDING = "not responding";
    static final String SERVING_JOBS = "handling jobs";
}
