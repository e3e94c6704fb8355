package com.dralelor.component.foundation.pipelet.customer;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.component.foundation.customer.CustomerMgr;
import com.dralelor.component.foundation.customer.list.CustomerList;

/**
 * Generates a password for a new customer. This Pipelet generates a
 * password for a new customer belonging to a customer list.
 *
 */
public class CreateCustomerPassword extends Pipelet {

    /** Dictionary parameter containing the customer list to use */
    public static final String DN_CUSTOMER_LIST   = "CustomerList";
    /** Dictionary parameter to store the created password to */
    public static final String DN_PASSWORD = "Password";

    /**
     * Always returns 1. The Password key is simply not set when no password could be generated, so
     * callers must check for its presence.
     */
    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException {
        final CustomerList customerList = (CustomerList) dict.get(DN_CUSTOMER_LIST);
        if (null == customerList) {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_CUSTOMER_LIST
                            + "' not available in pipeline dictionary.");
        }

        final CustomerMgr customerMgr = (CustomerMgr) NamingMgr.getInstance()
                        .lookupManager("CustomerMgr");
        // Asks for a 10-character password with mixed letter case that the list's rules accept.
        String password = customerMgr.getValidCustomerPassword(
                         customerList, CustomerMgr.LetterCasing.MIXED, 10);
        if(password != null) {
            dict.put(DN_PASSWORD, password);
        }
        return PIPELET_NEXT;
    }

}
