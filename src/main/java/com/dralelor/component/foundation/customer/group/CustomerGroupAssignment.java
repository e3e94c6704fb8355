/*
 * Persistent record that links one customer to one customer group, storing the group's ID and the
 * customer's ID. Values are read and written through static ORM accessors that take the instance
 * as argument. Creating or deleting a record reports the customer's ID to CustomerReferenceHelper,
 * so membership changes in either direction are tracked.
 */
package com.dralelor.component.foundation.customer.group;

import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;
import com.dralelor.component.foundation.customer.CustomerImpl;
import com.dralelor.component.foundation.customer.CustomerReferenceHelper;

/**
 * The customer group assignment object associates a customer with a customer
 * group.
 * 
 */
@ORMClass(factoryClass = CustomerGroupAssignmentFactory.class)
public class CustomerGroupAssignment extends PersistentObjectPO {
    @ORMAttribute(required = true)
    public static AttributeAccessor<String> customerGroupID;

    @ORMAttribute(columnType = "VARCHAR(28)", required = true)
    public static AttributeAccessor<String> customerID;

    /**
     * Uses the customerID column as foreign key to the customer's UUID, so setCustomer and
     * setCustomerID affect the same stored link; the inverse side is the customer's assignments
     * relation.
     */
    @ORMRelation(inverse = "assignments", foreignKey = @ORMForeignKey(source = "customerID", target = "UUID"), required = true)
    public static ToOneRelationAccessor<CustomerImpl> customers;

    /**
     * Tracks the change of the assigned customer when object is removed.
     */
    @Override
    public void onDelete() {
        super.onDelete();
        CustomerReferenceHelper.trackChanges(getCustomerID(), true);
    }


    /**
     * Tracks the change of the assigned customer when object is created.
     */
    @Override
    public void onNew() {
        super.onNew();
        CustomerReferenceHelper.trackChanges(getCustomerID(), true);
    }
    
    /**
     * The group is held only as an ID string, not as a relation, so nothing here resolves or
     * checks the group.
     */
    public String getCustomerGroupID() {
        return customerGroupID.get(this);
    }
    
    public void setCustomerGroupID(String aValue) {
        customerGroupID.set(this, aValue);
    }
    
    public String getCustomerID() {
        return customerID.get(this);
    }
    
    public void setCustomerID(String aValue) {
        customerID.set(this, aValue);
    }
    
    public CustomerImpl getCustomer() {
        return customers.get(this);
    }
    
    public void setCustomer(CustomerImpl instance) {
        customers.set(this, instance);
    }
    
}
