/*
 * Creates a customer in a customer list after checking its login and customer number. The three
 * inputs are mandatory, and a missing one throws. The checks then run in a fixed order: login
 * blank or rejected by the manager, login taken, number blank, number taken. The first failure
 * writes its code under ErrorCode and returns PIPELET_ERROR. The customer is created and put under
 * Customer only when all checks pass.
 */
package com.dralelor.component.foundation.pipelet.customer;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.component.foundation.customer.Customer;
import com.dralelor.component.foundation.customer.CustomerMgr;
import com.dralelor.component.foundation.customer.list.CustomerList;

public class CreateCustomer extends Pipelet
{
    /** The customer list. */
    public static final String DN_CUSTOMER_LIST  = "CustomerList";

    /** The customer. */
    public static final String DN_CUSTOMER       = "Customer";

    /** The login. */
    public static final String DN_LOGIN          = "Login";

    /** The customer number. */
    public static final String DN_CUSTOMER_NO    = "CustomerNo";

    /** The error code. */
    public static final String DN_ERROR_CODE     = "ErrorCode";

    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(PipelineDictionary)
     */
    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        final String customerNo = (String) dict.get(DN_CUSTOMER_NO);
        if (null == customerNo)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_CUSTOMER_NO
                            + "' not available in pipeline dictionary.");
        }

        final String login = (String) dict.get(DN_LOGIN);
        if (null == login)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_LOGIN
                            + "' not available in pipeline dictionary.");
        }

        final CustomerList customerList = (CustomerList) dict.get(DN_CUSTOMER_LIST);
        if (null == customerList)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_CUSTOMER_LIST
                            + "' not available in pipeline dictionary.");
        }

        // The manager is looked up on every call rather than being held in a field.
        final CustomerMgr customerMgr = (CustomerMgr) NamingMgr.getInstance().lookupManager("CustomerMgr");

        // The blank test trims first, so "  " counts as empty. Because of the short-circuit,
        // isAcceptableLogin is never asked about a blank login.
        if (login.trim().length() == 0 || !customerMgr.isAcceptableLogin(login))
        {
            dict.put(DN_ERROR_CODE, "InvalidLogin");
            return PIPELET_ERROR;
        }

        // Both uniqueness checks pass the given customer list to the manager, and a non-null match
        // means the value is already taken.
        if (customerMgr.getCustomerByLogin(login, customerList) != null)
        {
            dict.put(DN_ERROR_CODE, "LoginNotUnique");
            return PIPELET_ERROR;
        }

        if (customerNo.trim().length() == 0)
        {
            dict.put(DN_ERROR_CODE, "InvalidCustomerNumber");
            return PIPELET_ERROR;
        }

        if (customerMgr.getCustomerByCustomerNo(customerNo, customerList) != null)
        {
            dict.put(DN_ERROR_CODE, "CustomerNumberNotUnique");
            return PIPELET_ERROR;
        }

        Customer customer = null;

        try
        {
            // Any exception from creation leads to PIPELET_ERROR. Unlike the checks above, this
            // path writes no ErrorCode and leaves Customer unset.
            customer = customerMgr.createCustomer(login, customerNo, customerList);
        }
        catch (final Exception e)
        {
            return PIPELET_ERROR;
        }

        dict.put(DN_CUSTOMER, customer);
        return PIPELET_NEXT;
    }

}
