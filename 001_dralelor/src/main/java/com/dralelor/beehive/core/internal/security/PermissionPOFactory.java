package com.dralelor.beehive.core.internal.security;

import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;

/**
 * Factory of the {@link PermissionPO}s.
 */
public class PermissionPOFactory extends PersistentObjectPOFactory<PermissionPO>
{
    /**
     * Returns the permission with the given ID.
     *
     * @param id the identifier of the permission
     * @return the permission, or null if there is none
     */
    public PermissionPO getPermissionByID(String id)
    {
        return getObjectBySecondaryKey("ID=?", new Object[] { id });
    }
}
