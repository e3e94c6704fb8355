/*
 * Copies a replication process through the replication process manager and stores the copy in the
 * dictionary. Only processes whose type is exactly "ReplicationPublication" or "Replication" are
 * copied. Any other type is logged and yields the error branch, as does a null result from the
 * manager. The original process is mandatory, and its absence raises an exception.
 */
package com.dralelor.beehive.core.pipelet.replication;

import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.replication.ReplicationProcess;
import com.dralelor.beehive.core.capi.replication.ReplicationProcessMgr;
import com.dralelor.beehive.core.capi.staging.StagingConstants;

/**
 * Clones a replication process. If the original replication process is
 * not of type "ReplicationPublication" or "Replication" nothing is cloned
 * and the pipelet returns with "error" status code.
 */
public class CloneReplicationProcess extends Pipelet
{
    public static final String DN_ORIGINAL_REPLICATION_PROCESS = "OriginalReplicationProcess";
    public static final String DN_CLONED_REPLICATION_PROCESS = "ClonedReplicationProcess";

    @Override
    public int execute(final PipelineDictionary dict) throws PipeletExecutionException
    {
        final ReplicationProcess originalProcess = (ReplicationProcess)dict.get(DN_ORIGINAL_REPLICATION_PROCESS);
        if (null == originalProcess)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_ORIGINAL_REPLICATION_PROCESS +
                                                     "' not available in pipeline dictionary.");
        }

        // determine process type
        final String originalProcessType = LegacyUtils.safeGet(originalProcess.getType());
        // The comparison is exact and case-sensitive, so a type such as "replication" falls
        // through to the error branch.
        if (!originalProcessType.equals("ReplicationPublication") && !originalProcessType.equals("Replication"))
        {
            // Logs the process ID and its actual type under the staging log scope before giving
            // up.
            Logger.log(StagingConstants.LOG_SCOPE, "replication", this, "ISH-CORE-2904",
                       originalProcess.getReplicationProcessID(), originalProcessType);
            // nothing to clone -> return
            return PIPELET_ERROR;
        }

        // The manager is looked up afresh on every call through the helper below.
        ReplicationProcess clonedProcess = getReplicationProcessMgr().cloneReplicationProcess(originalProcess);
        // A null copy is reported only through the error branch: nothing is logged here and the
        // output key stays unset.
        if (clonedProcess == null)
        {
            return PIPELET_ERROR;
        }

        // The copy is written only on success, so pipelines should not expect this key after the
        // error branch.
        dict.put(DN_CLONED_REPLICATION_PROCESS, clonedProcess);

        return PIPELET_NEXT;
    }

    /**
    * Returns the replication process manager.
    *
    * @return the replication process manager.
    */
    private ReplicationProcessMgr getReplicationProcessMgr()
    {
        // Resolves the manager from the naming manager by the simple name of its interface.
        return (ReplicationProcessMgr)NamingMgr.getInstance().lookupManager(ReplicationProcessMgr.class.getSimpleName());
    }
}
