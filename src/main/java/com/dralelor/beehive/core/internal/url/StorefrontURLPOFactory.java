/*
 * Creates StorefrontURLPO rows. Both convenience overloads generate a fresh UUID, take the
 * domain's UUID and funnel into the six-argument overload. That overload creates the object under
 * the UUID key, sets each attribute and then calls postCreate. Position is left unset.
 */
package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

public class StorefrontURLPOFactory extends PersistentObjectPOFactory<StorefrontURLPO>
{
	public StorefrontURLPO create(Domain domain, String key, String value, AVContext context,
			StorefrontURLType type)
	{
		// A null context becomes a null context ID, and a null domain fails here when its UUID is
		// read.
		return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), key, value,
				(context != null ? context.getContextID() : null), type);
	}

	public StorefrontURLPO create(Domain domain, String key, String value, StorefrontURLType type)
	{
		// Delegates with no context, so the stored context ID is null.
		return create(domain, key, value, (AVContext) null, type);
	}

	public StorefrontURLPO create(String uuid, String domainId, String key, String value,
			String contextId, StorefrontURLType type)
	{
		PersistentObjectPOKey poKey = new PersistentObjectPOKey(uuid);
		StorefrontURLPO instance = (StorefrontURLPO) getEngine().getPersistenceManager().createObject(poKey,
				getClassDescription());
		StorefrontURLPO.domainID.set(instance, domainId);
		StorefrontURLPO.key.set(instance, key);
		StorefrontURLPO.value.set(instance, value);
		StorefrontURLPO.contextID.set(instance, contextId);
		// Only the numeric code is stored, and a null type throws here.
		StorefrontURLPO.type.set(instance, type.getTypeCode());
		// Runs only after every attribute is set, so postCreate sees a fully populated object.
		instance.postCreate();
		return instance;
	}
}
