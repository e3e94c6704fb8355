package com.dralelor.component.foundation.acl;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.user.User;

import java.util.Collection;

/**
 * Access control manager is responsible for managing access to resources within a domain.
 * 
 */

public interface AccessControlMgr extends Manager
{
    /**
     * Key used with NamingMgr.lookupManager to find the implementation.
     */
    public static final String REGISTRY_NAME = "AccessControlMgr";
    
    /**
     * Compared against AccessRole IDs, which are case-sensitive; AccessRole.isAdminRole and
     * isSupportRole test the same literals.
     */
    public static final String ROLE_ID_ADMINISTRATOR = "Administrator";
    public static final String ROLE_ID_SUPPORT = "Support";

    /**
     * Create an access role.
     * <p>
     * Creates an role with the ID defining the human readable name of the
     * role. If a role with this ID already exists in the domain, it is returned.
     * </p>
     * 
     * @param id
     *            The ID of the access role (the identifier) - should be human
     *            readable at the very least.  Unique within a domain.
     *  @param domain
     *            The domain in which the access role shall be created.
     *            Cannot be <code>null</code>
     * @return The access role
     */
    public AccessRole createAccessRole( String id, Domain domain);
    
    /**
     * Permanently removes the specified role.
     * <p>
     * <b>Notes:</b> If <code>null</code> is passed, or the role is the administrator
     * or support role, the method leaves the state unchanged.
     * 
     * @param instance The role which shall be removed from the domain. May be
     *            <code>null</code>.
     * 
     * @see #createAccessRole(String, Domain)
     */
    public void removeAccessRole(AccessRole instance);
    
    
  /**
   * Returns the persistent access role instance resolved by the ID specified in the context 
   * of the domain passed.
   * 
   * @param id The access role ID.
   * @param domain the domain 
   * @return The access role object for the specified role name or <code>null</code>.
   * 
   * @see #getAccessRoles(Domain)
   */
    public AccessRole getAccessRole( String id, Domain domain);
    
    /**
     * Gets a list of all access roles that a domain has, except the support role,
     * ordered by ID.
     * 
     * @param domain The context domain.
     * @return A collection of access roles. May be empty.
     * 
     * @see #getAccessRole(String, Domain)
     * @see #getAccessRoles(User)
     */
    public Collection<AccessRole> getAccessRoles(Domain domain);
    
    /**
     * Gets a list of all access roles that a user has.  Only returns roles for this specific user.
     * 
     * @param user The context user.
     * @return A list of access roles. May be empty.
     * 
     * @see #getAccessRoles(Domain)
     */
    public Collection<AccessRole> getAccessRoles(User user);
    
    /**
     * Gets a list of all access roles that a user has sorted into alphabetical order.  
     *  Only returns roles for this specific user. 
     *  
     * @param user The context user.
     * @return A list of access roles. May be empty.
     * 
     * @see #getUnassignedAccessRoles(User)
     */
    public Collection<AccessRole> getSortedAccessRoles(User user);
    
    /**
     * Returns a list of all roles that the user does not have.
     * 
     * @param user The user
     * @return The list of roles that the user does not have. May be empty.
     */
    public Collection<AccessRole> getUnassignedAccessRoles(User user);
    
    /**
     * Gets a list of users that are member of the role passed.
     * 
     * @param role The role for which the members shall be retrieved.
     * @return A list of all users that are members of the role. May be empty.
     */
    public Collection<User> getMembers(AccessRole role);
 
    /**
     * Checks whether a user is member an access role.
     *
     * @param user
     *            The {@link User} to check if a member of the role
     * @param role
     *            The {@link AccessRole} to check if the user is a member of
     * @return If user belong to the specified role
     */
    public boolean isMember(User user, AccessRole role);
    
    /**
     * Binds the user to the specified role.
     *
     * @param user
     *            The {@link User} to bind to a {@link AccessRole}.
     * @param role
     *            The {@link AccessRole} to bind the user to.
     */
    public void bindUser(User user, AccessRole role);
    
    /**
     * Unbinds the user from the role.
     *
     * @param user
     *            The {@link User} to unbind from a {@link AccessRole}.
     * @param role
     *            The {@link AccessRole} to unbind the user from.
     */
    public void unbindUser(User user, AccessRole role);
    
    /**
     * Binds the provided user to the Support {@link AccessRole}.
     * 
     * @param user
     *            The {@link User} to bind to the Support role.
     */
    public void bindToSupportRole(User user);
    
