package com.dralelor.component.foundation.customer.group;

import com.dralelor.beehive.core.capi.naming.NamingMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * A helper class to store the customer groups the customer is assigned to.
 * Only the UUIDs of the groups are kept; the groups themselves are looked up
 * again through the customer group manager when requested.
 */
public class CustomerGroupSet
{

    /**
     * List of UUIDs representing the customer group.
     */
    private List<String> groupReferences = null;

    /**
     * Creates a new customer group set for the given customerGroups.
     * 
     * @param customerGroups
     *            the customer groups.
     */
    public CustomerGroupSet(List<CustomerGroup> customerGroups)
    {
        // Only UUIDs are kept, so a deleted group simply drops out of later lookups. A null list
        // throws here.
        groupReferences = new ArrayList<String>(customerGroups.size());

        for (CustomerGroup group : customerGroups)
        {
            groupReferences.add(group.getUUID());
        }

    }

    /**
     * Returns a list of the customer groups that can still be found.
     * 
     * @return the customer groups, an empty list if there are none.
     */
    public List<CustomerGroup> getCustomerGroups()
    {
        ArrayList<CustomerGroup> groups = new ArrayList<CustomerGroup>(groupReferences.size());
        for (String uuid : groupReferences)
        {
            // Groups are looked up on every call; UUIDs that no longer resolve are skipped, so the
            // result can be shorter than the stored list.
            CustomerGroup g = getCustomerGroupMgr().getCustomerGroup(uuid);
            if (g != null)
            {
                groups.add(g);
            }
        }
        return groups;
    }

    /**
     * Returns whether this customer group set contains the given customer group.
     * 
     * @param customerGroup
     *            the customer group to check for.
     */
    public boolean containsGroup(CustomerGroup customerGroup)
    {
        // Membership is compared by UUID only, without a manager lookup, so a deleted group still
        // counts as contained.
        for (String uuid : groupReferences)
        {
            if (uuid.equals(customerGroup.getUUID()))
            {
                return true;
            }
        }

        return false;
    }

    private CustomerGroupMgr getCustomerGroupMgr()
    {
        return (CustomerGroupMgr)NamingMgr.getInstance()
                                          .lookupManager(CustomerGroupMgr.class.getSimpleName());
    }
}
