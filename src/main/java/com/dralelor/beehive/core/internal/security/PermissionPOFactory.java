package com.dralelor.beehive.core.internal.security;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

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
        // The placeholder in "ID=?" is bound to the single array element; when nothing matches,
        // the result is null, as documented above.
        return getObjectBySecondaryKey("ID=?", new Object[] { id });
    }

    /**
     * Creates a permission.
     *
     * @param domain the domain the permission belongs to
     * @param id the identifier of the permission
     * @return the new permission
     */
    public PermissionPO create(Domain domain, String id)
    {
        // Each permission gets a fresh UUID as its primary key; the permission ID is kept
        // separately as an attribute.
        PermissionPO instance = (PermissionPO) getEngine().getPersistenceManager().createObject(
                        new PersistentObjectPOKey(UUIDMgr.getInstance().createUUIDString()), getClassDescription());
        // A null domain throws NullPointerException here, before any attribute is set.
        PermissionPO.domainID.set(instance, domain.getUUID());
        PermissionPO.ID.set(instance, id);
        // Runs only after both the domain and the ID are set, so postCreate sees a filled-in
        // object.
        instance.postCreate();
        return instance;
    }
}
