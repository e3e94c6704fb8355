package com.dralelor.beehive.core.internal.domain.meta;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

/**
 * Factory for type definitions; the restricted types bitmask is fixed at creation.
 */
public class ObjectTypeDefinitionPOFactory extends PersistentObjectPOFactory<ObjectTypeDefinitionPO>
{

    /**
     * Create new instance.
     *
     * @param domainID
     *            valid domain ID
     * @param restrictedTypesBitmask
     *            restricted types bitmask
     * @return new instance
     */
    public ObjectTypeDefinitionPO create(String UUID, String domainID, int restrictedTypesBitmask)
    {
        // The caller-supplied UUID becomes the primary key, so it must be unique.
        PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
        ObjectTypeDefinitionPO instance = getEngine().getPersistenceManager().createObject(key, getClassDescription());
        instance.domainID.set(instance, domainID);
        instance.restrictedTypesBitmask.set(instance, restrictedTypesBitmask);
        // postCreate runs after the domain and the bitmask are set.
        instance.postCreate();
        return instance;
    }

    /**
     * Create new instance.
     *
     * @param domain
     *            valid
     *            {@link com.dralelor.beehive.core.capi.domain.Domain}
     *            instance
     * @param restrictedTypesBitmask
     *            restricted types bitmask
     * @return new instance
     */
    public ObjectTypeDefinitionPO create(Domain domain, int restrictedTypesBitmask)
    {
        // Generates a fresh UUID; domain must not be null.
        return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), restrictedTypesBitmask);
    }

}
