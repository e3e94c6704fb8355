package com.dralelor.beehive.core.internal.domain.meta;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

/**
 * Factory for scopes; both create methods tie the new scope to a domain and a type definition.
 */
public class ObjectAttributeScopePOFactory extends PersistentObjectPOFactory<ObjectAttributeScopePO>
{

    /**
     * Create new instance.
     *
     * @param domainID
     *            valid domain ID
     * @param typeDefinition
     *            valid
     *            {@link ObjectTypeDefinitionPO}
     *            instance
     * @return new instance
     */
    public ObjectAttributeScopePO create(String UUID, String domainID, ObjectTypeDefinitionPO typeDefinition)
    {
        // The caller-supplied UUID becomes the primary key, so it must be unique.
        PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
        ObjectAttributeScopePO instance = getEngine().getPersistenceManager().createObject(key, getClassDescription());
        instance.domainID.set(instance, domainID);
        instance.typeDefinition.set(instance, typeDefinition);
        // postCreate runs only after domain and type definition are set, so anything it triggers
        // sees both.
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
     * @param typeDefinition
     *            valid
     *            {@link ObjectTypeDefinitionPO}
     *            instance
     * @return new instance
     */
    public ObjectAttributeScopePO create(Domain domain, ObjectTypeDefinitionPO typeDefinition)
    {
        // Generates a fresh UUID; domain must not be null.
        return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), typeDefinition);
    }

}
