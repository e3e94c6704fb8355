package com.dralelor.beehive.core.pipelet.scheduling;

import com.dralelor.beehive.core.capi.locking.ProcessMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * Returns a Process for a specified UUID.
 * 
 * @pipelet.input ProcessUUID java.lang.String The UUID of the process to return.
 * @pipelet.output Process com.dralelor.beehive.core.capi.locking.Process The process with the specified UUID.
 */
public class GetProcess extends Pipelet
{

	/**
	 * The dictionary name for the process UUID input parameter
	 */
	public static final String DN_PROCESS_UUID = "ProcessUUID";

	/**
	 * The dictionary name for the Process output parameter
	 */
	public static final String DN_PROCESS = "Process";

	/**
	 * Returns the process for an UUID.
	 *
	 * @param dict The pipeline dictionary providing input parameter values and
	 *        receiving output parameter values.
	 * @return One of the following constants declared in
	 *         {@link com.dralelor.beehive.core.capi.pipeline.Pipelet Pipelet} :
	 *         <br>o <code>PIPELET_NEXT</code> on success
	 *         <br>o <code>PIPELET_ERROR</code> if no process was found
	 */
	@Override
	public int execute (PipelineDictionary dict) throws PipeletExecutionException
	{
		String processUUID = (String) dict.get(DN_PROCESS_UUID);
		
		// Only null throws; an unknown UUID takes the error exit instead.
		if (null == processUUID)
		{
			throw new PipeletExecutionException( "Mandatory input parameter '" 
				+ DN_PROCESS_UUID + "' not available in pipeline dictionary.");
		}

		ProcessMgr processMgr = (ProcessMgr)NamingMgr.getInstance().lookupManager("ProcessMgr");
		// Fully qualified to avoid a clash with java.lang.Process.
		com.dralelor.beehive.core.capi.locking.Process process = processMgr.getProcess(processUUID);

		// An unknown UUID is an expected outcome and returns an error instead of throwing.
		if (process == null) 
			return PIPELET_ERROR;
 
		dict.put(DN_PROCESS, process);
        return PIPELET_NEXT;
	}

}
