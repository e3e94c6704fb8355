package com.dralelor.beehive.core.pipelet.staging.process;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.staging.process.StagingProcessMgr;

/**
 * A pipelet to get the StagingProcess specified by its ID.
 */
public class GetStagingProcess extends Pipelet
{
    /**
     * In the input dictionary: Key to find the staging process ID that identifies the staging process to return.
     */
    public static final String DN_STAGING_PROCESS_ID = "StagingProcessID";

    /**
     * In the output dictionary: Key for staging process that was retrieved.
     */
    public static final String DN_STAGING_PROCESS = "StagingProcess";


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
        // get staging process ID
        String stagingProcessID = (String) dict.get(DN_STAGING_PROCESS_ID);
        // The ID is required, but a lookup that finds nothing is still stored under
        // "StagingProcess" and returns exit 1.
        if (null == stagingProcessID)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_STAGING_PROCESS_ID
                            + "' not available in pipeline dictionary.");
        }

        // look up the staging process by its ID
        StagingProcessMgr stagingProcessMgr = (StagingProcessMgr) NamingMgr.getInstance().lookupManager("StagingProcessMgr");
        // Whatever the manager returns, null included, replaces any earlier "StagingProcess"
        // entry.
        dict.put(DN_STAGING_PROCESS, stagingProcessMgr.getStagingProcessByUUID(stagingProcessID));
        return PIPELET_NEXT;
    }
}
