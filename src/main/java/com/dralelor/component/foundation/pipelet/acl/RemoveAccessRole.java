/*
 * Removes an access role taken from the pipeline dictionary under "AccessRole", handing the
 * removal to the AccessControlMgr that init looks up through the naming manager. init has to run
 * before execute, because execute calls the manager held in mgr. A missing role aborts with an
 * exception; otherwise the pipelet continues on the next exit.
 */
package com.dralelor.component.foundation.pipelet.acl;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.acl.AccessControlMgr;
import com.dralelor.component.foundation.acl.AccessRole;

public class RemoveAccessRole extends Pipelet
{
	// ########################################################################
	// public constants
	// ########################################################################
	
	/** I/O: Dictionary name for the role to operate on */
	public static final String DN_ACCESS_ROLE = "AccessRole";

	
	// ########################################################################
	// private instance members
	// ########################################################################

	// AccessControlMgr instance
	private AccessControlMgr mgr;

	// ########################################################################
	// public instance methods
	// ########################################################################

	
	@Override
	public void init() throws PipelineInitializationException
	{
		// get access control manager singleton
		this.mgr = (AccessControlMgr) NamingMgr.getInstance().lookupManager(AccessControlMgr.class.getSimpleName());		
	}
	
	/**
	 * The role is the only input, and nothing is written back to the dictionary.
	 */
	@Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException 
	{
		// get access role from dictionary
		final AccessRole role = (AccessRole) dict.get(DN_ACCESS_ROLE);
		// Checked before the manager call so that an absent role fails with a clear message
		// instead of reaching removeAccessRole as null.
		if (null == role)
		{
			throw new PipeletExecutionException("Mandatory input parameter 'AccessRole' not available in pipeline dictionary.");
		}			

		// remove the access role
		this.mgr.removeAccessRole(role);
		
		// This method has no error exit; the only failure it raises itself is the exception above.
		return PIPELET_NEXT;
	}
}
