/*
 * Reads the deletion status of a customer list from the customer list manager and puts it under
 * DeletionStatus. The list is mandatory, and a missing one throws; otherwise the pipelet returns
 * PIPELET_NEXT.
 */
package com.dralelor.component.foundation.pipelet.customer;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.component.foundation.customer.list.CustomerList;
import com.dralelor.component.foundation.customer.list.CustomerListMgr;
import com.dralelor.component.foundation.customer.list.CustomerListStatus;

/**
 * Pipelet to get a {@link CustomerListStatus}.
 *
 */
public class GetCustomerListDeletionStatus extends Pipelet
{
    /** Pipeline dictionary key for the customer list. */
    public static final String DN_CUSTOMER_LIST = "CustomerList";

    /** Pipeline dictionary key for the deletion status. */
    public static final String DN_DELETION_STATUS = "DeletionStatus";

    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        final CustomerList customerList = (CustomerList) dict.get(DN_CUSTOMER_LIST);
        if (null == customerList)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_CUSTOMER_LIST
                            + "' not available in pipeline dictionary.");
        }

        final CustomerListMgr mgr = (CustomerListMgr) NamingMgr.getInstance().lookupManager(
                        "CustomerListMgr");

        // The result is stored without a null check, so whatever the manager returns, null
        // included, is written under DeletionStatus and the pipelet still goes on.
        CustomerListStatus deletionStatus = mgr.getDeletionStatus(customerList);

        dict.put(DN_DELETION_STATUS, deletionStatus);

        return PIPELET_NEXT;
    }
}
