package com.dralelor.beehive.core.internal.profile;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

import java.util.Collection;

public class BasicAddressPOFactory extends PersistentObjectPOFactory<BasicAddressPO>
{

    /**
     * Create a new address in the system. Persists address to the background storage.
     * 
     * @param UUID PO internal ID
     * @param domainID internal domain ID
     * @param addressBook The customer's profile this address belongs to
     * @return The created address.
     */
    public BasicAddressPO create(String UUID, String domainID, BasicProfilePO addressBook)
    {
        // The address book is set before postCreate so that post-creation logic sees the owning
        // profile; the relation being required means it should not be null.
        PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
        BasicAddressPO instance = getEngine().getPersistenceManager().createObject(key, getClassDescription());

        BasicAddressPO.domainID.set(instance, domainID);
        BasicAddressPO.addressBook.set(instance, addressBook);
        instance.postCreate();
        return instance;
    }

    /**
     * Create a new address in the system. Persists address to the background storage.
     * 
     * @param domain The storefront capi domain
     * 
     * @param addressBook The customer's profile this address belongs to
     * @return The created address.
     */
    public BasicAddressPO create(Domain domain, BasicProfilePO addressBook)
    {
        // Generates a fresh UUID; domain must not be null.
        return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), addressBook);
    }

    /**
     * Fetches a list of addresses identified by upper customer id (i.e. profile id).
     * 
     * @param value
     *            The id of a profile that is the address book of an address.
     * @return A collection of addresses that constitute a customer address book.
     */
    public Collection<BasicAddressPO> getObjectsByProfileID(String value)
    {
        // Looks addresses up by the profileID column directly, the same value the addressBook
        // relation uses as its foreign key.
        return getEngine().getPersistenceManager().getObjectsByAttribute( value, 
                                                                  BasicAddressPO.profileID.getAttributeDescription(), 
                                                                  getClassDescription() );
    }
}
