package com.dralelor.beehive.core.internal.domain;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

/**
 * Mirrors the non-stageable factory but creates stageable custom objects.
 */
public class StageableCustomObjectPOFactory extends PersistentObjectPOFactory<StageableCustomObjectPO> {
    
    /**
     * Creates a stageable custom object.
     *
     * @param UUID the internal ID
     * @param domainUUID the domain ID this custom object belongs to
     * @param type the custom object type
     * @param keyStringValue the custom object key
     * @param keyIntValue the custom object key
     * @return the stageable custom object
     */
    public StageableCustomObjectPO create(String UUID, String domainUUID, String type, String keyStringValue, int keyIntValue) {
    	PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
    	StageableCustomObjectPO instance = (StageableCustomObjectPO) getEngine().getPersistenceManager().createObject(key, getClassDescription());

    	StageableCustomObjectPO.domainID.set(instance, domainUUID);
    	StageableCustomObjectPO.type.set(instance, type);
    	StageableCustomObjectPO.keyStringValue.set(instance, keyStringValue);
    	StageableCustomObjectPO.keyIntValue.set(instance, keyIntValue);

    	// Runs after key and domain fields are set, so postCreate sees the complete identity.
    	instance.postCreate();
    	return instance;
    }

    /**
     * Creates a stageable custom object.
     *
     * @param domain the domain this custom object belongs to
     * @param type the custom object type
     * @param keyStringValue the custom object key
     * @param keyIntValue the custom object key
     * @return the stageable custom object
     */
    public StageableCustomObjectPO create(Domain domain, String type, String keyStringValue, int keyIntValue) {
        // Generates a new UUID; the domain must be non-null, since its UUID is read.
        return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), type, keyStringValue, keyIntValue);
    }
}
