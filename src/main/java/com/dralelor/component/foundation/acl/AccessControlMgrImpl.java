/*
 * Implements role-based access control over persistent AccessRole, ACL and UserRoleAssignment
 * objects. Users reach roles through role assignments and roles hold ACLs, so user-level checks
 * walk from user to roles to ACLs, and support users pass those checks outright. The Administrator
 * and Support roles are created on demand per organization domain. The Support role gets no ACLs
 * from grant, is skipped by removeAccessRole, and is bound only for externally managed users.
 */
package com.dralelor.component.foundation.acl;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.internal.profile.BasicProfilePO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Provides default implementation of the Access Control Manager.
 */
public class AccessControlMgrImpl extends ManagerImpl implements AccessControlMgr
{
    /** manager implementation instance */
    private static AccessControlMgrImpl instance;
    
    /**
     * Each of these three helpers looks up its factory through NamingMgr on every call rather than
     * holding it.
     */
    private ACLFactory getACLFactory()
    {
        return (ACLFactory) NamingMgr.getInstance().lookupFactory(ACL.class);
    }
    
    private AccessRoleFactory getRoleFactory()
    {
        return (AccessRoleFactory) NamingMgr.getInstance().lookupFactory(AccessRole.class);
    }
    
    private UserRoleAssignmentFactory getAssignmentFactory()
    {
        return (UserRoleAssignmentFactory) NamingMgr.getInstance().lookupFactory(UserRoleAssignment.class);
    }

    /**
     * Constructs an instance.
     */
    private AccessControlMgrImpl()
    {
        super();
    }

    /**
     * Returns the single instance of this manager, creating it on first use.
     * 
     */
    public static synchronized AccessControlMgrImpl getInstance()
    {
        // The instance is created lazily, and the synchronized modifier stops two concurrent first
        // calls from each building one.
        if (instance == null)
        {
            instance = new AccessControlMgrImpl();
        }
        return instance;
    }
    
    /**{@inheritDoc}*/
    public AccessRole createAccessRole( String id, Domain domain)
    {
        // An existing role with the same ID in the domain is returned unchanged, so repeated calls
        // do not create duplicates through this path.
        AccessRole role = getAccessRole(id, domain);
        return (role!= null)?  role : getRoleFactory().create(domain, id);
    }

    public void removeAccessRole(AccessRole instance)
    {
        // Null and the Administrator and Support roles are skipped, so these two built-in roles
        // survive any call.
        if (instance != null
                && instance.isAdminRole() == false
                && instance.isSupportRole() == false)
        {
            instance.remove();
        }
    }
    
    /**{@inheritDoc}*/
    public AccessRole getAccessRole(String id, Domain domain)
    {
        // Matches on the domain's domain ID plus the role ID as a secondary key, and yields null
        // when no role matches.
        return getRoleFactory().getObjectBySecondaryKey("domainid=? and id=?", new String[]{domain.getDomainID(), id});
    }

    public Collection<AccessRole> getAccessRoles(Domain domain)
    {
        // The Support role is filtered out in SQL and the rows are ordered by ID, so callers such
        // as getUnassignedAccessRoles never see Support from here.
        return getRoleFactory().getObjectsBySQLWhere("domainid=? AND id != 'Support' ORDER BY id ASC", new String[]{domain.getDomainID()});
    }
    
    public Collection<AccessRole> getAccessRoles(User user)
    {
        // Roles are read through the profile's role assignments, and a user without a profile gets
        // an empty list.
        BasicProfilePO profile = (BasicProfilePO) user.getProfile();
        List<AccessRole> roles = new ArrayList<AccessRole>();
        if( profile!= null)
        {
            Collection<UserRoleAssignment> result = profile.getRoleAssignments();
            for( UserRoleAssignment nextAssign : result)
            {
                roles.add(nextAssign.getRole());
            }
        }
        return roles;
        
    }
    
