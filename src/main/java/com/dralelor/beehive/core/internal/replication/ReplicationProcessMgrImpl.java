/*
 * Manages replication processes, which are generic processes of type "ReplicationProcess" that
 * carry a unique replication ID found through PROCESS_AV rows named "ProcessID". Processes are
 * created after a uniqueness check, looked up by UUID or by that ID, and removed after their tasks
 * are detached. At startup on a staging instance, onReadyHook settles leftover running replication
 * processes as COMPLETED or FAILED by comparing them with the current staging process, then
 * schedules a notification runnable that onShutdownHook stops; on any other instance it disables
 * the replication scheduler. Cloning builds the new tasks first, then the new process, then
 * attaches the tasks, and removes what it already built when a later step fails. Collaborating
 * managers and factories are looked up from NamingMgr on every call, and end dates are cached per
 * process UUID.
 */
package com.dralelor.beehive.core.internal.replication;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainConstants;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.locking.ProcessMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.capi.replication.ReplicationProcess;
import com.dralelor.beehive.core.capi.replication.ReplicationProcessMgr;
import com.dralelor.beehive.core.capi.replication.ReplicationTask;
import com.dralelor.beehive.core.capi.replication.ReplicationTaskMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.process.StagingProcessMgr;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.locking.ProcessPO;
import com.dralelor.beehive.core.internal.locking.ProcessPOFactory;
import com.dralelor.beehive.core.internal.staging.StagingProcessImpl;
import com.dralelor.beehive.core.rapi.staging.TargetSystemMgr;
import com.dralelor.beehive.core.rapi.staging.TargetSystemPO;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.Transaction;
import com.dralelor.kernel.ActivityExecutors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * POJO based implementation of the ReplicationProcessMgr.
 * 
 */
public class ReplicationProcessMgrImpl implements ReplicationProcessMgr
{

	/**
	 * Created lazily by the synchronized getInstance, so all callers share one instance.
	 */
	private static ReplicationProcessMgr		singleton		= null;
	/**
	 * Set only by onReadyHook on a staging instance and stays null otherwise, which is why
	 * onShutdownHook checks it.
	 */
	private ScheduledExecutorService			service;

	/**
	 * Cache of process UUID to end date, used only by getEndDate; synchronized, so concurrent
	 * callers can share it.
	 */
	private Map<String, Date>					processEndDates	= null;
	/**
	 * With a size of 1 the cache holds at most one entry, because getEndDate clears the map when
	 * it is full before adding. Example: the cache holds {A}, a lookup of B misses, queries the
	 * database, clears the map and leaves {B}.
	 */
	private static final int					EndDateCacheSize			= 1;

	/**
	 * The single parameter is the process UUID; the ENDDATE column is read back by getEndDate.
	 */
	private static final String					STMT_REPLICATION_END_DATE	=
			"SELECT ENDDATE FROM PROCESS WHERE UUID=?";

	/**
	 * Attribute name bound as the first parameter of PROCESS_ID_QUERY, matched against the NAME
	 * column.
	 */
	private static final String					processID							= "ProcessID";
	/**
	 * The ProcessUUID alias is the column name that findReplicationProcessByID reads from the
	 * result row.
	 */
	private static final String					PROCESS_ID_QUERY					=
			"SELECT OWNERID AS ProcessUUID FROM PROCESS_AV WHERE NAME=? AND STRINGVALUE=?";

	private ReplicationProcessMgrImpl()
	{
		// The synchronized wrapper guards single calls; getEndDate also locks the map itself so
		// that its check, clear and put happen together.
		processEndDates = Collections.synchronizedMap(new LinkedHashMap<String, Date>(EndDateCacheSize));
	}

	/**
	 * Returns an instance of the ReplicationProcessMgr.
	 * 
	 * @return An instance of { @link ReplicationProcessMgr }.
	 */
	public synchronized static ReplicationProcessMgr getInstance()
	{
		// getInstance is synchronized, so two first callers cannot each create an instance.
		if (singleton == null)
			singleton = new ReplicationProcessMgrImpl();
		return singleton;
	}


