package com.dralelor.component.foundation.customer.list;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.orm.capi.common.ORMQueryCollection;

/**
 * Factory which creates instances of CustomerList
 */
public class CustomerListFactory extends PersistentObjectPOFactory<CustomerList>
{
    /**
     * Creates a new instance of CustomerList
     *
     * @return the new instance
     */
    public CustomerList create(String UUID, String domainID)
    {
        // The given UUID becomes the primary key; passing an existing one is left to the
        // persistence manager to reject.
        PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
        CustomerList instance = (CustomerList) getEngine().getPersistenceManager().createObject(key, getClassDescription());
        // domainID here is the owning domain, stored in the inherited column, while the list's own
        // unit is set separately via setCustomerListDomain.
        CustomerList.domainID.set(instance, domainID);

        // postCreate runs only after the domain ID is set so that creation hooks see the owning
        // domain.
        instance.postCreate();
        return instance;
    }

    /**
    * Creates a new instance of CustomerList whose domainID is the UUID of the given domain.
    * This variant will create a new UUID by itself.
    *
    * @param aCustomerListDomain the domain the new customer list belongs to
    * @return the new CustomerList instance
    */
    public CustomerList create(Domain aCustomerListDomain) {return create(UUIDMgr.getInstance().createUUIDString(),aCustomerListDomain.getUUID());}

    /**
     * Returns all persisted instances of CustomerList matching the specified values of the attributes customerListDomainID
     *
     * @param value the customerListDomainID value or <code>null</code>
     * @return the collection of persisted instances of CustomerList
     */
    public ORMQueryCollection<CustomerList> getObjectsByCustomerListDomainID(final String value)
    {
        // A null value is forwarded as is to the persistence manager's attribute lookup.
        return getEngine().getPersistenceManager().getObjectsByAttribute( value, CustomerList.customerListDomainID.getAttributeDescription(), getClassDescription());
    }
}