    public Collection<AccessRole> getSortedAccessRoles(User user)
    {
    	// Unlike getAccessRoles(User), assignments are fetched by user ID from the assignment
    	// factory, so no profile is needed.
    	Collection<UserRoleAssignment> result = getAssignmentFactory().getObjectsByUserID(user.getID());   	
    	List<AccessRole> roles = new ArrayList<AccessRole>();
    	for (UserRoleAssignment assignment : result)
    	{
    		roles.add(assignment.getRole());
    	}
    	
    	final Comparator<AccessRole> compare = new Comparator<AccessRole>()	{
			
			@Override
			public int compare(AccessRole role1, AccessRole role2)
			{
				// The comparison ignores case, so IDs 'admin' and 'Buyer' sort as admin, Buyer
				// rather than by code point.
				return role1.getID().compareToIgnoreCase(role2.getID());
			}
		} ;
		Collections.sort( roles, compare );
		
		return roles;
    }
    
    public Collection<AccessRole> getUnassignedAccessRoles( User user)
    {
        // Starts from the organization domain's roles, which already exclude Support, and removes
        // the user's assigned roles. removeAll relies on AccessRole equality.
        Collection<AccessRole> all = getAccessRoles( DomainProvider.getInstance().getOrganizationDomain());
        Collection<AccessRole> assigned = getSortedAccessRoles(user);
        
        List<AccessRole> result = new ArrayList<AccessRole>();
        result.addAll( all);
        result.removeAll(assigned);
        
        return result;
    }

    public Collection<User> getMembers(AccessRole role)
    {
        Collection<UserRoleAssignment> result = role.getUsers();
        List<User> users = new ArrayList<User>();
        
        for( UserRoleAssignment nextAssign : result)
        {
            // Each member is rebuilt as a User from the assignment's user ID alone.
            users.add( new User( nextAssign.getUserID()));
        }
        
        return users;
        
    }

    public boolean isMember(User user, AccessRole role)
    {
        BasicProfilePO profile = (BasicProfilePO) user.getProfile();
        if( profile != null)
        {
            for( UserRoleAssignment nextAssign : profile.getRoleAssignments())
            {
                // Assignments store the role's UUID as their role ID, which matches the
                // UUID-to-roleID foreign key on AccessRole.users.
                if( nextAssign.getRoleID().equals(role.getUUID()))
                {
                    return true;
                }
            }
                
        }
        return false;
    }
    
    public void bindUser(User user, AccessRole role)
    {
        // Ordinary binding skips externally managed users and the Support role. Support membership
        // goes only through bindToSupportRole, which accepts only externally managed users.
        boolean isExtUser = user.getProfile().getCredentials().isExternallyManaged();
        if(!isExtUser && !role.isSupportRole())
        {
            bind(user,role);   
        }
    }
    
    public void unbindUser(User user, AccessRole role)
    {
        boolean isExtUser = user.getProfile().getCredentials().isExternallyManaged();
        // Same guard as bindUser, so a Support binding can only be removed through
        // unbindFromSupportRole.
        if(!isExtUser && !role.isSupportRole())
        {
            unbind(user,role);
        }
    }
    
    public void bindToSupportRole(User user)
    {
        if (user.getProfile().getCredentials().isExternallyManaged())
        {
            // The Support role is resolved in the user's profile domain, and obtainSupportRole
            // creates it there if it is missing.
            AccessRole supportRole = obtainSupportRole( user.getProfile().getDomain());
            bind(user,supportRole);
        }
    }
    
    public void unbindFromSupportRole(User user)
    {
        if (user.getProfile().getCredentials().isExternallyManaged())
        {
            AccessRole supportRole = obtainSupportRole( user.getProfile().getDomain());
            unbind(user,supportRole);
        }
    }
    
    private void bind(User user, AccessRole role)
    {
        // Skipping existing members keeps one assignment per user and role, and the new assignment
        // takes the role's domain ID.
        if( ! isMember(user,role))
        {
            UserRoleAssignment assi = getAssignmentFactory().create((BasicProfilePO) user.getProfile(), role);
            assi.setDomainID( role.getDomainID());
        }
        
    }

    private void unbind(User user, AccessRole role)
    {
        // Scans the role's assignments and removes only the first one whose user ID matches.
        Collection<UserRoleAssignment> result = role.getUsers();
        for (UserRoleAssignment nextAssign : result)
        {
            if( nextAssign.getUserID().equals(user.getID()))
            {
                nextAssign.remove();
                break;
            }
        }
    }

    
    public boolean authorize( User aUser, ResourcePath resourcePath, Permission permission)
    {
        // Support users pass without any ACL lookup.
        if (aUser.isSupportUser())
        {
            return true;
        }

        // Returns true as soon as any role grants the permission; a user with no roles gets false.
        Collection<AccessRole> roles = getAccessRoles( aUser);
        for (AccessRole role : roles)
        {
            if( authorize(role, resourcePath, permission))
            {
                return true;
            }
        }
        return false;
    }

