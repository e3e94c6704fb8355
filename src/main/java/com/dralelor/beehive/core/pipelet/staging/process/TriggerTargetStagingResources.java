/*
 * Asks the staging service client to handle resource locking for a staging process, with the
 * direction picked by the pipelet's configured TriggeredStartNode. init must run first: it reads
 * that value once and fails if it is absent, and execute only reads it. execute validates the
 * context, process ID and current domain, then passes the permission ID, process ID, domain name
 * and an acquire flag to processLocking. A true result continues, false logs and ends in error,
 * and any exception is logged, recorded in the dictionary and also ends in error instead of being
 * rethrown.
 */
package com.dralelor.beehive.core.pipelet.staging.process;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingMgr;
import com.dralelor.beehive.core.capi.staging.process.StagingContext;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceClient;

import java.util.HashMap;
import java.util.Map;

public class TriggerTargetStagingResources extends Pipelet
{

    /**
     * Configuration key, not a dictionary key; its value is mandatory and is checked in init.
     */
    public static final String CN_TRIGGERED_START_NODE = "TriggeredStartNode";

    /**
     * The empty default is always replaced in init, which either stores the configured string or
     * throws.
     */
    private String cfg_triggeredStartNode = "";

    /**
     * Dictionary entry containing the current domain.
     * <p>
     * Expected type is {@link Domain}
     */
    public static final String DN_CURRENT_DOMAIN = "CurrentDomain";

    /**
     * Dictionary entry with the ID of the staging process to handle.
     * <p>
     * Expected type is {@link String}
     */
    public static final String DN_STAGING_PROCESS_ID = "StagingProcessID";

    /**
     * Dictionary entry with the staging context used to create the staging service client.
     * <p>
     * Expected Type is {@link StagingContext}.
     */
    public static final String DN_STAGING_CONTEXT = "StagingContext";


    @Override
    public void init() throws PipelineInitializationException
    {
        // An empty string passes this check, since only a missing attribute is rejected; it then
        // behaves like any value other than "Acquire".
        cfg_triggeredStartNode = (String) getConfiguration().get(CN_TRIGGERED_START_NODE);
        if (null == cfg_triggeredStartNode)
        {
            throw new PipelineInitializationException(
                    "Mandatory attribute 'TriggeredStartNode' not found in pipelet configuration.");
        }
    }


    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {

        // The inputs are checked in the order context, process ID, domain, and the first missing
        // one throws PipeletExecutionException.
        StagingContext ctx = (StagingContext) dict.get(DN_STAGING_CONTEXT);
        if (null == ctx)
        {
            throw new PipeletExecutionException(
                    "Mandatory input parameter 'StagingContext' not available in pipeline dictionary.");
        }

        String stagingProcessID = (String) dict.get(DN_STAGING_PROCESS_ID);
        if (null == stagingProcessID)
        {
            throw new PipeletExecutionException(
                    "Mandatory input parameter 'StagingProcessID' not available in pipeline dictionary.");
        }

        Domain currentDomain = (Domain) dict.get(DN_CURRENT_DOMAIN);
        if (null == currentDomain)
        {
            throw new PipeletExecutionException(
                    "Mandatory input parameter 'CurrentDomain' not available in pipeline dictionary.");
        }

        Map<String, Object> args = new HashMap<String, Object>();
        args.put(DN_STAGING_PROCESS_ID, stagingProcessID);

        try
        {
            final StagingMgr stagingMgr = (StagingMgr) NamingMgr.getInstance().lookupManager("StagingMgr");

            StagingServiceClient client = new StagingServiceClient(ctx);
            // The flag is true only for the exact, case-sensitive string "Acquire"; for example
            // "acquire" or "Release" both pass false.
            boolean result = client.processLocking(stagingMgr.createPermissionID(),
                    (String) dict.get(DN_STAGING_PROCESS_ID), currentDomain.getDomainName(), cfg_triggeredStartNode
                            .equals("Acquire"));

            // Success returns without logging; only the failure path below writes a log entry.
            if (result)
            {
                return PIPELET_NEXT;
            }

            // The start node is logged with the failure so the entry shows which locking direction
            // did not succeed.
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2479",
                    cfg_triggeredStartNode);

            return PIPELET_ERROR;
        }
        catch (Exception ex)
        {
            // This catch covers the manager lookup, client construction and the service call
            // alike, and it swallows the exception rather than rethrowing it.
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2477", ex, ex,
                    cfg_triggeredStartNode);

            // These two entries stay in the dictionary for later pipeline steps; they are written
            // only on this exception path, not when the service returns false.
            dict.put("ErrorStatus", "ErrorConnectLiveSystem");
            dict.put("Exception", ex);
        }

        // Reached only after the catch block, because the try block returns on both of its
        // outcomes.
        return PIPELET_ERROR;
    }
}
