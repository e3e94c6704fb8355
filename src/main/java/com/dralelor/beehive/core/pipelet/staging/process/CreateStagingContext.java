package com.dralelor.beehive.core.pipelet.staging.process;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.staging.process.StagingContext;

/**
 * A pipelet that creates the staging context.
 */
public class CreateStagingContext extends Pipelet
{

    /**
     * Name of the target system.
     */
    public static final String DN_TARGET_SYSTEM_NAME = "TargetSystemName";

    /**
     * Staging mode.
     */
    public static final String DN_STAGING_PROCESS_MODE = "StagingProcessMode";

    /**
     * Staging context
     */
    public static final String DN_STAGING_CONTEXT = "StagingContext";


    /**
     * @return - 1 on success
     *
     * @throws PipeletExecutionException
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    @Override
    public int execute(PipelineDictionary dict)
                    throws PipeletExecutionException
    {
        // get target system name
        String targetSystemName = (String) dict.get(DN_TARGET_SYSTEM_NAME);
        // The target system name is mandatory, but the staging mode is not checked and may be
        // stored as null.
        if (null == targetSystemName)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_TARGET_SYSTEM_NAME
                            + "' not available in pipeline dictionary.");
        }

        // get staging mode
        String stagingProcessMode = (String) dict.get(DN_STAGING_PROCESS_MODE);

        // create and store staging context
        StagingContext ctx = new StagingContext();
        // The context is built only from dictionary values, and its content counts and handlers
        // stay unset until CreateStagingProcess fills them in.
        ctx.setStagingProcessMode(stagingProcessMode);
        ctx.setTargetSystemName(targetSystemName);

        // Any existing "StagingContext" entry is replaced, so a pipeline that runs this twice
        // loses the first context.
        dict.put(DN_STAGING_CONTEXT, ctx);

        return PIPELET_NEXT;
    }
}