	/**
	 * @see {@link ReplicationProcessMgr#createReplicationProcess(Domain, String)}
	 */
	public ReplicationProcess createReplicationProcess( final Domain domain, final String processID )
			throws CreateException
	{
		if (domain == null)
			throw new IllegalArgumentException("Mandatory input parameter 'domain' is not available.");

		if (processID == null)
			throw new IllegalArgumentException("Mandatory input parameter 'processID' is not available.");

		// A failing lookup query also returns null here, so creation then proceeds as if the ID
		// were unused.
		if (findReplicationProcessByID(processID) != null)
		{
			throw new CreateException("ProcessID not unique.");
		}

		// The type string "ReplicationProcess" is what onReadyHook uses to find running
		// replication processes again.
		ReplicationProcess result =
				new ReplicationProcessImpl(getProcessMgr().createProcess(domain, "ReplicationProcess"));

		// This ID is the value findReplicationProcessByID later matches in PROCESS_AV.
		result.setReplicationProcessID(processID);

		Logger.log(StagingConstants.LOG_SCOPE, "replication", this, "ISH-CORE-2250", result
				.getReplicationProcessID(), domain.getDomainName());

		return result;
	}


	/**
	 * @see {@link ReplicationProcessMgr#removeReplicationProcess(ReplicationProcess)}
	 */
	public void removeReplicationProcess( final ReplicationProcess process ) throws RemoveException
	{
		// A null process, or one without an underlying process, is ignored without an exception.
		if (process != null && process.getProcess() != null)
		{
			//remove all replication tasks
			for (ReplicationTask task : process.getReplicationTasks())
			{
				process.removeFromReplicationTasks(task);
			}

			// The underlying process is removed only after every task has been detached from it.
			getProcessMgr().removeProcess(process.getProcess());
		}
	}

	/**
	 * @see {@link ReplicationProcessMgr#findReplicationProcessByUUID(String)}
	 */
	public ReplicationProcess findReplicationProcessByUUID( final String uuid )
	{
		com.dralelor.beehive.core.capi.locking.Process process = this.getProcessHome().getObjectByPrimaryKey(uuid);
		// A UUID that matches no process yields null rather than a wrapper around null.
		return (process == null ? null : new ReplicationProcessImpl(process));
	}


	/**
	 * @see {@link ReplicationProcessMgr#findReplicationProcessByID(String)}
	 */
	public ReplicationProcess findReplicationProcessByID( final String id )
	{
		// The order matches the placeholders: NAME is the attribute name "ProcessID" and
		// STRINGVALUE is the requested ID.
		Object[] params = new Object[]
			{ processID, id };

		// retrieves replication process for give replication id
		JDBCQueryMgr jdbcMgr =
				(JDBCQueryMgr) NamingMgr.getInstance().lookupManager(JDBCQueryMgr.class.getSimpleName());

		JDBCRow result;
		try
		{
			// A query failure is logged and reported as null, the same result as "not found".
			result = jdbcMgr.executeSingleRowQuery(PROCESS_ID_QUERY, params);
		}
		catch (final QueryException e)
		{
			Logger.log(LogScope.ERROR, "core", this, "core.ERROR", e.toString());
			return null;
		}

		// A null at any step (no row, no UUID, no process) ends in the final return of null.
		if( result != null ) {
			String uuid = (String) result.getObject("ProcessUUID");
			if( uuid != null ) {
				final com.dralelor.beehive.core.capi.locking.Process process = getProcessMgr().getProcess(uuid);
				if( process != null ) {
					return new ReplicationProcessImpl( process );
				}
			}
		}

		return null;
	}


