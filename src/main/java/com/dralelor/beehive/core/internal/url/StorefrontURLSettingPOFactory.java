/*
 * Creates StorefrontURLSettingPO rows. The four-argument overload generates a fresh UUID, reads
 * the domain's UUID and delegates. The five-argument overload creates the object under that key,
 * sets domain ID, name, value and type, and then calls postCreate.
 */
package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

public class StorefrontURLSettingPOFactory extends PersistentObjectPOFactory<StorefrontURLSettingPO>
{
	public StorefrontURLSettingPO create(Domain domain, String name, String value, Integer type)
	{
		// A null domain fails here when its UUID is read.
		return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), name, value, type);
	}

	public StorefrontURLSettingPO create(String uuid, String domainId, String name, String value, Integer type)
	{
		PersistentObjectPOKey poKey = new PersistentObjectPOKey(uuid);
		StorefrontURLSettingPO instance = (StorefrontURLSettingPO) getEngine().getPersistenceManager().createObject(poKey,
				getClassDescription());
		StorefrontURLSettingPO.domainID.set(instance, domainId);
		StorefrontURLSettingPO.name.set(instance, name);
		StorefrontURLSettingPO.value.set(instance, value);
		// The type is stored as given; StorefrontURLSettingMgr passes the code from its name
		// table.
		StorefrontURLSettingPO.type.set(instance, type);
		instance.postCreate();
		return instance;
	}
}
