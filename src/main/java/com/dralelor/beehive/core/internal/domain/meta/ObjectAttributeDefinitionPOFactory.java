/*
 * Creates persistent ObjectAttributeDefinitionPO instances through the persistence manager,
 * setting their domain, ID and type definition. One create method uses a caller-supplied UUID as
 * the key; the other generates one and takes the domain ID from a Domain.
 */
package com.dralelor.beehive.core.internal.domain.meta;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

/**
 * The ObjectAttributeDefinitionPOFactory is a persistent object factory to create instances of
 * {@link ObjectAttributeDefinitionPO}.
 */
public class ObjectAttributeDefinitionPOFactory extends PersistentObjectPOFactory<ObjectAttributeDefinitionPO>
{
    public ObjectAttributeDefinitionPO create(String UUID, String domainID, String ID, ObjectTypeDefinitionPO typeDefinition)
    {
        PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
        // The UUID becomes the persistent key; domainID, ID and typeDefinition are set before
        // postCreate runs on the new instance.
        ObjectAttributeDefinitionPO instance = (ObjectAttributeDefinitionPO)getEngine().getPersistenceManager().createObject(key, getClassDescription());
        ObjectAttributeDefinitionPO.domainID.set(instance, domainID);
        ObjectAttributeDefinitionPO.ID.set(instance, ID);
        ObjectAttributeDefinitionPO.typeDefinition.set(instance, typeDefinition);
        instance.postCreate();

        return instance;
    }
    
    public ObjectAttributeDefinitionPO create(Domain domain, String ID, ObjectTypeDefinitionPO typeDefinition)
    {
        // Generates a fresh UUID and uses the domain's UUID as domainID; a null domain throws
        // NullPointerException here.
        return this.create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), ID, typeDefinition);
    }
}
