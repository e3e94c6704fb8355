package com.dralelor.beehive.core.capi.replication;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.internal.replication.ReplicationTaskAssignmentPO;

import java.util.Collection;
import java.util.Iterator;

/**
 * A replication task records what a replication process covers: its domain and staging group
 * assignments, page cache site names and cartridge replication groups.
 */
public interface ReplicationTask extends PersistentObject
{
    /**
     * Adds group assignment for replication task
     * 
     * @param domain 
     * @param stagingGroup
     * @throws CreateException
     */
    void addAssignment(Domain domain, StagingGroup stagingGroup) throws CreateException;
    
    /**
     * Removes group assignment for replication task
     * 
     * @param domain 
     * @param stagingGroup
     * @throws RemoveException
     */
    void removeAssignment(Domain domain, StagingGroup stagingGroup) throws RemoveException;
    
    /**
     * Removes all group assignments for replication task
     * 
     * @throws RemoveException
     */
    void removeAllAssignments() throws RemoveException;
    
    /**
     * Returns all assignments for replication task
     * 
     * @return Collection<ReplicationTaskAssignmentPO>
     */
    Collection<ReplicationTaskAssignmentPO> getAssignments();
    
    /**
     * Gets the array of site names that were assigned to be be replicated with ReplicationProcess
     * 
     * @return Iterator<String> - the replicated site names. Null if no site replication is set for this ReplicationProcess
     */
    Iterator<String> getPageCacheSiteNames();
    
    /**
     * Sets the array of site names that were replicated with ReplicationProcess or are being replicated.
     * This method must be called to indicate the replication of site pagecaches. If no site replication
     * is needed for this ReplicationProcess parameter sites must be explicitly set to null.
     * 
     * @param sites the array of replicated or being replicated site names 
     */    
    void setPageCacheSiteNames(Iterator<String> sites);

    /**
     * Gets the array of cartridge group names that were assigned to be be replicated with ReplicationProcess
     * If the undeploy flag is set and the array is null the replication deletes all cartridges from the
     * target instances.
     * 
     * @return Iterator<String> - the replicated cartridge group names
     */
    Iterator<String> getReplicationGroups();
    
    /**
     * Gets domain of replication group
     * 
     * @return String
     */
    String getReplicationGroupDomainName();
    
    /**
     * Gets the array of cartridge group names that were replicated with ReplicationProcess
     * or are currently being replicated.
     * Null values are treated as no cartridge replication for this ReplicationProcess.
     * 
     * @return Iterator<String> the currently replicated cartridge groups
     */    
    Iterator<String> getReplicationGroupNames();    
    
    /**
     * Sets the array of cartridge group names only to record the names of still active ReplicationProcesss
     * 
     * @param replicationGroupNames the cartridge group names
     */
    void setReplicationGroups(Iterator<String> replicationGroupNames);    
    
    /**
     * Returns the ReplicationProcess of this task.
     * 
	 * @return ReplicationProcess or null if none exists.
     */
    ReplicationProcess getReplicationProcess();

    /**
     * Sets the currently running ReplicationProcess
     * 
     * @param replicationProcess can be null
     */
    void setReplicationProcess(ReplicationProcess replicationProcess);    
}
