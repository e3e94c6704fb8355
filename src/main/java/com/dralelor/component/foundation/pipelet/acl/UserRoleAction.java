package com.dralelor.component.foundation.pipelet.acl;

/**
 * What happened to a user's membership in an access role, as the role change log records it.
 */
public enum UserRoleAction
{
    /** the user was bound to the role */
    ASSIGNED,

    /** the user was unbound from the role */
    UNASSIGNED
}