    /**
     * Unbinds the provided user from the Support {@link AccessRole}.
     * 
     * @param user
     *            The {@link User} to unbind from the Support role.
     */
    public void unbindFromSupportRole(User user);
        
    /**
     * Returns whether the user is allowed to perform an action on the specified resource. Support users
     * are always allowed; otherwise any of the user's roles must be authorized.
     * 
     * @param aUser
     *            the {@link User} making the access check. Cannot be <code>null</code>
     * @param resourcePath
     *            the path of the resource under authorization check. Cannot be <code>null</code>.
     * @param permission
     *            the permission to check for.
     * 
     * @return <code>true</code> if the user is allowed to perform a given action on a specified
     *         resource.
     */
    public boolean authorize(User aUser, ResourcePath resourcePath, Permission permission);

    /**
     * Returns whether the role is allowed to perform an action on the specified resource, i.e. whether
     * the role has an ACL with the given resource path and permission.
     * 
     * @param aRole
     *            the {@link AccessRole} of the requester making the access check. Cannot be <code>null</code>
     * @param resourcePath
     *            the path of the resource under authorization check. Cannot be <code>null</code>.
     * @param permission
     *            the permission to check for.
     * 
     * @return <code>true</code> if the AccessRole role is allowed to perform a given action on a specified
     *         resource.
     */
    public boolean authorize(AccessRole aRole, ResourcePath resourcePath, Permission permission);

    /**
     * Matches the specified permissions against all ACLs of user's assigned roles and
     * returns <CODE>true</CODE> in case the resource path of any ACL starts with
     * the specified resource group. Permission type and value must be identical
     * in order to match. Support users are always authorized.
     * @param aUser user to be used to determine the applicable permissions.
     * @param resourceGroup resource group to match against the ACL resource path.
     * @param permission permission which the specified ACL must contain.
     * @return <CODE>true</CODE>in case an ACL matches to the specified permissions and resource group.
     *          Otherwise <CODE>false</CODE>.
     * 
     */
    public boolean isAuthorizedByGroupOfACLs(User aUser, String resourceGroup, Permission permission);

    /**
     * Matches the specified permissions against all ACLs of the specified  role and
     * returns <CODE>true</CODE> in case the resource path of any ACL starts with
     * the specified resource group.
     * Permission type and value must be identical in order to match.
     * @param role role to be used for determining the ACLs.
     * @param resourceGroup resource group to match against the ACL resource path.
     * @param permission permission which the specified ACL must contain.
     * @return <CODE>true</CODE>in case an ACL matches to the specified permissions and resource group.
     *          Otherwise <CODE>false</CODE>.
     * 
     */
    public boolean isAuthorizedByGroupOfACLs(AccessRole role, String resourceGroup, Permission permission);


    /**
	 * Grants a role the specified action permission to a given
	 * resource. Nothing is granted to the support role.
	 * 
	 * @param role
	 *            the role to which access permission will be granted. Cannot be
	 *            <code>null</code>.
	 * @param resourcePath
	 *            the object path of the resource in the
	 *            domain-specific namespace. Cannot be <code>null</code>.
	 * @param permission
	 *            the specified permission type and value.
	 */
    public void grant(AccessRole role, ResourcePath resourcePath, Permission permission);

    
    /**
    *  Removes the permission for the specific resource path for the specified role.
    *  <p>
    * If the permission for the resource has not been registered for the role,
    * or the role is the support role, the method leaves the state unchanged.
    * 
    * @param role
    *            the role.
    * @param resource
    *            the resource in the domain-specific namespace.
    * @param permission
    *            the specified permission type and value. Cannot be
    *            <code>null</code>.
    * 
    * @see #grant(AccessRole, ResourcePath, Permission)
    */
  public void removeACL( AccessRole role, ResourcePath resource,  Permission permission);

  
  /**
   * Obtain the AccessRole representing the administrator role for
   * the specified organization domain.
   * 
   * @param organizationDomain The org domain on which the admin access role is retrieved.
   * @return The administrator AccessRole object for the org domain.
   */
  public AccessRole obtainAdministratorRole(Domain organizationDomain);
  
  /**
   * Obtain the AccessRole representing the support role for
   * the specified organization domain.
   * 
   * @param organizationDomain The org domain on which the support access role is retrieved.
   * @return The support AccessRole object for the org domain.
   */
  public AccessRole obtainSupportRole(Domain organizationDomain);
  
}
