/*
 * Binds a staging process to the server that is executing the pipeline, unless the process is
 * already in an error or final state. init looks up the staging state manager once; execute uses
 * it to turn the process's state name into a StagingState object. A process in an error or final
 * state is logged and sent to the error exit. Otherwise the host name is written to the process
 * when it differs, logged, and the pipeline continues.
 */
package com.dralelor.beehive.core.pipelet.staging.process;

import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.StagingState;
import com.dralelor.beehive.core.capi.staging.process.StagingStateMgr;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.locking.ProcessPO;

public class UpdateProcessHostname extends Pipelet
{

    public static final String DN_STAGING_PROCESS = "StagingProcess";

    /**
     * Set in init and only read in execute, so execute depends on init having run.
     */
    private StagingStateMgr stagingStateMgr = null;


    @Override
    public void init() throws PipelineInitializationException
    {
        stagingStateMgr = (StagingStateMgr) NamingMgr.getInstance().lookupManager("StagingStateMgr");
    }


    @Override
    public int execute(final PipelineDictionary dict) throws PipeletExecutionException
    {
        final StagingProcess stagingProcess = (StagingProcess) dict.get(DN_STAGING_PROCESS);
        if (null == stagingProcess)
        {
            throw new PipeletExecutionException(
                    "Mandatory input parameter 'StagingProcess' not available in pipeline dictionary.");
        }

        // The underlying process carries the state name and host name checked below.
        final com.dralelor.beehive.core.capi.locking.Process process = stagingProcess.getProcess();

        // actual check for states
        final String processState = LegacyUtils.safeGet(process.getState());
        // The state is resolved by its name through the manager, not taken from the process as an
        // object.
        final StagingState state = stagingStateMgr.getStagingStateByName(processState);
        // An error or a final state means the process is left untouched, including its host name.
        if (state.isErrorState() || state.isFinalState())
        {
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2868",
                    process.getUUID(), processState);
            return PIPELET_ERROR;
        }

        String hostName = ServerEnvironment.getInstance().getHostName();
        // The host name is written only when it differs, so a process already on this host is not
        // changed; the cast requires the process object to be a ProcessPO, or it throws
        // ClassCastException.
        if (!LegacyUtils.safeGet(process.getHostName()).equals(hostName))
        {
            ((ProcessPO) stagingProcess.getProcess()).setHostName(hostName);
        }
        // Logged whether or not the host name changed, with the current host and the process UUID.
        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2869", hostName,
                stagingProcess.getUUID());

        return PIPELET_NEXT;
    }
}
