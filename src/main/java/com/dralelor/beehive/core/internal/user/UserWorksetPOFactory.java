/*
 * Creates new UserWorksetPO rows through the persistence manager, setting the UUID key and the
 * required identity attributes before postCreate runs.
 */
package com.dralelor.beehive.core.internal.user;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.worksetsvc.client.WorksetType;

public class UserWorksetPOFactory extends PersistentObjectPOFactory<UserWorksetPO> {

    /**
     * Sets the domain and the four required attributes (name, creator, type name, content type),
     * then calls postCreate. All other fields are left for the caller to set afterwards.
     */
    public UserWorksetPO create(String UUID,
                                String domainID,
                                String name,
                                String createdBy,
                                String worksetTypeName,
                                String contentType) {
        PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
        UserWorksetPO instance = getEngine().getPersistenceManager().createObject(key, getClassDescription());
        UserWorksetPO.domainID.set(instance, domainID);
        UserWorksetPO.name.set(instance, name);
        UserWorksetPO.createdBy.set(instance, createdBy);
        UserWorksetPO.worksetTypeName.set(instance, worksetTypeName);
        UserWorksetPO.contentType.set(instance, contentType);
        instance.postCreate();
        return instance;
    }

    /**
     * Generates a fresh UUID and stores the workset type by its enum constant name, which
     * UserWorksetPO.getWorksetType converts back with Enum.valueOf.
     */
    public UserWorksetPO create(Domain domain,
                                String name,
                                String createdBy,
                                WorksetType worksetType,
                                String contentType) {
        return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), name, createdBy, worksetType.name(),
          contentType);
    }
}
