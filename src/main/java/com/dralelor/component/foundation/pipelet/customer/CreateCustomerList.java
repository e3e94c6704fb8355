package com.dralelor.component.foundation.pipelet.customer;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.customer.list.CustomerList;
import com.dralelor.component.foundation.customer.list.CustomerListMgr;

/**
 * Creates a customer list with the given ID in the owning domain. Returns 2 with
 * CustomerListIdAlreadyInUse when creation fails.
 */
public class CreateCustomerList extends Pipelet
{
    /** Name of dict param OwningDomain to set in */
    public static final String DN_OWNING_DOMAIN = "OwningDomain";

    /** Name of dict param customer list id */
    public static final String DN_ID            = "ID";

    /** Name of dict param customer list to set in */
    public static final String DN_CUSTOMER_LIST = "CustomerList";

    /** Name of dict param to set error code in */
    public static final String DN_ERROR_CODE    = "ErrorCode";


    /** manager for creating a new customer list (in a pipelet scope) */
    private CustomerListMgr    mgr;



    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(PipelineDictionary)
     */
    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        // request parameter
        final String iD = (String) dict.get(DN_ID);
        // Only null is rejected here; an empty ID is passed on to the manager as is.
        if (null == iD)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_ID
                            + "' not available in pipeline dictionary.");
        }
        final Domain owningDomain = (Domain) dict.get(DN_OWNING_DOMAIN);
        if (null == owningDomain)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_OWNING_DOMAIN
                            + "' not available in pipeline dictionary.");
        }

        // preparation
        CustomerList newCustList = null;

        // create a new customer list
        try
        {
            // The manager is set in init, so execute relies on init having run first.
            newCustList = this.mgr.createCustomerList(owningDomain, iD);
        }
        catch (final CreateException cex)
        {
            // The failure is logged only at debug level, since a duplicate ID is an expected user
            // error.
            Logger.log(LogScope.DEBUG, "core", this, "core.Debug", cex);

            // id of customer list is not unique
            dict.put(DN_ERROR_CODE, "CustomerListIdAlreadyInUse");
            // Every CreateException is reported as a duplicate ID, whatever its actual cause.
            return PIPELET_ERROR;
        }

        // ok, add customer list to dictionary
        dict.put(DN_CUSTOMER_LIST, newCustList);

        return PIPELET_NEXT;
    }



    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    @Override
    public void init() throws PipelineInitializationException
    {
        // get customer list manager
        this.mgr = (CustomerListMgr) NamingMgr.getInstance().lookupManager("CustomerListMgr");
    }



}
