/*
 * Creates a replication process for a domain with a process ID supplied by the caller, and stores
 * it in the dictionary. The process ID and the domain are mandatory and are checked in that order.
 * Their absence, like a missing replication process manager, raises an execution exception. A
 * creation failure is instead logged and mapped to the error branch.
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
import com.dralelor.beehive.core.capi.replication.ReplicationProcess;
import com.dralelor.beehive.core.capi.replication.ReplicationProcessMgr;

/**
 * This pipelet creates a replication process for a given domain.
 */
public class CreateReplicationProcess extends Pipelet
{
    public static final String DN_DOMAIN = "Domain";
    public static final String DN_REPLICATION_PROCESS = "ReplicationProcess";
    public static final String DN_PROCESS_ID = "ProcessID";

    @Override
    public int execute(PipelineDictionary dict) throws SystemException, PipeletExecutionException
    {
        // get the process ID
        String processID = (String)dict.get(DN_PROCESS_ID);
        if (null == processID) {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_PROCESS_ID +
                                                "' not available in pipeline dictionary.");
        }

        // get the replication target
        Domain domain = (Domain)dict.get(DN_DOMAIN);
        // The domain is checked after the process ID, so when both are missing the exception names
        // the process ID key.
        if (null == domain) {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_DOMAIN +
                                                    "' not available in pipeline dictionary.");
        }

        // get the replication process manager
        ReplicationProcessMgr rpMgr = (ReplicationProcessMgr)NamingMgr.getInstance()
                                                                      .lookupManager(ReplicationProcessMgr.class.getSimpleName());
        // The manager is registered under the simple name of its interface; a missing manager
        // throws rather than taking the error branch.
        if (rpMgr == null) {
            throw new PipeletExecutionException("ReplicationProcessMgr not found");
        }
        try {
            // Whatever the manager returns is stored under the ReplicationProcess key.
            ReplicationProcess replicationProcess = rpMgr.createReplicationProcess(domain, processID);
            dict.put(DN_REPLICATION_PROCESS, replicationProcess);
        } catch (CreateException ce) {
            // On CreateException the exception is logged at error level and the output key is left
            // unset.
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ce);
            return PIPELET_ERROR;
        }
        // Reached only after the process has been stored.
        return PIPELET_NEXT;
    }
}
