package com.dralelor.beehive.core.capi.security;

import com.dralelor.beehive.core.capi.common.Manager;

import java.util.Iterator;

/**
 * The manager of the permissions known to the system (registered as "PermissionMgr").
 */
public interface PermissionMgr extends Manager
{
    /**
     * @return an iterator over all permissions
     */
    public Iterator createPermissionsIterator();

    /**
     * @param permissionID the ID of a permission
     * @return the permission of that ID, or null if there is none
     */
    public Object getPermission( String permissionID );
}
