package com.dralelor.component.foundation.pipelet.customer;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.component.foundation.customer.Address;
import com.dralelor.component.foundation.customer.Customer;

/**
 * This pipelet gets a customer address.
 */
public class GetCustomerAddress extends Pipelet
{
    /** Name of dictionary parameter customer address name to look for */
    public static final String DN_ADDRESS_ID   = "AddressID";

    /** Name of dictionary parameter customer address to set in */
    public static final String DN_ADDRESS      = "Address";

    /** Name of the dictionary parameter customer to get the address from */
    public static final String DN_CUSTOMER     = "Customer";

    /** Name of the dictionary parameter customer address UUID to look for */
    public static final String DN_ADDRESS_UUID = "AddressUUID";

    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(PipelineDictionary)
     */
    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        // Finds an address of the customer by name (AddressID) or by UUID (AddressUUID). Returns 2
        // when none matches.
        final Customer customer = (Customer) dict.get(DN_CUSTOMER);
        if (null == customer)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_CUSTOMER
                            + "' not available in pipeline dictionary.");
        }
        final String addressUUID = (String) dict.get(DN_ADDRESS_UUID);
        final String addressID = (String) dict.get(DN_ADDRESS_ID);

        // At least one of the two keys must be present; having neither is a pipeline setup error,
        // not a lookup miss.
        if (addressID == null && addressUUID == null) {
            throw new PipeletExecutionException("Neither an addressID nor an addressUUID was available in pipeline dictionary.");
        }

        Address address = null;
        // When both are given, the name wins and the UUID is ignored, even if the name finds
        // nothing.
        if (addressID != null) {
            address = customer.getAddressByName(addressID);
        } else if (addressUUID != null) {
            address = customer.getAddressByID(addressUUID);
        }

        if (address == null) {
            return PIPELET_ERROR;
        }

        // address found, add it to dictionary
        dict.put(DN_ADDRESS, address);
        return PIPELET_NEXT;
    }
}
