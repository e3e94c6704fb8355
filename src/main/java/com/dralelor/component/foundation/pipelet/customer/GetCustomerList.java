/*
 * Gets the customer list belonging to a site domain through the customer list manager and puts it
 * under CustomerList. The Site value is mandatory, and a missing one throws. A site without a list
 * returns PIPELET_ERROR and leaves the dictionary unchanged.
 */
package com.dralelor.component.foundation.pipelet.customer;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.component.foundation.customer.list.CustomerList;
import com.dralelor.component.foundation.customer.list.CustomerListMgr;

public class GetCustomerList extends Pipelet
{
    /** Dictionary parameter site to use */
    public static final String DN_SITE          = "Site";

    /** Dictionary parameter customer list to store */
    public static final String DN_CUSTOMER_LIST = "CustomerList";



    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        // verify parameter
        final Domain site = (Domain) dict.get(DN_SITE);
        // The value is cast to Domain before this check, so a value of another type fails with
        // ClassCastException rather than with this message.
        if (null == site)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_SITE
                            + "' not available in pipeline dictionary.");
        }

        // retrieve CustomerListMgr
        final CustomerListMgr mgr = (CustomerListMgr) NamingMgr.getInstance().lookupManager(
                        "CustomerListMgr");

        // call method
        final CustomerList list = mgr.getSiteCustomerList(site);

        // any suitable list at hand?
        if (list == null)
        {
            // A site without a list takes the error branch; only missing input throws.
            return PIPELET_ERROR;
        }

        // success!
        dict.put(DN_CUSTOMER_LIST, list);

        return PIPELET_NEXT;
    }

}
