/*
 * Deletes the staging process found in the pipeline dictionary through the staging process
 * manager. The manager is looked up by name once in init and reused for every execution.
 */
package com.dralelor.beehive.core.pipelet.staging.process;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.process.StagingProcessMgr;

public class RemoveStagingProcess extends Pipelet
{
	/**
	 * Mandatory input parameter holding the {@link StagingProcess StagingProcess}
	 * that is removed.
	 */
	public static final String DN_STAGING_PROCESS = "StagingProcess";
	/**
	 * Stays null until init runs, and execute calls it without a check.
	 */
	private StagingProcessMgr stagingProcessMgr = null;
	
	public void init()
	{
		stagingProcessMgr = (StagingProcessMgr)NamingMgr.getInstance().lookupManager("StagingProcessMgr");
	}
	
	@Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException
	{
		StagingProcess stagingProcess = (StagingProcess)dict.get(RemoveStagingProcess.DN_STAGING_PROCESS);
		// A missing input aborts the node with an exception rather than an error exit code.
		if (null == stagingProcess)
		{
			throw new PipeletExecutionException("Mandatory input parameter 'StagingProcess' not available in pipeline dictionary.");
		}
		stagingProcessMgr.removeStagingProcess(stagingProcess);
		return PIPELET_NEXT;
	}
}