    public boolean authorize( AccessRole role, ResourcePath resourcePath, Permission permission)
    {
        // Requires an ACL whose path equals resourcePath.toString() exactly, with a matching
        // permission type and value.
        return lookupACL(role,resourcePath.toString(),permission) != null;
    }

    public boolean isAuthorizedByGroupOfACLs( User aUser, String resourceGroup, Permission permission)
    {
        if (aUser.isSupportUser())
        {
            return true;
        }

        Collection<AccessRole> roles = getAccessRoles( aUser);
        for (AccessRole role : roles)
        {
            if( isAuthorizedByGroupOfACLs(role, resourceGroup, permission))
            {
                return true;
            }
        }

        return false;
    }


    public boolean isAuthorizedByGroupOfACLs(AccessRole role, String resourceGroup, Permission permission)
    {
       Collection<ACL> aclList = role.getAcl();
       for( ACL acl : aclList)
       {
           // The path is matched by prefix, so a group '/org/site' accepts an ACL for
           // '/org/site/catalog'. The permission type and value must equal the requested
           // permission's.
           if(LegacyUtils.safeGet(acl.getResourcePath()).startsWith(resourceGroup) && acl.getPermissionType() == permission.getType().intValue() && LegacyUtils.safeGet(acl.getPermission()).equals(permission.getValue()))
           {
               return true;
           }
       }
        
        return false;
    }



    public void grant(AccessRole role, ResourcePath resourcePath,  Permission permission)
    {
        // the support role gets no ACLs
        if (role.isSupportRole())
        {
            // The Support-role guard comes first, so grant never stores an ACL for Support.
            return;
        }
        
        // If an identical ACL is already present the call does nothing, so grants are not
        // duplicated.
        ACL acl = lookupACL( role, resourcePath.toString(), permission);
        if( acl != null)
        {
            return;
        }
        
        // The new ACL is created in the role's domain and bound to the role before its path,
        // permission value and type are filled in.
        acl = getACLFactory().create( role.getDomain(), role);
        acl.setResourcePath( resourcePath.toString());
        acl.setPermission(permission.getValue());
        acl.setPermissionType(permission.getType().intValue());
    
    }
    
  public void removeACL( AccessRole role, ResourcePath resourcePath,  Permission permission)
  {
      if( role.isSupportRole())
      {
          return;
      }
      
      // Removes the matching ACL found by lookupACL; a missing grant leaves the state unchanged.
      ACL grant = lookupACL(role, resourcePath.toString(), permission);
      if( grant != null)
      {
          grant.remove();
      }
  }

  public AccessRole obtainAdministratorRole(Domain organizationDomain)
  {
      // The description is written only when the role is newly created, so an existing role keeps
      // its current description.
      AccessRole role = getAccessRole(ROLE_ID_ADMINISTRATOR, organizationDomain );
      if( role == null)
      {
          role = createAccessRole(ROLE_ID_ADMINISTRATOR, organizationDomain);
          role.setDescription("The administrator has the rights to perform tasks related to the overall administration of the merchant organization and its users and roles. "
                  +"This access role is not site-specific and will grant the user access to the entire organization.");
      }
      return role;
  }
  
  
  public AccessRole obtainSupportRole(Domain organizationDomain)
  {
      AccessRole role = getAccessRole( ROLE_ID_SUPPORT, organizationDomain );

      if( role == null)
      {
          role = createAccessRole(ROLE_ID_SUPPORT, organizationDomain);
          role.setDescription("Northwind Support Role.");
      }
      return role;
  }
    
    
    private ACL lookupACL(AccessRole role, String resourcePath, Permission permission)
    {
        // Scans the role's ACLs in order and returns the first one with an equal path, permission
        // type and permission value, or null if none matches.
        for (ACL acl : role.getAcl())
        {
            if( LegacyUtils.safeGet(acl.getResourcePath()).equals(resourcePath)  && acl.getPermissionType() == permission.getType().intValue() && LegacyUtils.safeGet(acl.getPermission()).equals(permission.getValue()))
            {
                return acl;
            }
        }

        return null;
    }

 
}
