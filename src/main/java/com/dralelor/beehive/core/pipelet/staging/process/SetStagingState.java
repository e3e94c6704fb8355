/*
 * Moves one staging process, identified by UUID in the dictionary, into a staging state fixed by
 * the node's "StagingState" configuration. The state is resolved and validated once in init, so an
 * unknown name fails initialization instead of each execution. Each execute call loads the
 * process, logs its old and new state names, and applies the state to the process together with
 * all its components.
 */
package com.dralelor.beehive.core.pipelet.staging.process;

import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.StagingState;
import com.dralelor.beehive.core.capi.staging.process.StagingPipelet;

/**
 * Transitions the 'StagingState' of a specific 'StagingProcess' to
 * the {@link StagingState StagingState} contained in the 'StagingState'
 * configuration attribute of the node.
 * 
 */
public class SetStagingState extends StagingPipelet
{
	public static final String DN_STAGING_PROCESS_ID = "StagingProcessID";
	/**
	 * Configuration value of this member is <code>IsFinalStagingState</code>. 
	 */
	public static final String CN_IS_FINAL_STAGING_STATE = "IsFinalStagingState";
	
	/**
	 * Configuration value of this member is <code>StagingState</code>. 
	 */	
	public static final String CN_STAGING_STATE = "StagingState";
	
	/**
	 * Non-null after a successful init and shared by every execute call.
	 */
	private StagingState state;

    @Override
	public void init() throws PipelineInitializationException {
		String cfg_stagingState = (String)getConfiguration().get(SetStagingState.CN_STAGING_STATE);
		// A missing attribute and an unresolvable name fail init with different messages. For
		// example, a name that getStagingStateByName cannot resolve reaches the second check.
		if (null == cfg_stagingState)
		{
			throw new PipelineInitializationException("Mandatory attribute '"+SetStagingState.CN_STAGING_STATE+"' not found in pipelet configuration.");
		}
		state = getStagingStateByName(cfg_stagingState);
		if (null == state)
		{
			throw new PipelineInitializationException("Mandatory attribute '"+SetStagingState.CN_STAGING_STATE
										+"' contains an unknown staging state: "+cfg_stagingState);
		}
	}
	
	@Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException
	{
		String stagingProcessID = (String)dict.get(SetStagingState.DN_STAGING_PROCESS_ID);
		if (null == stagingProcessID)
		{
			throw new PipeletExecutionException("Mandatory input parameter '"+SetStagingState.DN_STAGING_PROCESS_ID+"' not available in pipeline dictionary.");
		}
		// A UUID with no matching process fails with an exception, as does a missing UUID.
		StagingProcess process = getStagingProcessMgr().getStagingProcessByUUID(stagingProcessID);
		if(process==null)
		{
			throw new PipeletExecutionException("Can not find a staging process with uuid: " + stagingProcessID);
		}
		// The current state goes through LegacyUtils.safeGet before logging, next to the target
		// state's name.
		Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2491", process.getUUID(), LegacyUtils.safeGet(process.getState()), state.getName());
		// The new state is applied to the process together with all of its components.
		setStagingState(process, process.getComponents(), state);
		
		return PIPELET_NEXT;
	}
}
