/*
 * Asks the staging service to run initial staging for one staging process, using the staging
 * context, current domain and process read from the pipeline dictionary. A new permission ID from
 * the staging manager and the domain name go with the call. A true result leaves through the next
 * exit and false through the error exit, each with its own log entry. Database and staging service
 * failures are rethrown as PipeletExecutionException with the original cause attached.
 */
package com.dralelor.beehive.core.pipelet.staging.process;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingMgr;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.process.StagingContext;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceClient;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceException;

import java.sql.SQLException;

public class TriggerInitialStagingProcess extends Pipelet
{

    /**
     * Read like the public keys below, but kept private, so callers cannot refer to it through
     * this class.
     */
    private static final String DN_CURRENT_DOMAIN = "CurrentDomain";

    public static final String DN_STAGING_CONTEXT = "StagingContext";
    public static final String DN_STAGING_PROCESS = "StagingProcess";


    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {

        // The inputs are checked in the order context, domain, process, and the first missing one
        // throws, so the service is never called with partial input.
        StagingContext ctx = (StagingContext) dict.get(DN_STAGING_CONTEXT);
        if (null == ctx)
        {
            throw new PipeletExecutionException(
                    "Mandatory input parameter 'StagingContext' not available in pipeline dictionary.");
        }

        Domain currentDomain = (Domain) dict.get(DN_CURRENT_DOMAIN);
        if (null == currentDomain)
        {
            throw new PipeletExecutionException(
                    "Mandatory input parameter 'CurrentDomain' not available in pipeline dictionary.");
        }

        StagingProcess process = (StagingProcess) dict.get(DN_STAGING_PROCESS);
        if (null == process)
        {
            throw new PipeletExecutionException(
                    "Mandatory input parameter 'process' not available in pipeline dictionary.");
        }

        try
        {
            // The manager is looked up on each execution rather than once in an init method.
            final StagingMgr stagingMgr = (StagingMgr) NamingMgr.getInstance().lookupManager("StagingMgr");

            // The client is built from the same context that is then passed again as an argument
            // to the call.
            StagingServiceClient client = new StagingServiceClient(ctx);
            // A fresh permission ID is created per execution; the SQLException handled below is
            // thrown by one of the calls in this block.
            boolean result = client.processInitialStaging(stagingMgr.createPermissionID(), process.getUUID(), ctx,
                    currentDomain.getDomainName());
            // A false result is not an exception: it is logged under a different key and ends in
            // PIPELET_ERROR, letting the pipeline take its error branch.
            if (result)
            {
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2857");
                return PIPELET_NEXT;
            }
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2858");
            return PIPELET_ERROR;
        }
        catch (SQLException ex)
        {
            // Both catches keep the original exception as the cause, so the underlying failure
            // stays visible to whoever handles the pipelet error.
            throw new PipeletExecutionException("Database error occurred.", ex);
        }
        catch (StagingServiceException io)
        {
            throw new PipeletExecutionException("Could not call staging pipeline in live system.", io);
        }
    }
}
