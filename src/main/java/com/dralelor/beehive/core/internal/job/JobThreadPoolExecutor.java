/*
 * A thread pool named "JobPool" whose threads are tagged with the JOB activity type. After each
 * task, afterExecute logs when an ORM transaction is still running on that thread and logs any
 * throwable the task ended with. It then exits the ORM context, so the next task on that pooled
 * thread starts outside it.
 */
package com.dralelor.beehive.core.internal.job;

import com.dralelor.beehive.core.internal.environment.ThreadUtils;
import com.dralelor.beehive.orm.capi.common.ORMException;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.core.activity.ActivityType;
import com.dralelor.core.logging.Format;
import com.dralelor.kernel.ActivityThreadPoolExecutor;
import com.dralelor.kernel.logging.KernelLogger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Job specific thread pool to execute jobs.
 *
 */
public class JobThreadPoolExecutor extends ActivityThreadPoolExecutor
{
	private static final String THREAD_POOL_NAME = "JobPool";
	private static final Logger jobLogger = KernelLogger.getJobLog ( JobThreadPoolExecutor.class );

	public JobThreadPoolExecutor ( int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue )
	{
		super ( THREAD_POOL_NAME, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, ActivityType.JOB );
	}

	/**
	 * (non-Javadoc)
	 * @see com.dralelor.kernel.ActivityThreadPoolExecutor#afterExecute(java.lang.Runnable, java.lang.Throwable)
	 */
	@Override
	protected void afterExecute ( Runnable runnable, Throwable throwable )
	{
		// The parent's handling runs before the ORM checks below.
		super.afterExecute ( runnable, throwable );
		try
		{
			if ( ORMEngine.getInstance ().getTransactionManager ().isTransactionRunning () )
			{
				jobLogger.info ( Format.format ( "Transaction is running. ThreadId: {}", ThreadUtils.createThreadID () ) );
			}
		}
		catch ( ORMException e )
		{
			// This return does not skip the finally block, so the throwable is still logged and
			// the context still exited when the transaction check fails.
			return;
		}
		finally
		{
			if ( throwable != null )
			{
				jobLogger.error ( Format.format ( "Exception in Job Thread: {}", ThreadUtils.createThreadID () ), throwable );
			}
			// Runs on every path, including after an ORMException.
			ORMEngine.getInstance ().getContextManager ().exit ();
		}
	}
}
