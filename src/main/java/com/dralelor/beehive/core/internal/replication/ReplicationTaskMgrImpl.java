package com.dralelor.beehive.core.internal.replication;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.replication.ReplicationTask;
import com.dralelor.beehive.core.capi.replication.ReplicationTaskMgr;

import java.util.Collection;

/**
 * Replication task manager implementation. 
 *
 */
public class ReplicationTaskMgrImpl extends ManagerImpl implements ReplicationTaskMgr
{
	/**
	 * Lazily created and guarded by the class lock in getInstance.
	 */
	private static ReplicationTaskMgrImpl instance = null;


	/** empty constructor not accessible to other clients */
	private ReplicationTaskMgrImpl() {}


	/**
	 * Returns an instance of the {@link ReplicationTaskMgr} interface.
	 * 
	 * @return An instance of {@link ReplicationTaskMgr}.
	 */
	public static synchronized ReplicationTaskMgr getInstance()
	{
		if( instance == null )
			instance = new ReplicationTaskMgrImpl();

		return instance;
	}


	/** create replication task */
	@Override
	public ReplicationTask createReplicationTask(final Domain domain) throws CreateException
	{
		// validate input
		if( domain == null )
			throw new IllegalArgumentException("Mandatory parameter 'domain' is not available.");

		// just create replication task
		return getTaskFactory().create( domain );
	}


	/** find replication task*/
	@Override
	public ReplicationTask getReplicationTaskByUUID( final String uuid)
	{
		// A null UUID returns null without a lookup.
		if( uuid == null )
			return null;

		return getTaskFactory().getObjectByPrimaryKey( uuid );
	}


	/**
	 * Remove the given replication task together with its assignments
	 *
	 */
	@Override
	public void removeReplicationTask(final ReplicationTask task ) throws RemoveException
	{
		if( task != null )
		{
			// remove the assignments
			String taskID = task.getUUID();
			// Assignments are selected by their task column and removed first, so none remain
			// pointing at the removed task.
			String condition = "REPLICATIONTASKID=?";
			Object[] args = {taskID};
			Collection<ReplicationTaskAssignmentPO> assignments = getAssignmentFactory().getObjectsBySQLWhere(condition, args);
			for (ReplicationTaskAssignmentPO assignment : assignments)
			{
				assignment.remove();
			}

			// remove the task itself
			((ReplicationTaskPO) task).remove();
		}
	}


	/** return replication task factory */
	private ReplicationTaskPOFactory getTaskFactory()
	{
		return (ReplicationTaskPOFactory)NamingMgr.getInstance().lookupFactory( ReplicationTaskPO.class );
	}

	/** return replication task assignment factory */
	private ReplicationTaskAssignmentPOFactory getAssignmentFactory()
	{
		return (ReplicationTaskAssignmentPOFactory)NamingMgr.getInstance().lookupFactory( ReplicationTaskAssignmentPO.class );
	}
}
