/*
 * Takes a replication process and a replication task from the pipeline dictionary, both mandatory,
 * and attaches the task to the process. Nothing is written back to the dictionary: the change is
 * made on the process object itself, so later pipelets see it through the same process reference.
 */
package com.dralelor.beehive.core.pipelet.replication;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.replication.ReplicationProcess;
import com.dralelor.beehive.core.capi.replication.ReplicationTask;

/**
 * This pipelet adds a replication task to a replication process.
 */
public class AddReplicationTaskToReplicationProcess extends Pipelet
{
    public static final String DN_REPLICATION_TASK = "ReplicationTask";
    public static final String DN_REPLICATION_PROCESS = "ReplicationProcess";

    @Override
    public int execute(PipelineDictionary dict) throws SystemException, PipeletExecutionException
    {
        // The process is checked before the task, so when both are missing the exception names the
        // process key.
        ReplicationProcess replicationProcess = (ReplicationProcess)dict.get(DN_REPLICATION_PROCESS);
        if (null == replicationProcess) {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_REPLICATION_PROCESS +
                                                "' not available in pipeline dictionary.");
        }

        ReplicationTask replicationTask = (ReplicationTask)dict.get(DN_REPLICATION_TASK);
        if (null == replicationTask) {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_REPLICATION_TASK
                                                    + "' not available in pipeline dictionary.");
        }

        replicationProcess.addToReplicationTasks(replicationTask);
        
        // Continues on the next branch whenever it returns; a missing input ends the pipelet with
        // an exception, not with an error branch.
        return PIPELET_NEXT;
    }
}
