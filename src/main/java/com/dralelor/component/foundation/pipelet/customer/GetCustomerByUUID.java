package com.dralelor.component.foundation.pipelet.customer;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.component.foundation.customer.Customer;
import com.dralelor.component.foundation.customer.CustomerMgr;

/**
 * Gets a customer by uuid.
 * <p>
 * This pipelet retrieves a customer by UUID.
 */
public class GetCustomerByUUID extends Pipelet {

    /** The name of the pipeline dictionary parameter which contains the UUID */
    public final static String DN_CUSTOMER_UUID = "CustomerUUID";

    /** The name of the pipeline dictionary parameter to put the Customer in */
    public final static String DN_CUSTOMER    = "Customer";

    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(PipelineDictionary)
     */
    @Override
    public int execute(PipelineDictionary dict)
    {
        // A missing UUID returns 2 like an unknown one, not an exception, so callers handle both
        // the same way.
        String customerUUID = (String) dict.get(DN_CUSTOMER_UUID);

        if (customerUUID == null) {
            return PIPELET_ERROR;
        }

        CustomerMgr customerMgr = (CustomerMgr) NamingMgr.getInstance().lookupManager("CustomerMgr");
        Customer customer = customerMgr.getCustomerByUUID(customerUUID);

        if (customer == null) {
            return PIPELET_ERROR;
        }

        // success, set output param
        dict.put(DN_CUSTOMER, customer);

        return PIPELET_NEXT;
    }

}
