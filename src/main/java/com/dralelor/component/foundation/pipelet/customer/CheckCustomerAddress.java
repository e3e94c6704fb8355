/*
 * Checks a proposed name (the AddressID value) for a customer address before it is used. It reads
 * the customer, the name and the address from the dictionary and throws if any of them is missing.
 * It returns PIPELET_ERROR with a form error under "ErrorAddress" when the name is empty or
 * another address of the same customer already has it; otherwise it returns PIPELET_NEXT.
 */
package com.dralelor.component.foundation.pipelet.customer;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.component.foundation.customer.Address;
import com.dralelor.component.foundation.customer.Customer;

public class CheckCustomerAddress extends Pipelet  {
    /** The Customer. */
    public static final String DN_CUSTOMER     = "Customer";
    /** The Address ID. */
    public static final String DN_ADDRESS_ID   = "AddressID";
    /** The Address. */
    public static final String DN_ADDRESS      = "Address";

    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(PipelineDictionary)
     */
    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException {
        final Customer customer = (Customer) dict.get(DN_CUSTOMER);
        if(null == customer) {
            throw new PipeletExecutionException("Mandatory input parameter '"
                + DN_CUSTOMER + "' not available in pipeline dictionary.");
        }

        final String addressID = (String) dict.get(DN_ADDRESS_ID);
        if(null == addressID) {
            throw new PipeletExecutionException("Mandatory input parameter '"
                + DN_ADDRESS_ID + "' not available in pipeline dictionary.");
        }

        final Address address = (Address) dict.get(DN_ADDRESS);
        if(null == address) {
            throw new PipeletExecutionException("Mandatory input parameter '"
                + DN_ADDRESS + "' not available in pipeline dictionary.");
        }

        // Ensure address name is not empty and unique
        if (addressID.equals(""))
        {
          dict.setFormValue("ErrorAddress", "AddressNameEmpty");
          return PIPELET_ERROR;
        }

        Address otherAddress = customer.getAddressByName(addressID);

        // This is an identity comparison, so finding the very same address object means its name
        // is unchanged. For example, if address A is named "Home", giving address B the name
        // "Home" fails, while checking A again as "Home" passes.
        if (otherAddress != null && otherAddress != address)
        {
          dict.setFormValue("ErrorAddress", "AddressNameNotUnique");
          return PIPELET_ERROR;
        }

        return PIPELET_NEXT;
    }
}
