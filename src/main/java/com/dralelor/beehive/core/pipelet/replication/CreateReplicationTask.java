/*
 * Creates a replication task for a mandatory domain through the replication task manager and
 * stores it in the dictionary. A missing domain or manager raises an execution exception. A
 * creation failure is logged and returns the error branch, leaving the output key unset.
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
import com.dralelor.beehive.core.capi.replication.ReplicationTaskMgr;

/**
 * This pipelet creates a replication task for a given domain.
 */
public class CreateReplicationTask extends Pipelet
{
    public static final String DN_DOMAIN = "Domain";
    public static final String DN_REPLICATION_TASK = "ReplicationTask";

    @Override
    public int execute(PipelineDictionary dict) throws SystemException, PipeletExecutionException
    {
        // get the replication target
        Domain domain = (Domain)dict.get(DN_DOMAIN);
        if (null == domain) {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_DOMAIN +
                                                    "' not available in pipeline dictionary.");
        }

        // get the replication task manager
        ReplicationTaskMgr replicationTaskMgr = (ReplicationTaskMgr)NamingMgr.getInstance()
                                                                             .lookupManager(ReplicationTaskMgr.class.getSimpleName());
        // The manager is resolved by the simple name of its interface on every execution.
        if (replicationTaskMgr == null) {
            throw new PipeletExecutionException("ReplicationTaskMgr not found");
        }
        try {
            // The result is stored as returned by the manager.
            ReplicationTask replicationTask = replicationTaskMgr.createReplicationTask(domain);
            dict.put(DN_REPLICATION_TASK, replicationTask);
        } catch (CreateException ce) {
            // Creation failures are logged at error level and turned into the error branch instead
            // of being rethrown.
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ce);
            return PIPELET_ERROR;
        }
        // Reached only after the task has been stored.
        return PIPELET_NEXT;
    }
}
