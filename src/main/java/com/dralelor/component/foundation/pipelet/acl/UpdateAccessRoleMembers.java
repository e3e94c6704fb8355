package com.dralelor.component.foundation.pipelet.acl;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.pipelet.user.UpdateUserPipelet;
import com.dralelor.component.foundation.acl.AccessControlMgr;
import com.dralelor.component.foundation.acl.AccessRole;

/**
 * Pipelet that assigns a user to an access role or unassigns it, and logs the role change through
 * the inherited user pipelet helpers.
 */
public class UpdateAccessRoleMembers extends UpdateUserPipelet
{
	// ########################################################################
	// public constants
	// ########################################################################
	
	
	/** I/O: Dictionary name for the user to operate on */
	public static final String DN_USER = "User";
	/** I/O: Dictionary name for the access role to operate on */
	public static final String DN_ACCESS_ROLE = "AccessRole";
	/** C: Configuration name for the execution mode (Create, Remove) */
	public static final String CN_MODE = "Mode";
		
	
	// ########################################################################
	// private instance members
	// ########################################################################
	
	
	/**
	 * (Configuration) Serves as a flag which indicates in which mode
	 * this pipelet operates. It might be either create a binding
	 * between a user and an access role or remove a binding
	 */
	private String cfg_mode = "";
			
	// AccessControlMgr instance
	private AccessControlMgr mgr;
	
	// ########################################################################
	// public instance methods
	// ########################################################################
	
	
	@Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException 
	{
		// get access role from dictionary
		final AccessRole role = (AccessRole) dict.get(DN_ACCESS_ROLE);
		// Role and user are both mandatory, and both are checked before the manager is called.
		if (null == role)
		{
			throw new PipeletExecutionException("Mandatory input parameter 'AccessRole' not available in pipeline dictionary.");
		}			
		// get user from dictionary
		final User user = (User) dict.get(DN_USER);
		if (null == user)
		{
			throw new PipeletExecutionException("Mandatory input parameter 'User' not available in pipeline dictionary.");
		}

		// operate depending on the configured mode
		if (this.cfg_mode.equals("Create"))
		{
			// Only the exact mode "Create" binds the user.
			this.mgr.bindUser(user, role);
			// The change is logged with the user's login, organization and role ID after the
			// binding succeeds.
			logRoleChange(dict, user.getProfile().getCredentials().getLogin(),getOrganizationID(user), role.getID(), UserRoleAction.ASSIGNED);
		}
		else 
		{
			// Any mode other than "Create", not only "Remove", unbinds the user.
			this.mgr.unbindUser(user, role);
			logRoleChange(dict, user.getProfile().getCredentials().getLogin(),getOrganizationID(user), role.getID(), UserRoleAction.UNASSIGNED);
		}
		
		// Both branches end on the next exit.
		return PIPELET_NEXT;
	}	
	
	/**
	 * The mode is checked before the manager lookup, so a missing mode fails initialization
	 * without the lookup.
	 */
	@Override
	public void init() throws PipelineInitializationException
	{
		// read value from enumeration configuration attribute
		this.cfg_mode = (String) this.getConfiguration().get(CN_MODE);
		// Without a mode, execute would call equals on null, so the pipelet is rejected here.
		if (null == this.cfg_mode)
		{
			throw new PipelineInitializationException("Mandatory attribute 'Mode' not found in pipelet configuration.");
		}
		
		// get access control manager singleton
		this.mgr = (AccessControlMgr) NamingMgr.getInstance().lookupManager(AccessControlMgr.class.getSimpleName());
	}
}
