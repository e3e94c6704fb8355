/*
 * Creates a customer group in a domain and sets its rule type. Domain is mandatory, and a missing
 * one throws. The ID and RuleType values are both checked, and each missing or blank one adds its
 * own item to a single Status, so both problems are reported together. Any such error, or a
 * CreateException from the manager, puts the Status under ERROR_CustomerGroup and returns
 * PIPELET_ERROR; otherwise the group goes under CustomerGroup.
 */
package com.dralelor.component.foundation.pipelet.customer;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.Status;
import com.dralelor.beehive.core.capi.common.StatusItem;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.customer.group.CustomerGroup;
import com.dralelor.component.foundation.customer.group.CustomerGroupMgr;

/**
 * This Pipelet creates a new customer group in the system.
 *
 */
public class CreateCustomerGroup extends Pipelet {

    public static final String DN_DOMAIN               = "Domain";
    public static final String DN_ID                   = "ID";
    public static final String DN_CUSTOMER_GROUP       = "CustomerGroup";
    public static final String DN_ERROR_CUSTOMER_GROUP = "ERROR_" + DN_CUSTOMER_GROUP;
    public static final String DN_RULE_TYPE            = "RuleType";

    /**
     * Set once in init and then used by every execute call on this pipelet instance.
     */
    private CustomerGroupMgr   mgr;

    @Override
    public void init() throws PipelineInitializationException {
        mgr = (CustomerGroupMgr) NamingMgr.getInstance().lookupManager("CustomerGroupMgr");
    }

    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException {
        Domain domain = (Domain) dict.get(DN_DOMAIN);
        if (null == domain) {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_DOMAIN
                            + "' not available in pipeline dictionary.");
        }

        // Both checks run before the decision, so a call with neither an ID nor a rule type leaves
        // two items in this Status.
        Status error = new Status();
        String id = (String) dict.get(DN_ID);
        if (null == id || id.trim().length() == 0) {
            error.addItem( new StatusItem(Status.ERROR, "InvalidCustomerGroupID") );
        }
        String ruleTypeName = (String) dict.get(DN_RULE_TYPE);
        if (null == ruleTypeName || ruleTypeName.trim().length() == 0) {
            error.addItem( new StatusItem(Status.ERROR, "InvalidCustomerGroupType") );
        }

        if (error.isError()) {
            dict.put(DN_ERROR_CUSTOMER_GROUP, error);
            return PIPELET_ERROR;
        }

        CustomerGroup group = null;
        try
        {
            group = mgr.createCustomerGroup(domain, id);
        }
        catch (CreateException e)
        {
            //  a customer group with a given id already exists
            error.addItem( new StatusItem(Status.ERROR, "CustomerGroupIDNotUnique") );
            dict.put(DN_ERROR_CUSTOMER_GROUP, error);
            return PIPELET_ERROR;
        }

        // The rule type string must exactly match an enum constant name, because valueOf is
        // case-sensitive.
        CustomerGroup.RuleTypes rt = CustomerGroup.RuleTypes.valueOf(ruleTypeName);
        group.setRuleType(rt);

        // The group is put in the dictionary only after its rule type has been set.
        dict.put(DN_CUSTOMER_GROUP, group);

        return PIPELET_NEXT;
    }
}
