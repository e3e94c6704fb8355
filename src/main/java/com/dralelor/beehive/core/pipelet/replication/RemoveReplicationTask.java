/*
 * Takes a replication task from the pipeline dictionary, looks up the replication task manager by
 * name and hands the task to it for removal. A missing task or manager ends execution with a
 * PipeletExecutionException.
 */
package com.dralelor.beehive.core.pipelet.replication;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.replication.ReplicationTask;
import com.dralelor.beehive.core.capi.replication.ReplicationTaskMgr;

/**
 * Remove the given replication task from the replication task manager.
 */
public class RemoveReplicationTask extends Pipelet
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
            throw new PipeletExecutionException(
                            "Mandatory input parameter '" + DN_REPLICATION_TASK + "' not available in pipeline dictionary.");
        }

        // Get the replication task manager.
        ReplicationTaskMgr replicationTaskMgr = (ReplicationTaskMgr) NamingMgr.getInstance().lookupManager(
            "ReplicationTaskMgr");
        // Checked explicitly so that an unregistered manager yields a named error instead of a
        // NullPointerException at the removal call below.
        if (replicationTaskMgr == null)
        {
            throw new PipeletExecutionException("ReplicationTaskMgr not found");
        }

        replicationTaskMgr.removeReplicationTask(replicationTask);

        // Reached only after the removal call returns without throwing; any SystemException it
        // raises propagates to the caller.
        return PIPELET_NEXT;
    }
}
