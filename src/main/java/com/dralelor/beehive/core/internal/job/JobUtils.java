package com.dralelor.beehive.core.internal.job;

import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.job.JobConfiguration;
import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.lockmanager.LockMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.resource.NamedResources;
import com.dralelor.beehive.core.internal.resource.Resource;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.Transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Convenience methods for job locking and transaction handling.
 *
 */
public class JobUtils
{
	/**
	 * This field is public and not final, so any code can reassign the log category at runtime.
	 */
	public static String JOB_LOG_CATEGORY = "job-manager";

	/**
	 * Checks to see if a schedule is locked.
	 * @return true if the schedule is locked, returns false if the schedule is null or an exception occurs.
	 */
	public static boolean isLocked( Schedule schedule )
	{
		// A null schedule or any exception from the lock manager gives false, so callers cannot
		// tell an unlocked schedule from a failed check.
		if( schedule != null )
		{
			LockMgr lockMgr = ( LockMgr ) NamingMgr.getInstance ().lookupManager ( "LockMgr" );
			Resource jobConfigResource = JobUtils.buildScheduleResource ( schedule );

			try
			{
				return lockMgr.isLocked ( jobConfigResource );
			}
			catch ( Exception e )
			{
				Logger.log ( LogScope.ERROR, JOB_LOG_CATEGORY, JobUtils.class, "ISH-CORE-2618", jobConfigResource, e.getCause () );
			}
		}

		return false;
	}

	/**
	 * Checks to see if a job configuration is locked.
	 * @return true if the job configuration is locked, returns false if the configuration is null or an
	 * exception occurs.
	 */
	public static boolean isLocked( JobConfiguration config )
	{
		if( config != null )
		{
			LockMgr lockMgr = ( LockMgr ) NamingMgr.getInstance ().lookupManager ( "LockMgr" );
			Resource jobConfigResource = JobUtils.buildJobConfigResource ( config );

			try
			{
				return lockMgr.isLocked ( jobConfigResource );
			}
			catch ( Exception e )
			{
				Logger.log ( LogScope.ERROR, JOB_LOG_CATEGORY, JobUtils.class, "ISH-CORE-2618", jobConfigResource, e.getCause () );
			}
		}

		return false;
	}

	/**
	 * Attempts to lock a schedule.
	 * @return true if the schedule was successfully locked, false if the lock was denied or an exception occurred.
	 */
	public static boolean lock( Schedule schedule )
	{
		boolean locked = false;
		if( schedule != null )
		{
			LockMgr lockMgr = ( LockMgr ) NamingMgr.getInstance ().lookupManager ( "LockMgr" );
			Resource jobConfigResource = JobUtils.buildScheduleResource ( schedule );

			try
			{
				// The lock counts as held only when the lock result is complete. Any exception
				// here yields false.
				locked = lockMgr.lock ( jobConfigResource ).isComplete ();
			}
			catch ( Exception e )
			{
				Logger.log ( LogScope.ERROR, JOB_LOG_CATEGORY, JobUtils.class, "ISH-CORE-2618", e );
			}
		}

		return locked;
	}

	/**
	 * Attempts to lock a job configuration.
	 * @return true if the job configuration was successfully locked, false if the lock was denied or an exception occurred.
	 */
	public static boolean lock( JobConfiguration jobConfig )
	{
		boolean locked = false;
		if( jobConfig != null )
		{
			LockMgr lockMgr = ( LockMgr ) NamingMgr.getInstance ().lookupManager ( "LockMgr" );
			Resource jobConfigResource = JobUtils.buildJobConfigResource ( jobConfig );

			try
			{
				locked = lockMgr.lock ( jobConfigResource ).isComplete ();
			}
			catch ( Exception e )
			{
				Logger.log ( LogScope.ERROR, JOB_LOG_CATEGORY, JobUtils.class, "ISH-CORE-2618", e );
			}
		}

		return locked;
	}

