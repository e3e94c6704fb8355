/*
 * Gets a fresh customer number for a customer list from the customer manager and stores it under
 * CustomerNumber. The list is mandatory, and a missing one throws. A SeriesNumberException from
 * the manager yields PIPELET_ERROR and writes nothing.
 */
package com.dralelor.component.foundation.pipelet.customer;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.series.SeriesNumberException;
import com.dralelor.component.foundation.customer.CustomerMgr;
import com.dralelor.component.foundation.customer.list.CustomerList;

/**
 * This Pipelet creates a new unique customer number for a customer.
 *
 */
public class CreateCustomerNumber extends Pipelet {

    /** Dictionary parameter containing the customer list to use */
    public static final String DN_CUSTOMER_LIST   = "CustomerList";
    /** Dictionary parameter to store the created customer number to */
    public static final String DN_CUSTOMER_NUMBER = "CustomerNumber";

    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException {
        CustomerList customerList = (CustomerList) dict.get(DN_CUSTOMER_LIST);
        if (null == customerList) {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_CUSTOMER_LIST
                            + "' not available in pipeline dictionary.");
        }

        // Looked up on each call; no manager is kept between executions.
        final CustomerMgr customerMgr = (CustomerMgr) NamingMgr.getInstance()
                        .lookupManager("CustomerMgr");
        try {
            // The put runs only if getUniqueCustomerNumber returns without throwing, so on the
            // error path any CustomerNumber value already in the dictionary stays as it was.
            dict.put(DN_CUSTOMER_NUMBER, customerMgr.getUniqueCustomerNumber( customerList ));
            return PIPELET_NEXT;
        }
        catch (SeriesNumberException e) {
            return PIPELET_ERROR;
        }
    }
}
