/*
 * Handles uncaught exceptions of job threads by logging them twice: once to the kernel job log and
 * once through the core Logger at ERROR level under the job-manager category. logUncaughtException
 * is static so that other callers can reuse it; the handler passes itself as the reference.
 */
package com.dralelor.beehive.core.internal.job;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.internal.environment.ThreadUtils;
import com.dralelor.core.logging.Format;
import com.dralelor.kernel.logging.KernelLogger;

import org.apache.log4j.Logger;

/**
 * Thread uncaught exception handler for job threads.
 *
 */
public class JobThreadUncaughtExceptionLogger implements Thread.UncaughtExceptionHandler
{
	private static final Logger jobLogger = KernelLogger.getJobLog ( JobThreadUncaughtExceptionLogger.class );

	/**
	 * (non-Javadoc)
	 * @see Thread.UncaughtExceptionHandler#uncaughtException(Thread, Throwable)
	 */
	@Override
	public void uncaughtException ( Thread thread, Throwable throwable )
	{
		logUncaughtException ( this, thread, throwable );
	}

	/**
	 * Common method to log an exception.
	 */
	public static void logUncaughtException ( Object reference, Thread thread, Throwable throwable )
	{
		// Both log calls share these arguments. The job log message only formats the throwable
		// into text, so that line carries no stack trace, while the core Logger call also receives
		// the throwable itself.
		Object[] args = { ThreadUtils.createThreadID ( thread ), throwable };
		jobLogger.error ( Format.format ( "Uncaught exception in Job Thread [{}]. Exception [{}]", args ) );
		com.dralelor.beehive.core.capi.log.Logger.log ( LogScope.ERROR, JobUtils.JOB_LOG_CATEGORY, reference, "ISH-CORE-2688", throwable, args );
	}
}