	/**
	 * Attempts to unlock a schedule.
	 * @return true if the schedule was successfully unlocked, false if the schedule unlock was denied or an exception occurred.
	 */
	public static boolean unlock( Schedule schedule )
	{
		boolean unlocked = false;
		if( schedule != null )
		{
			LockMgr lockMgr = ( LockMgr ) NamingMgr.getInstance ().lookupManager ( "LockMgr" );
			Resource jobConfigResource = JobUtils.buildScheduleResource ( schedule );

			try
			{
				unlocked = lockMgr.unlock ( jobConfigResource ).isComplete ();
			}
			catch ( Exception e )
			{
				Logger.log ( LogScope.ERROR, JOB_LOG_CATEGORY, JobUtils.class, "ISH-CORE-2618", e );
			}
		}

		return unlocked;
	}

	/**
	 * Attempts to unlock a job configuration.
	 * @return true if the job configuration was successfully unlocked, false if the unlock was denied or an exception occurred.
	 */
	public static boolean unlock( JobConfiguration jobConfig )
	{
		boolean unlocked = false;
		if( jobConfig != null )
		{
			LockMgr lockMgr = ( LockMgr ) NamingMgr.getInstance ().lookupManager ( "LockMgr" );
			Resource jobConfigResource = JobUtils.buildJobConfigResource ( jobConfig );

			try
			{
				unlocked = lockMgr.unlock ( jobConfigResource ).isComplete ();
			}
			catch ( Exception e )
			{
				Logger.log ( LogScope.ERROR, JOB_LOG_CATEGORY, JobUtils.class, "ISH-CORE-2618", e );
			}
		}

		return unlocked;
	}

	/**
	 * Builds a resource hierarchy.
	 * @return a new Resource
	 */
	public static Resource buildScheduleResource( Schedule schedule )
	{
		// The path elements are added in a fixed order: the category name, then the domain
		// alternative UID, then the ID, then the schedule's alternative UID. Locks build and check
		// the resource from this same path, so changing the order changes which lock is meant.
		List<String> resourcePathElements = new ArrayList<String>();
		resourcePathElements.add ( NamedResources.JOBCONFIGURATION.name () );
		resourcePathElements.add ( schedule.getDomain().getAlternativeUID () );
		// The ID goes through LegacyUtils.safeGet before it is added to the path.
		resourcePathElements.add ( LegacyUtils.safeGet ( schedule.getID () ) );
		resourcePathElements.add ( schedule.getAlternativeUID () );
		return new Resource( resourcePathElements );
	}

	/**
	 * Builds a resource hierarchy.
	 * @return a new Resource
	 */
	public static Resource buildJobConfigResource( JobConfiguration jobConfig )
	{
		List<String> resourcePathElements = new ArrayList<String>();
		resourcePathElements.add ( NamedResources.JOBCONFIGURATION.name () );
		resourcePathElements.add ( jobConfig.getDomain().getAlternativeUID () );
		// Job configurations use their name in the third position, where schedules use their ID.
		resourcePathElements.add ( LegacyUtils.safeGet ( jobConfig.getName () ) );
		resourcePathElements.add ( jobConfig.getAlternativeUID () );
		return new Resource( resourcePathElements );
	}

	/**
	 * Starts a transaction.
	 */
	public static void beginTransaction()
	{
		Transaction tx = ORMEngine.getInstance ().getTransactionManager ().getCurrentTransaction ();
		if ( !tx.isActive () )
		{
			// The current context is refreshed before a new transaction starts. This happens only
			// when no transaction is active, so an active transaction is left alone.
			ORMEngine.getInstance ().getCurrentContext ().refresh ();
			tx.begin ();
		}
	}

	/**
	 * Attempts to use an existing transaction or start a new one.
	 * @return a boolean true if it was possible to use an existing transaction or false if a new one was started.
	 */
	public static boolean beginTransactionParticipate()
	{
		// If a transaction is already running, it is stored rather than committed, and true is
		// returned. This tells the caller to use the *Participate commit and rollback variants.
		ORMEngine ormEngine = ORMEngine.getInstance();
		if ( ormEngine.getTransactionManager().isTransactionRunning () )
		{
			Transaction tx = ormEngine.getTransactionManager().getCurrentTransaction ();
			tx.store();
			return true;
		}

		// Any leftover current transaction is closed before a fresh one is begun.
		ormEngine.getTransactionManager().closeCurrentTransaction ();
		Transaction tx = ormEngine.getTransactionManager().getCurrentTransaction ();
		tx.begin();
		return false;
	}

