package com.dralelor.beehive.core.internal.job;

/**
 * Defines the different states of job execution.
 *
 */
public enum JobStatus
{
	/**
	 * The execution succeeded.
	 */
	SUCCESS,
	/**
	 * The execution stopped early due to an expected/known condition.
	 */
	ERROR,
	/**
	 * The execution stopped early due to an unknown error.
	 */
	EXCEPTION,
	/**
	 * The execution is known to be hung.
	 */
	HANG,
	/**
	 * The execution said to be considered for retry.
	 */
	RETRY;
}
