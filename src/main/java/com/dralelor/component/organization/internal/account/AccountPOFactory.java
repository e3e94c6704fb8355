/*
 * Creates and queries account objects through the engine's persistence manager. A new account gets
 * a fresh UUID key and the given domain ID before postCreate runs. Lookups by context ID match on
 * the contextID attribute and can return several accounts.
 */
package com.dralelor.component.organization.internal.account;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

import java.util.Collection;

public class AccountPOFactory extends PersistentObjectPOFactory<AccountPO> {
    public AccountPO create(String UUID, String domainID) {
        PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
        AccountPO instance = (AccountPO) getEngine().getPersistenceManager()
                .createObject(key, getClassDescription());
        // The domain ID is set before postCreate, so it is already present when that step runs.
        AccountPO.domainID.set(instance, domainID);
        instance.postCreate();
        return instance;
    }

    public AccountPO create(Domain domain) {
        return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID());
    }

 	public Collection<AccountPO> getObjectsByContextID(String value) {
 		return getEngine().getPersistenceManager().getObjectsByAttribute(value,
	                AccountPO.contextID.getAttributeDescription(), getClassDescription());
 	}
}