	/**
	 * Finishes replication processes left running on this server and starts the notification
	 * runnable on staging instances; disables the replication scheduler on other instances.
	 */
	public void onReadyHook()
	{
		Transaction txn = null;

		try
		{
			// The instance type chooses between settling processes plus scheduling, and disabling
			// the scheduler.
			if (ServerEnvironment.getInstance().getInstanceType() == InstanceType.STAGING)
			{
 				// Find all running replication processes on this server
				Collection<? extends com.dralelor.beehive.core.capi.locking.Process> runningReplicationProcesses =
					this.getProcessMgr().createRunningProcessesIteratorOfThisAppServer("ReplicationProcess");

				for (com.dralelor.beehive.core.capi.locking.Process runningProcess : runningReplicationProcesses)
				{
					// Set the state to completed or failed once no staging process for the target system is running
					ReplicationProcessImpl process = new ReplicationProcessImpl(runningProcess);

					// If a staging process for the same target system is still running, the
					// replication process is left unchanged for now.
					boolean stagingProcessFinished = true;
					// The running staging processes are fetched again for each replication
					// process.
					final Collection<? extends com.dralelor.beehive.core.capi.locking.Process> runningStagingProcesses =
						getProcessMgr().createRunningProcessesIteratorOfThisAppServer("StagingProcess");

					for (com.dralelor.beehive.core.capi.locking.Process runningStagingProcess : runningStagingProcesses)
					{
						StagingProcess stagingProcess = new StagingProcessImpl(runningStagingProcess);
						if (process.getTargetSystem().equals(stagingProcess.getTargetSystemName()))
						{
							stagingProcessFinished = false;
							Logger.log(StagingConstants.LOG_SCOPE, "replication",
								this, "ISH-CORE-2880", process.getTargetSystem(), process.getStartDate());
						}
					}

					if (stagingProcessFinished)
					{
						// Each settled process gets its own begin and commit, so a later exception
						// rolls back only the open transaction, not earlier commits.
						txn = ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();
						txn.begin();

						StagingProcess stagingProcess = getStagingProcessMgr().getCurrentStagingProcess();
						String state = "COMPLETED";

						// FAILED when there is no current staging process, when it belongs to
						// another target system, or when it is in an error state. Example:
						// replication target "live", current staging target "live", no error gives
						// COMPLETED.
						if (stagingProcess == null)
							state = "FAILED";
						else if (!process.getTargetSystem().equals(stagingProcess.getTargetSystemName()))
							state = "FAILED";
						else if( stagingProcess.getStagingState().isErrorState())
							state = "FAILED";

						Date endDate;
						// In the COMPLETED case stagingProcess is known to be non-null, because a
						// null staging process set FAILED above.
						if (state == "COMPLETED")
						{
							endDate = stagingProcess.getEndDate();
							Logger.log(StagingConstants.LOG_SCOPE, "replication",
									this, "ISH-CORE-2881", process.getTargetSystem(), process.getStartDate(), "COMPLETED");
							// After an "Init" staging run the system domain flag named
							// "ResetTargetSystem_" plus the target name is removed, e.g.
							// "ResetTargetSystem_live" for target "live".
							if( stagingProcess.getType().equals("Init"))
							{
								// Reset flag for target system
								Domain system = getDomainMgr().getSystemDomain();
								String attributeName = "ResetTargetSystem_" + process.getTargetSystem();
								if( system.containsAttribute( attributeName ))
								{
									system.removeAttribute(attributeName);
									Logger.log(StagingConstants.LOG_SCOPE, "replication",
										this, "ISH-CORE-3401", process.getTargetSystem());

								}
							}
						}
						else
						{
							// A failed process has no staging end date to use, so the current time
							// is recorded instead.
							endDate = new Date();
							Logger.log(StagingConstants.LOG_SCOPE, "replication",
								this, "ISH-CORE-2882", process.getTargetSystem(), process.getStartDate(), "FAILED");
						}
						process.setEndDate(endDate);
						process.setState(state);
						txn.commit();
					}
				}

				// Schedule replication notification runnable
				service = ActivityExecutors.newScheduledThreadPool( "ReplicationProcessMgr", 1);
				service.scheduleAtFixedRate( new ReplicationUpdateNotificationRunnable(), 10, 60, TimeUnit.SECONDS);

			}
			else
			{
				// Disable replication process scheduler
				Domain system = getDomainMgr().getSystemDomain();
				String id = "Replication Process Scheduler";
				Schedule replicationScheduler = getJobMgr().getScheduleByID( system, id);

				// Only an existing, enabled schedule is changed; otherwise no transaction is
				// opened.
				if( replicationScheduler != null && replicationScheduler.isEnabled())
				{
					txn = ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();
					txn.begin();
					Logger.log(StagingConstants.LOG_SCOPE, "replication", this, "ISH-CORE-2883");
					replicationScheduler.setEnabled( false );
					txn.commit();

				}
			}
		}
		catch (Exception ex)
		{
			// Exceptions are logged, not rethrown; replication processes not yet handled stay as
			// they are, and the runnable is not scheduled if the failure came first.
			Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);

			if( txn != null )
			{
				try
				{
					// Errors during rollback are ignored so that the original exception stays the
					// one logged.
					txn.rollback();
				}
				catch( Exception ex1 ){}
			}
		}
	}


	/**
	 * Stops the replication notification runnable.
	 */
	public void onShutdownHook()
	{
		if( service != null ) {
			
			// shutdownNow interrupts a run in progress; the wait is capped at 30 seconds, and an
			// interruption while waiting ends it silently.
			service.shutdownNow();
			try
			{
				service.awaitTermination(30L, TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
				
			}
		}
		
	}

	/**
	 * @see ReplicationProcessMgr#cloneReplicationProcess(ReplicationProcess)
	 */
	@Override
	public ReplicationProcess cloneReplicationProcess( ReplicationProcess original )
	{
		// create replication tasks
		List<ReplicationTask> tasks = createReplicationTasks( original );
		// Null means no task could be created, so nothing exists yet that would need cleaning up.
		if( tasks == null )
		{
			Logger.log(StagingConstants.LOG_SCOPE, "replication", this,
				"ISH-CORE-2884", original.getReplicationProcessID());
			return null;
		}

		// create new replication process instance
		ReplicationProcess clone = createReplicationProcess( original );
		// Without a process the new tasks belong to nothing, so each is removed; a removal error
		// is logged and the loop goes on.
		if( clone == null )
		{
			Logger.log(StagingConstants.LOG_SCOPE, "replication", this,
				"ISH-CORE-2885", original.getReplicationProcessID());
			// the tasks created above belong to no process, so they are removed again
			for( ReplicationTask task : tasks )
			{
				try
				{
					getReplicationTaskMgr().removeReplicationTask( task );
				}
				catch( Exception ex )
				{
					Logger.log(  LogScope.ERROR, "staging", this, "core.StdInfo1", ex, ex.getMessage() );
				}
			}
			return null;
		}

		// Tasks are attached only after the clone exists and has been fully set up.
		if( !assignTasksToProcess( clone, tasks ))
		{
			Logger.log(StagingConstants.LOG_SCOPE, "replication", this,
				"ISH-CORE-2886", original.getReplicationProcessID());
			return null;
		}

		return clone;
	}


	/** return the end time of the replication process */
	public Date getEndDate( final ReplicationProcess process )
	{
	   // A null process yields null without touching the cache.
	   if( process == null )
		   return null;

	   String 	uuid	= process.getUUID();
	   // A cache hit returns without querying the database.
	   Date	 	result = processEndDates.get( uuid );
	   
	   // A cached null reads like a miss, so a process whose ENDDATE is still null is queried
	   // again on every call.
	   if( result == null )
	   {
		   try
		   {
			   JDBCQueryMgr	 queryMgr = getJDBCQueryMgr();
			   JDBCRow 		 row 	 = queryMgr.executeSingleRowQuery( STMT_REPLICATION_END_DATE, new String[]{uuid});
			   
			   if( row != null )
			   {
				   result = (Date)row.getObject("ENDDATE");
				   // Locking the map makes the size check, clear and put one step with respect to
				   // other callers.
				   synchronized (processEndDates)
				   {
					   if (processEndDates.size() == EndDateCacheSize)
						   processEndDates.clear();
					   processEndDates.put(uuid, result);
				   }
			   }
		   }
		   catch( Exception ex )
		   {
			   // Any query failure is logged and the method returns null.
			   Logger.log(  StagingConstants.LOG_SCOPE, "core", this, "core.StdInfo1", "Exception while querying end date of replication process : " + ex.toString());
			}
	   }

	   return result;
	}


	/** create new replication task instances for all assigned domains */
	private List<ReplicationTask> createReplicationTasks( ReplicationProcess original )
	{
		// Any exception here is logged, and the method returns null instead of a partial list.
		try
		{
			List<ReplicationTask> tasks = new ArrayList<ReplicationTask>();
			ReplicationTaskMgr	  taskMgr = getReplicationTaskMgr();
			ReplicationTask		  task;

			Collection<ReplicationTask> oldTasks = original.getReplicationTasks();
			for( ReplicationTask oldTask : oldTasks )
			{
				// get domain from old replication task; skip missing domains and status 4
				Domain domain = oldTask.getDomain();
				// Such domains get no task in the clone, so the clone can have fewer tasks than
				// the original.
				if( domain == null || domain.getStatus() == DomainConstants.STATUS_TOBEDELETED)
					continue;

				// create new task instance
				task = taskMgr.createReplicationTask(domain);
				// The clone shares the same replication groups and staging group assignments as the original task.
				task.setReplicationGroups( oldTask.getReplicationGroups());
				// Each assignment is copied as its domain and staging group pair onto the new
				// task.
				for( ReplicationTaskAssignmentPO assignment : oldTask.getAssignments())
					task.addAssignment( assignment.getDomainPO(), assignment.getStagingGroupPO());

				// add to list
				tasks.add( task );
			}

			// null if no tasks were created
			if( !tasks.isEmpty())
				return tasks;
		}
		catch( Exception ex )
		{
			Logger.log(  LogScope.ERROR, "staging", this, "core.StdInfo1", ex, ex.getMessage() );
		}

		// Reached both when no task was created and after an exception.
		return null;
	}

	/** create new replication process and copy everything from original */
	private ReplicationProcess createReplicationProcess( ReplicationProcess original )
	{
		// Declared outside the try so the catch can remove a partly configured copy.
		ReplicationProcess copy = null;

		try
		{
			// create replication process with the current time as process id
			copy = createReplicationProcess( original.getDomain(), new Long( System.currentTimeMillis()).toString() );
			// The description is copied under the locale of the current request, so a current
			// Request must exist.
			copy.setDescription( original.getDescription(), this.getCurrentLocale() );
			copy.setState( "WAITING" );

			String targetSystemID	= original.getTargetSystem();
			// The target system name is checked before the copy is configured further.
			TargetSystemPO target = getTargetSystemMgr().getTargetSystemByName( targetSystemID );
			// If the target system is unknown, the process created above is removed and null is
			// returned.
			if (target == null)
			{
				removeReplicationProcess( copy );
				return null;
			}

			copy.setTargetSystem( targetSystemID );
			copy.setType( LegacyUtils.safeGet( original.getType()));
			// The copy keeps its own default unless the original has page cache refresh turned
			// off.
			if( !original.isRefreshPageCache() )
				copy.setRefreshPageCache(false);

			// Copy notification type and email
			if (original.containsAttribute("NotificationType"))
			{
				// The notification email is copied only together with a NotificationType
				// attribute.
				copy.setNotificationType(original.getNotificationType());
				copy.setNotificationEmail(original.getNotificationEmail());
			}

			return copy;
		}
		catch( Exception ex )
		{
			Logger.log(  LogScope.ERROR, "staging", this, "core.StdInfo1", ex, ex.getMessage() );
			// A copy created before the failure is removed again, and a failure to remove it is
			// only logged.
			if( copy != null )
			{
				try
				{
					removeReplicationProcess( copy );
				}
				catch( RemoveException rex )
				{
					Logger.log(  LogScope.ERROR, "staging", this, "core.StdInfo1", rex, rex.getMessage() );
				}
			}
		}

		return null;
	}


	/** assign replication tasks to process */
	private boolean assignTasksToProcess( ReplicationProcess copy, List<ReplicationTask> tasks)
	{
		// Tasks are attached in list order, one call per task.
		for( ReplicationTask task : tasks )
		{
			copy.addToReplicationTasks( task );
		}

		return true;
	}



	/**
	 * Retrieves the current locale.
	 * 
	 * @return The current locale.
	 */
	private LocaleInformation getCurrentLocale()
	{
		// Requires a current request; the locale comes from it.
		return Request.getCurrent().getLocale();
	}

	/**
	 * Lookup the process manager interface and return it.
	 * 
	 * @return A class that implements the process manager interface.
	 */
	private ProcessMgr getProcessMgr()
	{
		// Like the other lookups below, this resolves the manager from NamingMgr on every call
		// without caching it.
		return (ProcessMgr) NamingMgr.getInstance().lookupManager(ProcessMgr.class.getSimpleName());
	}

	/**
	 * Lookup the job manager interface and return it.
	 * 
	 * @return A class that implements the job manager interface.
	 */
	private JobMgr getJobMgr()
	{
		return (JobMgr) NamingMgr.getInstance().lookupManager(JobMgr.class.getSimpleName());
	}


	/**
	 * Lookup the domain manager interface and return it.
	 *
	 * @return A class that implements the domain manager interface.
	 */
	private DomainMgr getDomainMgr()
	{
		return (DomainMgr) NamingMgr.getInstance().lookupManager(DomainMgr.class.getSimpleName());
	}
	/**
	 * Return the process factory.
	 *
	 */
	private ProcessPOFactory getProcessHome()
	{
		// Factories are looked up by persistent class, unlike managers, which are looked up by
		// simple interface name.
		return (ProcessPOFactory) NamingMgr.getInstance().lookupFactory(ProcessPO.class);
	}

	/**
	 * Return the staging process manager interface.
	 *
	 */
	private StagingProcessMgr getStagingProcessMgr()
	{
		return (StagingProcessMgr) NamingMgr.getInstance().lookupManager(StagingProcessMgr.class.getSimpleName());
	}

	/**
	 * Return the replication task manager interface
	 */
	private ReplicationTaskMgr getReplicationTaskMgr()
	{
		return (ReplicationTaskMgr) NamingMgr.getInstance().lookupManager( ReplicationTaskMgr.class.getSimpleName() );
	}

	/**
	 * Return the target system manager.
	 */
	private TargetSystemMgr getTargetSystemMgr()
	{
		return (TargetSystemMgr) NamingMgr.getInstance().lookupManager( TargetSystemMgr.class.getSimpleName() );
	}

	private JDBCQueryMgr getJDBCQueryMgr()
	{
		return (JDBCQueryMgr) NamingMgr.getInstance().lookupManager(JDBCQueryMgr.class.getSimpleName());
	}

}
