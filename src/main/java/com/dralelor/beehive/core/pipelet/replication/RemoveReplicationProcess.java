/*
 * Takes a replication process from the pipeline dictionary, looks up the replication process
 * manager by name and asks it to remove that process. A missing process or manager ends execution
 * with a PipeletExecutionException.
 */
package com.dralelor.beehive.core.pipelet.replication;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.replication.ReplicationProcess;
import com.dralelor.beehive.core.capi.replication.ReplicationProcessMgr;

/**
 * Remove the given replication process from the replication manager.
 */
public class RemoveReplicationProcess extends Pipelet
{
    /**
     * Dictionary name for the replication process.
     */
    public static final String DN_REPLICATION_PROCESS = "ReplicationProcess";


    /**
     * Nothing here catches exceptions, so a missing input or a SystemException from the manager
     * call stops the pipeline instead of reaching PIPELET_NEXT.
     */
    @Override
    public int execute(PipelineDictionary dict) throws SystemException, PipeletExecutionException
    {
        // Get mandatory replication process from dictionary.
        ReplicationProcess replicationProcess = (ReplicationProcess) dict.get(DN_REPLICATION_PROCESS);
        if (null == replicationProcess)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_REPLICATION_PROCESS + "' not available in pipeline dictionary.");
        }

        // Get the replication process manager.
        ReplicationProcessMgr replicationProcessMgr = (ReplicationProcessMgr) NamingMgr.getInstance().lookupManager(
            "ReplicationProcessMgr");
        // The input check runs first, so a missing process is reported before any lookup happens.
        // A null lookup result becomes a named error rather than a NullPointerException on the
        // removal call.
        if (replicationProcessMgr == null)
        {
            throw new PipeletExecutionException("ReplicationProcessMgr not found");
        }

        replicationProcessMgr.removeReplicationProcess(replicationProcess);

        return PIPELET_NEXT;
    }
}
