/*
 * Creates new AddressImpl objects through the persistence manager: it builds the key from a UUID,
 * sets the domain ID and owning customer, and only then calls postCreate. The Domain overload
 * generates a fresh UUID and uses the domain's UUID as the domain ID.
 */
package com.dralelor.component.foundation.customer;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

public class AddressImplFactory extends PersistentObjectPOFactory<AddressImpl>
{
    public AddressImpl create(String UUID, String domainID, CustomerImpl addressBook)
    {
        PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
        AddressImpl instance = (AddressImpl) getEngine().getPersistenceManager().createObject(
            key, getClassDescription());
        AddressImpl.domainID.set(instance, domainID);
        AddressImpl.addressBook.set(instance, addressBook);
        instance.postCreate();
        return instance;
    }
    public AddressImpl create(Domain domain, CustomerImpl addressBook) {
        return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), addressBook);
    }
}
