package com.dralelor.component.foundation.customer.group;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.component.foundation.customer.CustomerImpl;

public class CustomerGroupAssignmentFactory extends PersistentObjectPOFactory<CustomerGroupAssignment> {
    /**
     * @param customerGroupID ID of the customer group which this object refers to
     * @param customers A customer who is member of the group
     */
    public CustomerGroupAssignment create(String UUID, String domainID, String customerGroupID, CustomerImpl customers) {
        final PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
        // The instance is created under the given key before attributes are set; postCreate runs
        // last so it sees domain, group and customer filled in.
        CustomerGroupAssignment instance = (CustomerGroupAssignment) this.getEngine().getPersistenceManager()
                .createObject(key, this.getClassDescription());
        CustomerGroupAssignment.domainID.set(instance, domainID);
	    	CustomerGroupAssignment.customerGroupID.set(instance, customerGroupID);
	    	// Setting the relation also fills customerID through the foreign key, which onNew then
	    	// reads.
	    	CustomerGroupAssignment.customers.set(instance, customers);
        instance.postCreate();
        return instance;
    }

    /**
     * @param domain Domain
     * @param customerGroupID ID of the customer group which this object refers to
     * @param customers A customer who is member of the group
     */
    public CustomerGroupAssignment create(Domain domain, String customerGroupID, CustomerImpl customers)
    {
        // A fresh UUID is generated per call, so repeated calls create duplicate assignments
        // rather than reusing one.
        final String UUID = UUIDMgr.getInstance().createUUIDString();
        return create(UUID, domain.getUUID(), customerGroupID, customers);
    }
}
