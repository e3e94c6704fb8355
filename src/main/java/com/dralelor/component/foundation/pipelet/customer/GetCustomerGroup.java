/*
 * Finds a customer group either by UUID or by ID within a domain and puts it under CustomerGroup.
 * If a UUID is present it wins, and the domain and ID are then never read. Without a UUID, both
 * Domain and CustomerGroupID are mandatory, and a missing one throws. A lookup that finds nothing
 * returns PIPELET_ERROR.
 */
package com.dralelor.component.foundation.pipelet.customer;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.customer.group.CustomerGroup;
import com.dralelor.component.foundation.customer.group.CustomerGroupMgr;

/**
 * This Pipelet gets a customer group from the system.
 *
 */
public class GetCustomerGroup extends Pipelet
{
    public static final String DN_CUSTOMER_GROUP_ID   = "CustomerGroupID";

    public static final String DN_DOMAIN              = "Domain";

    public static final String DN_CUSTOMER_GROUP_UUID = "CustomerGroupUUID";

    public static final String DN_CUSTOMER_GROUP      = "CustomerGroup";

    /**
     * Resolved once in init; execute depends on init having run first.
     */
    private CustomerGroupMgr   mgr;

    @Override
    public void init() throws PipelineInitializationException, SystemException
    {
        mgr = (CustomerGroupMgr) NamingMgr.getInstance().lookupManager("CustomerGroupMgr");
    }

    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        CustomerGroup group;
        String customerGroupUUID = (String) dict.get(DN_CUSTOMER_GROUP_UUID);

        Domain domain = null;
        String customerGroupID = null;

        // Only the path without a UUID validates Domain and the ID, so a UUID given with no domain
        // is accepted.
        if (null == customerGroupUUID)
        {
            domain = (Domain) dict.get(DN_DOMAIN);
            if (null == domain)
            {
                throw new PipeletExecutionException("Neither the input parameter '"
                                + DN_CUSTOMER_GROUP_UUID + "' nor '" + DN_DOMAIN
                                + "' is available in pipeline dictionary.");
            }
            customerGroupID = (String) dict.get(DN_CUSTOMER_GROUP_ID);
            if (null == customerGroupID)
            {
                // Both messages name the domain, but this one is reached when a domain is present
                // and only the ID is missing.
                throw new PipeletExecutionException("Neither the input parameter '"
                                + DN_CUSTOMER_GROUP_ID + "' nor '" + DN_DOMAIN
                                + "' is available in pipeline dictionary.");
            }
        }

        // When the UUID is null, customerGroupID and domain are known to be non-null here, because
        // the block above would have thrown otherwise.
        if (customerGroupUUID != null)
        {
            group = mgr.getCustomerGroup(customerGroupUUID);
        }
        else
        {
            group = mgr.getCustomerGroup(customerGroupID, domain);
        }

        if (group == null)
        {
            return PIPELET_ERROR;
        }

        dict.put(DN_CUSTOMER_GROUP, group);

        return PIPELET_NEXT;
    }
}
