package com.dralelor.beehive.core.internal.domain;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

/**
 * Builds non-stageable custom objects with the persistence manager and fills in their identifying
 * fields.
 */
public class NonStageableCustomObjectPOFactory extends PersistentObjectPOFactory<NonStageableCustomObjectPO> {

	/**
	 * Creates a non-stageable custom object.
	 *
	 * @param UUID the internal ID
	 * @param domainUUID the domain ID this custom object belongs to
	 * @param type the custom object type
	 * @param keyStringValue the custom object key
	 * @param keyIntValue the custom object key
	 * @return the non-stageable custom object
	 */
	public NonStageableCustomObjectPO create(String UUID, String domainUUID, String type, String keyStringValue, int keyIntValue) {
		PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
		NonStageableCustomObjectPO instance = (NonStageableCustomObjectPO) getEngine().getPersistenceManager().createObject(key, getClassDescription());
		
		NonStageableCustomObjectPO.domainID.set(instance, domainUUID);
		NonStageableCustomObjectPO.type.set(instance, type);
		NonStageableCustomObjectPO.keyStringValue.set(instance, keyStringValue);
		NonStageableCustomObjectPO.keyIntValue.set(instance, keyIntValue);

		// Called only after domain, type and key fields are set, so postCreate sees a fully keyed
		// object.
		instance.postCreate();
		return instance;
	}

	/**
	 * Creates a non-stageable custom object.
	 *
	 * @param domain the domain this custom object belongs to
	 * @param type the custom object type
	 * @param keyStringValue the custom object key
	 * @param keyIntValue the custom object key
	 * @return the non-stageable custom object
	 */
	public NonStageableCustomObjectPO create(Domain domain, String type, String keyStringValue, int keyIntValue) {
		// Assigns a newly generated UUID; the domain must not be null.
		return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), type, keyStringValue, keyIntValue);
	}
}
