package com.dralelor.beehive.core.capi.replication;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;

public interface ReplicationTaskMgr extends Manager
{
    /**
     * This is the key under which the manager is looked up in the registry. Changing it breaks
     * every lookup that uses the old name.
     */
    String REGISTRY_NAME = "ReplicationTaskMgr";

    /**
     * Creates a new ReplicationTask for the given domain.
     * 
     * @param domain - domain this replication is for.
     * @return - ReplicationTask.
     * @throws CreateException
     * @throws SystemException
     */
    ReplicationTask createReplicationTask(Domain domain) throws CreateException, SystemException;

    /**
     * Retrieves ReplicationTask by the given UUID.
     * 
     * @param uuid - the replication uuid.
	 * @return ReplicationTask or null if none exists.
     */
    ReplicationTask getReplicationTaskByUUID(String uuid) throws SystemException;

    /**
     * Removes the given ReplicationTask.
     * 
     * @param replicationTask - the task to remove.
     * @throws RemoveException
     * @throws SystemException
     */
    void removeReplicationTask(ReplicationTask replicationTask) throws RemoveException, SystemException;
}