	/**
	 * Stores a current transaction.
	 */
	public static void storeTransaction()
	{
		Transaction tx = ORMEngine.getInstance ().getTransactionManager ().getCurrentTransaction ();
		// Store only if it's active.
		if ( tx.isActive () )
		{
			tx.store();
		}
	}

	/**
	 * Commits a current transaction.
	 */
	public static void commitTransaction()
	{
		Transaction tx = ORMEngine.getInstance ().getTransactionManager ().getCurrentTransaction ();
		// Commit only if it's active.
		if ( tx.isActive () )
		{
			tx.commit();
		}
	}

	/**
	 * Commits a current transaction if the execution isn't participating.
	 * @param isExternalXact a boolean telling if the transaction should only be stored as we are participating.
	 */
	public static void commitTransactionParticipate(boolean isExternalXact)
	{
		// Unlike commitTransaction, this method does not check isActive first.
		Transaction tx = ORMEngine.getInstance ().getTransactionManager ().getCurrentTransaction ();
		// Commit only if we aren't participating.
		if( isExternalXact )
		{
			tx.store();
		}
		else
		{
			tx.commit();
		}
	}

	/**
	 * Rolls back a current transaction
	 */
	public static void rollbackTransaction()
	{
		Transaction tx = ORMEngine.getInstance ().getTransactionManager ().getCurrentTransaction ();
		// Rollback only if it's active.
		if ( tx.isActive () )
		{
			tx.rollback();
		}
	}

	/**
	 * Rolls back a current transaction if the execution isn't participating.
	 * @param isExternalXact a boolean telling if the transaction should only be marked for rollback as we are participating.
	 */
	public static void rollbackTransactionParticipate( boolean isExternalXact)
	{
		Transaction tx = ORMEngine.getInstance ().getTransactionManager ().getCurrentTransaction ();
		// Rollback only if we aren't participating.
		if( isExternalXact )
		{
			// When participating, the owner of the outer transaction decides the outcome, so the
			// transaction is only marked for rollback here. finishTransaction later closes it
			// instead of committing it.
			tx.markRollbackOnly();
		}
		else
		{
			tx.rollback();
		}
	}

	/**
	 * Finishes a current transaction by either committing or closing it, depending on whether it's marked
	 * for rollback.
	 */
	static void finishTransaction()
	{
		Transaction tx = ORMEngine.getInstance ().getTransactionManager ().getCurrentTransaction ();
		if ( tx.isActive () )
		{
			// A transaction marked rollback-only is closed instead of committed, so its changes
			// are discarded.
			if ( tx.isRollbackOnly() )
			{
				tx.close();
			}
			else
			{
				tx.commit ();
			}
		}
	}

	/**
	 * Closes the current connection.
	 */
	static void  closeCurrentConnection()
	{
		ORMEngine.getInstance ().getJDBCManager ().closeCurrentConnection();
	}

	/**
	 * Gets an identifier String for a job configuration
	 * @param aConfig The job configuration we want the identifier for.
	 * @return an identifier String
	 */
	public static String getJobConfigurationId ( JobConfiguration aConfig )
	{
		// Gives the name and UUID separated by a comma and a space, or null when the configuration
		// is null.
		return
			aConfig == null
				? null
				: ( LegacyUtils.safeGet ( aConfig.getName () ) + ", " + aConfig.getUUID () );
	}

	/**
	 * Gets an identifier String for a schedule
	 * @param schedule The schedule we want the identifier for.
	 * @return an identifier String
	 */
	public static String getScheduleId ( Schedule schedule )
	{
		return
			schedule == null
				? null
				: ( LegacyUtils.safeGet ( schedule.getID () ) + ", " + schedule.getUUID () );
	}
}
