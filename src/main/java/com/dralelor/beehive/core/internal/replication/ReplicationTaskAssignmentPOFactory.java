package com.dralelor.beehive.core.internal.replication;

import com.dralelor.beehive.core.capi.common.Factory;

/**
 * Replication task assignment factory.
 *
 */
public class ReplicationTaskAssignmentPOFactory extends Factory<ReplicationTaskAssignmentPO, ReplicationTaskAssignmentPOKey>
{
	/** Create method for replication task assignment */
	public ReplicationTaskAssignmentPO create( String stagingGroupID, String domainID, ReplicationTaskPO replicationTaskPO)
	{
		// create key and object
		String replicationTaskID = replicationTaskPO.getUUID();
		// The key constructor rejects null IDs, so a null group or domain fails here before any
		// object is created.
		ReplicationTaskAssignmentPOKey key = new ReplicationTaskAssignmentPOKey( replicationTaskID, stagingGroupID, domainID);
		// The key columns are filled from the key; only the task relation is set explicitly below.
		ReplicationTaskAssignmentPO	   instance = getEngine().getPersistenceManager().createObject( key, getClassDescription());

		// set attribute values and relations
		ReplicationTaskAssignmentPO.replicationTaskPO.set( instance, replicationTaskPO );

		// post creation
		instance.postCreate();

		return instance;
	}
}
