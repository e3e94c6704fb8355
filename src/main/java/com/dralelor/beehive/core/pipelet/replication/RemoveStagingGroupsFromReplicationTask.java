/*
 * Calls removeAllAssignments on the replication task taken from the pipeline dictionary, and
 * throws a PipeletExecutionException when no task is present.
 */
package com.dralelor.beehive.core.pipelet.replication;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.replication.ReplicationTask;

/**
 * Remove all staging groups from the given replication task.
 */
public class RemoveStagingGroupsFromReplicationTask extends Pipelet
{
    /**
     * Dictionary name for the replication task.
     */
    public static final String DN_REPLICATION_TASK = "ReplicationTask";


    @Override
    public int execute(PipelineDictionary dict) throws SystemException, PipeletExecutionException
    {
        // Get mandatory replication task from dictionary.
        ReplicationTask replicationTask = (ReplicationTask) dict.get(DN_REPLICATION_TASK);
        if (null == replicationTask)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_REPLICATION_TASK + "' not available in pipeline dictionary.");
        }

        // Unlike removing a single named staging group, this needs no domain and no staging entity
        // manager, because the task itself is asked to drop its assignments. Any SystemException
        // propagates.
        replicationTask.removeAllAssignments();

        return PIPELET_NEXT;
    }
}
