package com.dralelor.component.foundation.pipelet.customer;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.component.foundation.customer.list.CustomerList;
import com.dralelor.component.foundation.customer.list.CustomerListMgr;

/**
 * This pipelet retrieves a customer list for the given organization domain and id.
 */
public class GetCustomerListByID extends Pipelet {

    /** Name of dict param to read id of customer list */
    public static final String DN_CUSTOMER_LIST_ID = "CustomerListID";

    /** Name of dict param to read organization domain from */
    public static final String DN_ORG_DOMAIN        = "OrganizationDomain";

    /** Name of dict param to write customer list to */
    public static final String DN_CUSTOMER_LIST    = "CustomerList";

    /** CustomerListMgr to use */
    private final CustomerListMgr mgr;

    /** Default constructor */
    public GetCustomerListByID() {
        // The default constructor looks up the shared manager. The package-private constructor
        // accepts any manager, for example a test double.
        this((CustomerListMgr) NamingMgr.getInstance().lookupManager("CustomerListMgr"));
    }

    /** Constructor taking the CustomerListMgr to use */
    GetCustomerListByID(final CustomerListMgr mgr) {
        this.mgr = mgr;
    }

    /**
     * Retrieves the Customer List for a given CustomerListID from the CustomerListMgr and writes it
     * to the Pipeline Dictionary.
     * <br>
     * INPUT:<br>
     * {@link #DN_CUSTOMER_LIST_ID} :  String<br>
     * {@link #DN_ORG_DOMAIN}  :  Domain<br>
     * OUTPUT:<br>
     * {@link #DN_CUSTOMER_LIST}  :  CustomerList<br>
     * Return:<br>
     * 1  :  on success<br>
     * 2  :  if the customer list was not found  <br>
     * <p>
     * @throws PipeletExecutionException
     * @return status code
     */
    @Override
    public int execute(final PipelineDictionary dict) throws PipeletExecutionException {
        Domain orgDomain = (Domain) dict.get(DN_ORG_DOMAIN);
        if (null == orgDomain) {
            throw new PipeletExecutionException("Mandatory input parameter '"+DN_ORG_DOMAIN+"' not available in pipeline dictionary.");
        }

        // Only null is rejected; an empty ID goes to the manager and normally ends in return 2.
        String id = (String) dict.get(DN_CUSTOMER_LIST_ID);
        if (null == id) {
            throw new PipeletExecutionException("Mandatory input parameter '"+DN_CUSTOMER_LIST_ID+"' not available in pipeline dictionary.");
        }

        CustomerList list = mgr.getCustomerList(orgDomain, id);
        if (list == null) {
            return PIPELET_ERROR;
        }

        dict.put(DN_CUSTOMER_LIST, list);

        return PIPELET_NEXT;
    }

}
