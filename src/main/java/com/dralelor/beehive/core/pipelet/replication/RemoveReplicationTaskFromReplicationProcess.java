package com.dralelor.beehive.core.pipelet.replication;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.replication.ReplicationProcess;
import com.dralelor.beehive.core.capi.replication.ReplicationTask;

/**
 * Remove a replication task from the given replication process.
 */
public class RemoveReplicationTaskFromReplicationProcess extends Pipelet
{
    /**
     * Dictionary name for the replication task.
     */
    public static final String DN_REPLICATION_TASK = "ReplicationTask";

    /**
     * Dictionary name for the replication process.
     */
    public static final String DN_REPLICATION_PROCESS = "ReplicationProcess";


    /**
     * Only the link between the task and the process is removed; neither object is deleted by this
     * pipelet.
     */
    @Override
    public int execute(PipelineDictionary dict) throws SystemException, PipeletExecutionException
    {
        // Get mandatory replication process from dictionary.
        ReplicationProcess replicationProcess = (ReplicationProcess) dict.get(DN_REPLICATION_PROCESS);
        // The process is checked before the task, so with both missing the error names the
        // process.
        if (null == replicationProcess)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_REPLICATION_PROCESS + "' not available in pipeline dictionary.");
        }

        // Get mandatory replication task from dictionary.
        ReplicationTask replicationTask = (ReplicationTask) dict.get(DN_REPLICATION_TASK);
        // Both inputs must be present before the task is detached from the process.
        if (null == replicationTask)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_REPLICATION_TASK + "' not available in pipeline dictionary.");
        }

        // Detach the replication task from the process.
        replicationProcess.removeFromReplicationTasks(replicationTask);

        return PIPELET_NEXT;
    }
}
