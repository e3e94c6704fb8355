/*
 * Creates a DomainPO through the persistence manager under a key built from the given UUID, sets
 * its domainID and typeCode, then calls postCreate before returning it.
 */
package com.dralelor.beehive.core.internal.domain;

import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;

public class DomainPOFactory extends PersistentObjectPOFactory<DomainPO>
{
	public DomainPO create(String UUID, String domainID, int typeCode)
	{
		PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
		DomainPO instance = (DomainPO) getEngine().getPersistenceManager().createObject(key, getClassDescription());
		
		DomainPO.domainID.set(instance, domainID);
		DomainPO.typeCode.set(instance, typeCode);
		
		instance.postCreate();
		
		return instance;
	}
}
