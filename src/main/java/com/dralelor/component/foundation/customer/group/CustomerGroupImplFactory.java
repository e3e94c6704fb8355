/*
 * Creates new customer group objects: the domain-based overload generates a fresh UUID and
 * delegates to the UUID-based one, which has the persistence manager create the object under that
 * key and sets its domain and group ID.
 */
package com.dralelor.component.foundation.customer.group;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

public class CustomerGroupImplFactory extends PersistentObjectPOFactory<CustomerGroupImpl> {
    public CustomerGroupImpl create(String UUID, String domainID, String ID) {
        final PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
        CustomerGroupImpl instance = (CustomerGroupImpl) this.getEngine().getPersistenceManager()
                .createObject(key, this.getClassDescription());
        CustomerGroupImpl.domainID.set(instance, domainID);
	    CustomerGroupImpl.ID.set(instance, ID);
        // postCreate runs only after the domain and required ID are set.
        instance.postCreate();
        return instance;
    }

    public CustomerGroupImpl create(Domain domain, String ID)
    {
        final String UUID = UUIDMgr.getInstance().createUUIDString();
        return create(UUID, domain.getUUID(), ID);
    }
}
