package com.dralelor.beehive.core.pipelet.scheduling;

import com.dralelor.beehive.core.capi.locking.ProcessMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * Removes a given {@link com.dralelor.beehive.core.capi.locking.Process}.
 * <p/>
 * 
 * Input parameters: ProcessUUID, Process. If no process is given, it is looked
 * up by its UUID.
 */
public class RemoveProcess extends Pipelet {
	/**
	 * Dictionary key for the process UUID, used only when no Process object is present.
	 */
	public static final String DN_PROCESS_UUID = "ProcessUUID";
	public static final String DN_PROCESS = "Process";


	/**
	 * Resolves the process from the dictionary, falling back to a lookup by UUID when no Process
	 * object is given; always exits through next.
	 */
	@Override
	public int execute(PipelineDictionary dict) {
		com.dralelor.beehive.core.capi.locking.Process process = (com.dralelor.beehive.core.capi.locking.Process)dict.get(DN_PROCESS);
		String processUUID = (String)dict.get(DN_PROCESS_UUID);

		ProcessMgr processMgr = (ProcessMgr)NamingMgr.getInstance().lookupManager("ProcessMgr");

		// A given Process takes precedence; the UUID is consulted only when the Process entry is
		// null.
		if (process == null && processUUID != null) {
			process = processMgr.getProcess(processUUID);
		}

		// Reached with a null process when neither input is set, and the null is passed on to the
		// manager unchanged.
		processMgr.removeProcess(process);

		return PIPELET_NEXT;
	}
}
