/*
 * Defines the string tokens that name a process's state, used with Process.setState and getState:
 * created, run, failed and finished.
 */
package com.dralelor.beehive.core.capi.locking;

/**
 * Constants for the ProcessMgr.
 * 
 */
public interface ProcessConstants
{
	/**
	 * Definition of process states
	 */
	public static final String PROCESS_STATE_CREATED          = "created";
	public static final String PROCESS_STATE_RUN              = "run";
	public static final String PROCESS_STATE_FAILED           = "failed";
	public static final String PROCESS_STATE_FINISHED         = "finished";
	

}
