package com.dralelor.component.foundation.customer;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.orm.capi.audit.SemanticReference;
import com.dralelor.component.foundation.customer.list.CustomerList;
import com.dralelor.component.foundation.customer.list.CustomerListMgr;

/**
 * Semantic reference for the component foundation customer profile auditing.
 */
public class CustomerReference extends SemanticReference {
	
	/**
	 * Attribute key for referencing the customer list id.
	 */
	public static final String CUSTOMERLISTID = "CustomerListID";
	
	/**
	 * Attribute key for referencing the customer number.
	 */
	public static final String CUSTOMERNUMBER = "CustomerNumber";
	
	
	public CustomerReference(CustomerList cl, String customerNo) {
        // Both keys are needed for the reference, so a null list or number is rejected before any
        // key is added.
        if (cl == null || customerNo == null)
	        throw new IllegalArgumentException();
        addKey(CUSTOMERLISTID, cl.getID());
        addKey(CUSTOMERNUMBER, customerNo);
    }
	
	/**
	 * Get the referenced customer list.
	 * 
	 * @return The customer list.
	 */
	public CustomerList getCustomerList(){
		
        // A missing key yields null rather than an exception.
        String cID = getKeys().get(CUSTOMERLISTID);
        if (cID != null) {
            CustomerListMgr clMgr = (CustomerListMgr)NamingMgr.getInstance().lookupManager("CustomerListMgr");
            return clMgr.getCustomerList( cID );
        }
        return null;
    }
	
	/**
	 * Get the customer number
	 * 
	 * @return The customer number
	 */
	public String getCustomerNo(){
		
		return getKeys().get(CUSTOMERNUMBER);
	}
}
