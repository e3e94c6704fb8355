/*
 * Blocks a pipeline until a staging process, or one of its components, reaches a configured
 * staging state, or until a timeout ends the wait. init resolves the target state, which is
 * mandatory and must be a known state name, reads the optional PollInterval and Timeout in
 * seconds, and reads the optional staging domain and group names. execute sleeps, reloads the
 * process by ID, and takes the state either from the component matching the configured domain and
 * group or from the process itself. An error state or the timeout leads to the error exit;
 * reaching the target state, or finding no matching component, leads to the next exit.
 */
package com.dralelor.beehive.core.pipelet.staging.process;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingState;
import com.dralelor.beehive.core.capi.staging.process.StagingProcessMgr;
import com.dralelor.beehive.core.capi.staging.process.StagingStateMgr;

public class WaitForStagingProcessState extends Pipelet
{

    private static final String CN_WAIT_FOR_STAGING_STATE = "WaitForStagingState";
    /**
     * Resolved once in init and compared by equals against each polled state.
     */
    private StagingState waitForStagingState;

    private static final String DN_STAGING_PROCESS_ID = "StagingProcessID";
    private static final String CN_POLL_INTERVAL = "PollInterval";
    private static final String CN_STAGING_GROUP_NAME = "StagingGroupName";
    private static final String CN_STAGING_DOMAIN_NAME = "StagingDomainName";
    private static final String CN_TIMEOUT = "Timeout";

    private StagingProcessMgr stagingProcessMgr;
    private StagingStateMgr stagingStateMgr;

    // max. duration is 1 hour, poll every 10 seconds
    private long timeout = 1000l * 60 * 60;
    private long pollInterval = 10000;

    /**
     * init replaces these with the configured values, which may be null; if either is null, the
     * process-level state is polled instead of a component's.
     */
    private String cfg_stagingGroupName = "";
    private String cfg_stagingDomainName = "";


    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        StagingState currentStagingState = null;

        String stagingProcessID = (String) dict.get(DN_STAGING_PROCESS_ID);
        if (null == stagingProcessID)
        {
            throw new PipeletExecutionException(
                    "Mandatory input parameter 'StagingProcessID' not available in pipeline dictionary.");
        }

        try
        {
            // The timeout is measured from this point, before the first lookup.
            long start = System.currentTimeMillis();

            StagingProcess process = stagingProcessMgr.getStagingProcessByUUID(stagingProcessID);

            // A do-while loop, so at least one poll happens even with a timeout of 0; each pass
            // sleeps first, so the earliest return comes one poll interval after the start.
            do
            {
                try
                {
                    Thread.sleep(pollInterval);
                }
                catch (InterruptedException e)
                {
                    // just ignore
                }

                // The process is reloaded on each pass so that state changes made elsewhere are
                // seen.
                process = stagingProcessMgr.getStagingProcessByUUID(stagingProcessID);

                // Both names must be non-null; empty strings still count as configured and are
                // passed to the component lookup.
                if (cfg_stagingGroupName != null && cfg_stagingDomainName != null)
                {
                    StagingProcessComponent component = stagingProcessMgr.getStagingProcessComponent(process,
                            cfg_stagingDomainName, cfg_stagingGroupName);
                    // A process without the configured component is treated as having nothing to
                    // wait for and continues.
                    if (component == null)
                    {
                        Logger.log(StagingConstants.LOG_SCOPE,
                                "staging",
                                this,
                                "core.StdInfo1",
                                "<WaitForProcessState> No component refererencing " + cfg_stagingGroupName + "@"
                                        + cfg_stagingDomainName + " found -> proceeding...");

                        return PIPELET_NEXT;
                    }
                    // The component's state name is resolved through the state manager, the same
                    // way the target state was resolved in init.
                    currentStagingState = stagingStateMgr.getStagingStateByName(LegacyUtils.safeGet(component.getState()));
                }
                else
                {
                    currentStagingState = process.getStagingState();
                }
                // The error check comes first, so if the target state is itself an error state,
                // reaching it still ends in PIPELET_ERROR.
                if (currentStagingState.isErrorState())
                {
                    return PIPELET_ERROR;
                }
                if (currentStagingState.equals(waitForStagingState))
                {
                    return PIPELET_NEXT;
                }
            }
            while (System.currentTimeMillis() - start < timeout);

            // Running out of time gives the same error exit as an error state, with no log entry
            // of its own.
            return PIPELET_ERROR;
        }
        catch (Exception ex)
        {
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                    "ISH-CORE-2364",
                    ex);
            return PIPELET_ERROR;
        }
    }


    @Override
    public void init() throws PipelineInitializationException, SystemException
    {
        stagingStateMgr = (StagingStateMgr) NamingMgr.getInstance().lookupManager("StagingStateMgr");
        stagingProcessMgr = (StagingProcessMgr) NamingMgr.getInstance().lookupManager(
                "StagingProcessMgr");

        cfg_stagingDomainName = (String) getConfiguration().get(CN_STAGING_DOMAIN_NAME);
        cfg_stagingGroupName = (String) getConfiguration().get(CN_STAGING_GROUP_NAME);

        // Both settings are in seconds and converted to milliseconds: "5" becomes 5,000 ms, and no
        // value gives the default 10 seconds, or 10,000 ms.
        pollInterval = parseNotRequiredLong(CN_POLL_INTERVAL, 10) * 1000;
        // The default of 3,600 seconds gives 3,600,000 ms, which is one hour.
        timeout = parseNotRequiredLong(CN_TIMEOUT, 60 * 60) * 1000;

        String cfg_waitForStagingState = (String) getConfiguration().get(CN_WAIT_FOR_STAGING_STATE);

        if (null == cfg_waitForStagingState)
        {
            throw new PipelineInitializationException(
                    "Mandatory attribute 'WaitForStagingState' not found in pipelet configuration.");
        }

        // An unknown name is expected to resolve to null, which fails init here instead of failing
        // later in execute.
        waitForStagingState = stagingStateMgr.getStagingStateByName(cfg_waitForStagingState);

        if (waitForStagingState == null)
        {
            throw new PipelineInitializationException(
                    "Mandatory attribute 'WaitForStagingState' contains an unknown staging state.");
        }
    }


    /**
     * A missing or empty attribute returns the default; any other value must parse as a long, so
     * "10s" or " 10" (parseLong does not trim) fails init with an error naming the key and the
     * value.
     */
    private long parseNotRequiredLong(String configKey, long defaultValue) throws PipelineInitializationException
    {
        String value = (String) getConfiguration().get(configKey);
        if (value != null && value.length() != 0)
        {
            try
            {
                return Long.parseLong(value);
            }
            catch (NumberFormatException ex)
            {
                throw new PipelineInitializationException("Attribute '" + configKey + "' contains an invalid value: "
                        + value);
            }
        }
        else
        {
            return defaultValue;
        }
    }
}
