package com.dralelor.beehive.core.pipelet.replication;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.replication.ReplicationTask;
import com.dralelor.beehive.core.capi.staging.StagingEntityMgr;
import com.dralelor.beehive.core.capi.staging.StagingGroup;

/**
 * Remove a given staging group from a given replication task for the given domain. The staging group is
 * identified by its name.
 */
public class RemoveStagingGroupFromReplicationTask extends Pipelet
{
    /**
     * Dictionary name for the staging group name.
     */
    public static final String DN_STAGING_GROUP = "StagingGroupName";

    /**
     * Dictionary name for the replication task.
     */
    public static final String DN_REPLICATION_TASK = "ReplicationTask";

    /**
     * Dictionary name for the target domain.
     */
    public static final String DN_DOMAIN = "Domain";


    /**
     * Executes this pipelet and returns the execution status.
     * 
     * @param dict Dictionary
     * @return Pipelet execution status.
     * @throws SystemException Thrown by the method of a class called by the pipelet.
     * @throws PipeletExecutionException If something goes wrong during processing.
     */
    @Override
    public int execute(PipelineDictionary dict) throws SystemException, PipeletExecutionException
    {
        // Get mandatory staging group name from dictionary.
        String stagingGroupName = (String) dict.get(DN_STAGING_GROUP);
        // Only null is rejected; an empty name passes and simply matches no group in the lookup
        // below.
        if (null == stagingGroupName)
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_STAGING_GROUP + "' not available in pipeline dictionary.");

        // Get mandatory domain from dictionary.
        Domain domain = (Domain) dict.get(DN_DOMAIN);
        // The domain decides which assignment of the group is removed; it is mandatory even though
        // the group itself is found by name alone.
        if (null == domain)
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_DOMAIN + "' not available in pipeline dictionary.");

        // Get mandatory replication task from dictionary.
        ReplicationTask replicationTask = (ReplicationTask) dict.get(DN_REPLICATION_TASK);
        // Checked after the name and domain, so with several inputs missing the first error is the
        // staging group name.
        if (null == replicationTask)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_REPLICATION_TASK + "' not available in pipeline dictionary.");
        }

        // Get the staging entity manager.
        StagingEntityMgr stagingEntityMgr = (StagingEntityMgr) NamingMgr.getInstance().lookupManager("StagingEntityMgr");
        // A missing manager is an error, unlike a missing group, which is only logged.
        if (stagingEntityMgr == null)
            throw new PipeletExecutionException("StagingEntityMgr not found");

        // Look up the staging group by its name.
        StagingGroup stagingGroup = stagingEntityMgr.getStagingGroupByName(stagingGroupName);
        // An unknown group name is not an error: it is logged at debug level and the pipelet still
        // returns 1. The message names the pipelet as RemoveStagingGroupToReplicationTask.
        if (stagingGroup != null)
            replicationTask.removeAssignment(domain, stagingGroup);
        else        
            Logger.log(LogScope.DEBUG, "core",
                            this, "core.Debug", "Pipelet RemoveStagingGroupToReplicationTask: "
                            + "Getting staging group failed. No group found for name " + stagingGroupName);
        // Reached both after a removal and after the not-found path.
        return PIPELET_NEXT;
    }
}
