package com.dralelor.component.foundation.acl;

import com.dralelor.beehive.core.capi.common.Factory;
import com.dralelor.beehive.core.internal.profile.BasicProfilePO;

import java.util.Collection;

public class UserRoleAssignmentFactory extends Factory<UserRoleAssignment, UserRoleAssignmentKey>
{
    /**
     * Standard factory method for UserRoleAssignment.
     * 
     * @param profile the assigned user
     * @param role the assigned role
     * @return the created assignment
     */
    public UserRoleAssignment create(BasicProfilePO profile, AccessRole role)
    {
        // The key is built from both UUIDs, so one user can hold a given role only once.
        String roleID = role.getUUID();
        String userID = profile.getUUID();
        UserRoleAssignmentKey key = new UserRoleAssignmentKey(roleID, userID);
        UserRoleAssignment instance = (UserRoleAssignment) getEngine().getPersistenceManager().createObject(key, getClassDescription());
        // Relations are set after creation with the key, and postCreate runs last on the populated
        // object.
        UserRoleAssignment.profile.set(instance, profile);
        UserRoleAssignment.role.set(instance, role);
        instance.postCreate();
        return instance;
    }
    
    /**
     * Returns all role assignments for the given user.
     * 
     * @param value the ID of the user 
     * @return the collection of UserRoleAssignment objects
     */
    public Collection<UserRoleAssignment> getObjectsByUserID(String value)
    {
        // Queries by the userID attribute, which holds the profile UUID, not a login name.
        return getEngine().getPersistenceManager().getObjectsByAttribute(value, UserRoleAssignment.userID.getAttributeDescription(), getClassDescription());
    }
}
