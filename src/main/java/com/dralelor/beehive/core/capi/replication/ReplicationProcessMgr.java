package com.dralelor.beehive.core.capi.replication;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.domain.Domain;

import java.util.Date;

public interface ReplicationProcessMgr extends Manager
{
    /**
     * Name under which the implementation is registered and looked up.
     */
    public final static String REGISTRY_NAME = "ReplicationProcessMgr";

    /**
     * Creates a new ReplicationProcess.
     * @param domain        The domain.
     * @param replicationProcessID the id for the replication process
     * @return  The new ReplicationProcess.
     * @exception CreateException if the process cannot be created
     */
    public ReplicationProcess createReplicationProcess(Domain domain, String replicationProcessID)
                    throws CreateException;

    /**
     * @param process the replication process
     */
    public void removeReplicationProcess(ReplicationProcess process)
                    throws RemoveException;

    /**
     * Looks up by UUID, which differs from the replication process id used by
     * findReplicationProcessByID.
     */
    public ReplicationProcess findReplicationProcessByUUID(String id);
    
    /**
     * Returns the replication process by its replication process id.
     */
    public ReplicationProcess findReplicationProcessByID(String id);

    /**
     * Returns a new process based on the given one; the returned value is the copy.
     */
    public ReplicationProcess cloneReplicationProcess(ReplicationProcess process);

    /**
     * Returns the end date of the given replication process.
     */
    public Date getEndDate(ReplicationProcess process);
}
