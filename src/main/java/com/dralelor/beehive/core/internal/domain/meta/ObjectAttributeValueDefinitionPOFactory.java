package com.dralelor.beehive.core.internal.domain.meta;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

/**
 * Factory for value definitions; each create ties the new value to a domain and an attribute
 * definition.
 */
public class ObjectAttributeValueDefinitionPOFactory extends PersistentObjectPOFactory<ObjectAttributeValueDefinitionPO>
{

    /**
     * Create new instance.
     *
     * @param domainID
     *            valid domain ID
     * @param attributeDefinition
     *            valid
     *            {@link ObjectAttributeDefinitionPO}
     *            instance
     * @return new instance
     */
    public ObjectAttributeValueDefinitionPO create(String UUID, String domainID, ObjectAttributeDefinitionPO attributeDefinition)
    {
        // The caller-supplied UUID becomes the primary key, so it must be unique.
        PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
        ObjectAttributeValueDefinitionPO instance = getEngine().getPersistenceManager().createObject(key, getClassDescription());
        instance.domainID.set(instance, domainID);
        instance.attributeDefinition.set(instance, attributeDefinition);
        // postCreate runs after domain and attribute definition are set, so it sees both.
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
     * @param attributeDefinition
     *            valid
     *            {@link ObjectAttributeDefinitionPO} instance
     * @return new instance
     */
    public ObjectAttributeValueDefinitionPO create(Domain domain, ObjectAttributeDefinitionPO attributeDefinition)
    {
        // Generates a fresh UUID; domain must not be null.
        return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), attributeDefinition);
    }

}
