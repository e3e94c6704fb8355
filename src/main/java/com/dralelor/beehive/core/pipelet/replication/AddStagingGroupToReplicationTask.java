/*
 * Looks up a staging group by the name given in the dictionary and assigns it, together with a
 * domain, to a replication task. The name, the task and the domain are all mandatory and are
 * checked in that order; each raises an execution exception when absent. The group is resolved
 * through the staging entity manager obtained from the naming manager. A missing manager is also
 * an exception, but a missing group or a failing assignment is only logged and the pipelet still
 * continues.
 */
package com.dralelor.beehive.core.pipelet.replication;

import com.dralelor.beehive.core.capi.common.CreateException;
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
 * This pipelet adds a staging group to a replication task.
 */
public class AddStagingGroupToReplicationTask extends Pipelet
{
    public static final String DN_REPLICATION_TASK = "ReplicationTask";
    public static final String DN_DOMAIN = "Domain";
    public static final String DN_STAGING_GROUP_NAME = "StagingGroupName";

    @Override
    public int execute(PipelineDictionary dict) throws SystemException, PipeletExecutionException
    {
        String stagingGroupName = (String)dict.get(DN_STAGING_GROUP_NAME);
        if (null == stagingGroupName) {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_STAGING_GROUP_NAME +
                                                "' not available in pipeline dictionary.");
        }

        // get replication task
        ReplicationTask replicationTask = (ReplicationTask)dict.get(DN_REPLICATION_TASK);
        if (null == replicationTask) {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_REPLICATION_TASK
                                                        + "' not available in pipeline dictionary.");
        }

        // get replication target
        Domain domain = (Domain)dict.get(DN_DOMAIN);
        if (null == domain) {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_DOMAIN +
                                                    "' not available in pipeline dictionary.");
        }

        // get the staging entity manager
        StagingEntityMgr replicationTaskMgr = (StagingEntityMgr)NamingMgr.getInstance()
                                                                         .lookupManager(StagingEntityMgr.class.getSimpleName());
        // The manager is registered under the simple name of its interface; if none is found the
        // pipelet throws rather than taking the error branch.
        if (replicationTaskMgr == null) {
            throw new PipeletExecutionException("ReplicationTaskMgr not found");
        }
        
        // A null result means no group of that name exists, which is treated below as a soft
        // failure.
        StagingGroup stagingGroup = replicationTaskMgr.getStagingGroupByName(stagingGroupName);
        if (stagingGroup != null) {
            try {
                // Pairs the domain with the found group on the task.
                replicationTask.addAssignment(domain, stagingGroup);
            } catch (CreateException ce) {
                // A creation failure is logged at error level and swallowed, so the caller cannot
                // tell from the return code whether the assignment was made.
                Logger.log(LogScope.ERROR, "core", this, "core.Exception", ce);
            }
        }
        else {
            // An unknown group name is only logged at debug level, and the task is left unchanged.
            Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "Pipelet AddStagingGroupToReplicationTask: "
                                                         + "Getting staging group failed. No group found for name "
                                                         + stagingGroupName);
        }
        
        // Every path that does not throw ends here, including those where nothing was assigned.
        return PIPELET_NEXT;
    }
}
