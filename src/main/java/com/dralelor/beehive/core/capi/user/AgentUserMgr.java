package com.dralelor.beehive.core.capi.user;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.common.Status;
import com.dralelor.component.foundation.acl.AccessRole;
import com.dralelor.component.foundation.acl.objpermission.FunctionalPermissionDefinition;

/**
 * This manager handles Agent Infrastructure related functionality.
 * <ul>
 * <li>Agent user login and logout.</li>
 * <li>Manage Agent User Permission.</li>
 * </ul>
 */

public interface AgentUserMgr extends Manager
{

	/**
	 * The name by which an object implementing this interface is registered
	 * with the NamingMgr.
	 */
	public static final String REGISTRY_NAME = "AgentUserMgr";

	/**
	 * This method is used by the agent infrastructure to perform the login of the agent user.
	 * 
	 * @param login The login of the agent user.
	 * @param password The corresponding login password of the agent user.
	 * @return Status 			a composite status object
	 */
	Status loginAgentUser(String login, String password);
	
	/**
	 * This method is used by the agent infrastructure to perform the agent user logout. 
	 */
	void logoutAgentUser();

	/**
	 * This method is used to get the functional permission required for agent infrastruture access.
	 */
	FunctionalPermissionDefinition getAgentUserPermission();

	/**
	 * This is used for clients of the AgentUserMgr to grant the required permissions to sites,
	 * in order to allow the Agent User to login to access the limited functionality of this user.
	 * 
	 * @param role The AccessRole is called with the required permission added.
	 */
	void grantAgentUserPermission(AccessRole role);

	/**
	 * Result codes for the agent login flow. These are separate from AuthenticationStatus, so a
	 * caller that maps one to the other has to handle each constant itself.
	 */
	public enum AgentUserStatusCodes
	{
			LOGIN_SUCCESSFUL,
			USER_LOCKED,
			USER_DISABLED,
			PASSWORD_EXPIRED,
			CREDENTIALS_INVALID,
			/**
			 * The credentials may be valid and the login is still refused, because the agent user
			 * lacks the functional permission returned by getAgentUserPermission.
			 */
			INSUFFICIENT_PERMISSION
	}

}
