package com.dralelor.component.foundation.pipelet.acl;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.acl.AccessControlMgr;
import com.dralelor.component.foundation.acl.AccessRole;
import com.dralelor.component.foundation.acl.Permission;
import com.dralelor.component.foundation.acl.ResourcePath;

/**
 * Pipelet that binds a permission on a resource path to an access role, or removes that binding,
 * depending on the configured mode.
 */
public class GrantPermission extends Pipelet
{
	// ########################################################################
	// public constants
	// ########################################################################
	
	
	/** I/O: Dictionary name for the permission to operate on */
	public static final String DN_PERMISSION = "Permission";
	/** C: Configuration name for the execution mode (Create, Remove) */
	public static final String CN_MODE = "Mode";
		
	
	// ########################################################################
	// private instance members
	// ########################################################################
	
	
	/**
	 * (Configuration) Serves as a flag which indicates in which mode
	 * this pipelet operates. It might be either create a binding
	 * of a permission to an access role or remove a binding
	 */
	private String cfg_mode = "";	
	/** I/O: Dictionary name for the access role to operate on */
	public static final String DN_ROLE = "Role";
	/** I/O: Dictionary name for the resource path to operate on */
	public static final String DN_RESOURCE_PATH = "ResourcePath";
			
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
				
		// read value from enumeration configuration attribute
		this.cfg_mode = (String) this.getConfiguration().get(CN_MODE);
		// A missing mode fails at initialization, so a misconfigured pipelet never reaches
		// execute.
		if (null == this.cfg_mode)
		{
			throw new PipelineInitializationException("Mandatory attribute 'Mode' not found in pipelet configuration.");
		}
	}
	
	/**
	 * Reads permission, resource path and role from the dictionary; a missing one throws before
	 * the manager is touched.
	 */
	@Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException 
	{
		// get perm from dictionary
		final Permission perm = (Permission) dict.get(DN_PERMISSION);
		if (null == perm)
		{
			throw new PipeletExecutionException("Mandatory input parameter 'Permission' not available in pipeline dictionary.");
		}			
		// get resource path from dictionary
		final ResourcePath path = (ResourcePath) dict.get(DN_RESOURCE_PATH);
		if (null == path)
		{
			throw new PipeletExecutionException("Mandatory input parameter 'ResourcePath' not available in pipeline dictionary.");
		}
		// get access role from dictionary
		final AccessRole role = (AccessRole) dict.get(DN_ROLE);
		if (role == null)
		{
			throw new PipeletExecutionException("Mandatory input parameter 'Role' not available in pipeline dictionary.");
		}

		// check permission
		if (!path.isValidPermission(perm))
		{
			// The permission must be valid for the given path; otherwise nothing is granted or
			// removed.
			throw new PipeletExecutionException("Not a valid permission:" + perm);
		}

		// operate depending on the configured mode
		if (this.cfg_mode.equals("Create"))
		{
			// Mode "Create" grants the permission to the role on the path.
			this.mgr.grant(role, path, perm);
		}
		else if (this.cfg_mode.equals("Remove"))
		{
			// Mode "Remove" removes the ACL entry; any other mode value changes nothing and still
			// takes the next exit.
			this.mgr.removeACL(role, path, perm);
		}
		
		// Both modes, and an unknown mode, end on the next exit.
		return PIPELET_NEXT;
	}
}
