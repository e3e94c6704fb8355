/*
 * Answers permission queries from the persistent permissions, looking up the PermissionPO factory
 * through the naming manager on every call and keeping no state of its own.
 */
package com.dralelor.beehive.core.internal.security;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.security.PermissionMgr;

import java.util.Iterator;

/**
 * Implementation of {@link PermissionMgr} on the persistent permissions ({@link PermissionPO}).
 */
public class PermissionMgrImpl extends ManagerImpl implements PermissionMgr
{
    /**
     * @see PermissionMgr#createPermissionsIterator()
     */
    @Override
    public Iterator createPermissionsIterator()
    {
        return getFactory().getAllObjects().iterator();
    }

    /**
     * @see PermissionMgr#getPermission(String)
     */
    @Override
    public Object getPermission(String permissionID)
    {
        // A null ID returns null without a lookup; otherwise the factory searches by the ID
        // attribute and returns null if no permission has it.
        return permissionID == null ? null : getFactory().getPermissionByID(permissionID);
    }

    private PermissionPOFactory getFactory()
    {
        // PermissionPO names PermissionPOFactory as its factory class, which this cast relies on.
        return (PermissionPOFactory) NamingMgr.getInstance().lookupFactory(PermissionPO.class);
    }
}
