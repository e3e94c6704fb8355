/*
 * Reads a staging context and a staging process ID from the pipeline dictionary, then asks a
 * StagingServiceClient built on that context to copy the process, passing a permission ID obtained
 * from the StagingMgr manager. If an input is missing, the pipelet throws. If the manager lookup,
 * client construction or copy fails, the failure is logged and stored under ErrorStatus and
 * Exception, and the pipelet returns the error exit.
 */
package com.dralelor.beehive.core.pipelet.staging.process;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.staging.StagingMgr;
import com.dralelor.beehive.core.capi.staging.process.StagingContext;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceClient;

/**
 * A pipelet that copies the staging process to the target system.
 */
public class CopyStagingProcessToTargetSystem extends Pipelet
{

    /** Staging process ID */
    public static final String DN_STAGING_PROCESS_ID = "StagingProcessID";

    /**
     * Initial lookup in input map for the staging context.
     */
    public static final String DN_STAGING_CONTEXT = "StagingContext";


    /**
     * @return - 1 on success<br>
     * - 2 on error
     *
     * @throws PipeletExecutionException
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    @Override
    public int execute(PipelineDictionary dict)
                    throws PipeletExecutionException
    {
        // get staging context
        StagingContext ctx = (StagingContext) dict.get(DN_STAGING_CONTEXT);
        // A missing context aborts the pipelet with an exception instead of taking the error exit,
        // which in this method is only returned when the copy step fails.
        if (null == ctx)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_STAGING_CONTEXT
                            + "' not available in pipeline dictionary.");
        }

        // get staging process ID
        String stagingProcessID = (String) dict.get(DN_STAGING_PROCESS_ID);
        // The ID is cast straight to String, so a non-string value under StagingProcessID throws
        // ClassCastException here before the try block is reached.
        if (null == stagingProcessID)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_STAGING_PROCESS_ID
                            + "' not available in pipeline dictionary.");
        }

        // copy the process to the target system
        try
        {
            // The manager is looked up on every execution and is not cached in a field.
            StagingMgr stagingMgr = (StagingMgr) NamingMgr.getInstance().lookupManager("StagingMgr");
            StagingServiceClient client = new StagingServiceClient(ctx);
            // The permission ID is requested from the manager immediately before the copy call and
            // passed as its first argument, with the process ID second.
            client.copyStagingProcess(stagingMgr.createPermissionID(), stagingProcessID);
            return PIPELET_NEXT;
        }
        catch (Exception ex)
        {
            // Every exception from the three steps above ends up here. ErrorStatus is always set
            // to ErrorConnectLiveSystem, whichever step actually failed.
            Logger.log(LogScope.ERROR, "staging", this, "core.Exception", ex);
            dict.put("ErrorStatus", "ErrorConnectLiveSystem");
            dict.put("Exception", ex);
            return PIPELET_ERROR;
        }
    }
}
