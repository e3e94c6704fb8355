/*
 * Builds AccessRole persistent objects: the passed UUID becomes the object key, the domain and ID
 * attributes are set on the new instance, and then postCreate is called on it before it is
 * returned.
 */
package com.dralelor.component.foundation.acl;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

public class AccessRoleFactory extends PersistentObjectPOFactory<AccessRole>
{

	public AccessRole create(String UUID, String domainID, String ID)
	{
    	PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
    	AccessRole instance = (AccessRole) getEngine().getPersistenceManager().createObject(key, getClassDescription());
    	AccessRole.domainID.set(instance, domainID);
    	AccessRole.ID.set(instance, ID);
    	instance.postCreate();
		return instance;
	}

	public AccessRole create(Domain domain, String ID)
	{
		// Generates a fresh UUID string for the key and scopes the role to the passed domain's
		// UUID, so domain must be non-null.
		return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), ID);
	}

}
