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

import java.util.ArrayList;
import java.util.Collection;

/**
 * This pipelet gets all customer groups belonging to a domain.
 */
public class GetCustomerGroups extends Pipelet
{
    /** Name of the dictionary parameter that stores the iterator over the customer groups */
    public static final String DN_CUSTOMER_GROUPS = "CustomerGroups";

    /** Name of the dictionary parameter that stores the number of customer groups */
    public static final String DN_CUSTOMER_GROUPS_COUNT = "CustomerGroupsCount";

    /** Name of dictionary parameter containing the domain */
    public static final String DN_DOMAIN = "Domain";

    /**
     * Set in init together with the system-group option.
     */
    private CustomerGroupMgr mgr;

    /** Exclusion of system groups */
    private boolean cfg_excludeSystemGroups = false;
    public static final String CN_EXCLUDE_SYSTEM_GROUPS = "ExcludeSystemGroups";


    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    @Override
    public void init() throws PipelineInitializationException, SystemException
    {
        // A missing or non-"true" value, compared without regard to case, gives false, so all
        // groups are included by default.
        cfg_excludeSystemGroups = Boolean.valueOf((String)getConfiguration().get(CN_EXCLUDE_SYSTEM_GROUPS));

        mgr = (CustomerGroupMgr) NamingMgr.getInstance().lookupManager("CustomerGroupMgr");
    }

    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(PipelineDictionary)
     */
    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        // request parameter
        final Domain domain = (Domain) dict.get(DN_DOMAIN);
        if (null == domain)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_DOMAIN
                            + "' not available in pipeline dictionary.");
        }
        // preparation
        Collection<CustomerGroup> groups = new ArrayList<CustomerGroup>();
        // System groups are excluded by taking only the dynamic and static groups. Duplicates are
        // kept if the manager returns a group in both lists.
        if (cfg_excludeSystemGroups) {
            groups.addAll(mgr.getDynamicCustomerGroups(domain));
            groups.addAll(mgr.getStaticCustomerGroups(domain));
        } else {
            // create list of all customer groups
            groups.addAll(mgr.getCustomerGroups(domain));
        }

        // no groups found for that domain
        if (groups.isEmpty()) {
            // An empty result returns 2 and sets neither output key.
            return PIPELET_ERROR;
        }

        // add list of customer groups to dictionary
        dict.put(DN_CUSTOMER_GROUPS, groups.iterator());
        // The count is stored separately because the output is an iterator, which cannot report
        // its size.
        dict.put(DN_CUSTOMER_GROUPS_COUNT, new Integer(groups.size()));

        return PIPELET_NEXT;
    }
}
