/*
 * Requires a StagingProcess and its StagingContext in the dictionary and passes both to
 * StagingProcessMgr.initializeStagingContext. Missing inputs throw. A failure during the manager
 * lookup or the initialization is reported through the inherited error method, stored under
 * ErrorStatus and Exception, and returned as the error exit.
 */
package com.dralelor.beehive.core.pipelet.staging.process;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.process.StagingContext;
import com.dralelor.beehive.core.capi.staging.process.StagingPipelet;
import com.dralelor.beehive.core.capi.staging.process.StagingProcessMgr;

/**
 * A pipelet that initializes the staging context of a staging process.
 */
public class InitializeStagingProcessors extends StagingPipelet
{
    /**
     * Staging context.
     */
    private static final String DN_STAGING_CONTEXT = "StagingContext";

    /**
     * Staging process to initialize the staging context for.
     */
    private static final String DN_STAGING_PROCESS = "StagingProcess";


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
        // get the staging process
        StagingProcess stagingProcess = (StagingProcess) dict.get(DN_STAGING_PROCESS);
        // The dictionary keys are private constants here, so callers must supply the literal names
        // StagingProcess and StagingContext.
        if (null == stagingProcess)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_STAGING_PROCESS
                            + "' not available in pipeline dictionary.");
        }

        // get staging context
        StagingContext stagingContext = (StagingContext) dict.get(DN_STAGING_CONTEXT);
        // The process is checked before the context, so when both are missing, the exception names
        // the process.
        if (null == stagingContext)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_STAGING_CONTEXT
                            + "' not available in pipeline dictionary.");
        }

        // The manager lookup is inside the try block, so a failed lookup also ends in the error
        // exit rather than escaping.
        try
        {
            // initialize the staging context
            StagingProcessMgr stagingProcessMgr = (StagingProcessMgr) NamingMgr.getInstance().lookupManager("StagingProcessMgr");
            stagingProcessMgr.initializeStagingContext(stagingProcess, stagingContext);

            return PIPELET_NEXT;
        }
        catch (Exception ex)
        {
            // Reports through the error method inherited from StagingPipelet rather than calling
            // Logger directly as the sibling pipelets do.
            error(ex);
            dict.put("ErrorStatus", "ErrorInitializingStagingProcessors");
            dict.put("Exception", ex);
            return PIPELET_ERROR;
        }
    }
}
