package com.dralelor.component.foundation.customer;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.component.foundation.customer.list.CustomerList;
import com.dralelor.component.foundation.customer.list.CustomerListMgr;

/**
 * Convenience class for easy changes tracking of Profile data.
 */
public class CustomerReferenceHelper
{
    /**
     * These managers are looked up once when the class is loaded. The naming registry must
     * therefore be ready before this class is first used.
     */
    private static CustomerListMgr clMgr = (CustomerListMgr) NamingMgr.getInstance().lookupManager("CustomerListMgr");
    private static DomainMgr dMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
    private static CustomerMgr cMgr = (CustomerMgr) NamingMgr.getInstance().lookupManager(CustomerMgr.REGISTRY_NAME);
    
    /**
     * Register a change of a user document, identified by customer list domain and customer number.
     * 
     * @param customerListDomain The customer list domain.
     * @param customerNo The customer number.
     */     
    public static void trackChanges(Domain customerListDomain, String customerNo)
    {

        // Null input is ignored silently, so callers may pass unchecked values.
        if (customerListDomain == null || customerNo == null)
            return;

        CustomerList customerList = clMgr.getCustomerListByCustomerListDomain( customerListDomain );

        // If the domain is not a customer-list domain, nothing is tracked.
        if (customerList != null)
        {
                // track the changes of the dirty customerList instance
                ORMEngine.getInstance().getChangeTracker().trackChange(Profile.TRACK_PROFILE_CHANGES,
                                new CustomerReference(customerList, customerNo));
        }
    }
    
    /**
     * Register a change of a user document, identified by customer list domain and customer.
     * 
     * @param customerListDomain The customer list domain.
     * @param customer The customer.
     */     
    public static void trackChanges(Domain customerListDomain, Customer customer)
    {

        if (customerListDomain == null || customer == null)
            return;

        CustomerList customerList = clMgr.getCustomerListByCustomerListDomain( customerListDomain );

        if (customerList != null)
        {
        	Profile profile = customer.getProfile();
        	// A customer without a profile has no customer number and is skipped.
        	if(profile != null) {
                // track the changes of the dirty customerList instance
                ORMEngine.getInstance().getChangeTracker().trackChange(Profile.TRACK_PROFILE_CHANGES,
                                new CustomerReference(customerList,profile.getCustomerNo() ));
        	}

        }
    }

    /**
     * Register change of a user document, obtaining the profile from a customer instance.
     * 
     * @param customer instance
     */ 
    public static void trackChanges(Customer customer) {
    	
    	// A null customer is ignored, as in the other overloads.
    	if(customer == null) {
    		return;
    	}
    	
    	CustomerList customerList = customer.getCustomerList();
    	Profile profile = customer.getProfile();
    	// The list comes from the customer itself, so customers without a list, such as anonymous
    	// ones, are not tracked.
    	if(customerList != null && profile != null) {
            // track the changes of the dirty customerList instance
            ORMEngine.getInstance().getChangeTracker().trackChange(Profile.TRACK_PROFILE_CHANGES,
                            new CustomerReference(customerList,profile.getCustomerNo() ));
    		
    	}
    }

    /**
     * Register a change of a user document, identified by customer list domain uuid and customer uuid.
     * 
     * @param customerListDomainUUID The customer list domain.
     * @param customerUUID The customer uuid.
     */     
    public static void trackChanges(String customerListDomainUUID, String customerUUID)
    {

        if (customerListDomainUUID == null || customerUUID == null)
            return;

        Domain dom = dMgr.getDomainByUUID( customerListDomainUUID );
        
        // The domain UUID is resolved first; an unknown UUID ends tracking before the list lookup.
        if (dom == null) {
        	return;
        }
        
        CustomerList customerList = clMgr.getCustomerListByCustomerListDomain( dom );


        if (customerList != null)
        {
        	// The customer is looked up by UUID alone and is not checked to belong to the list
        	// that was resolved.
        	Customer c = cMgr.getCustomerByUUID( customerUUID );
        	
        	if (c != null) {
        		Profile profile = c.getProfile();
        		if(profile != null) {
        			// track the changes of the dirty customerList instance
        			ORMEngine.getInstance().getChangeTracker().trackChange(Profile.TRACK_PROFILE_CHANGES,
        					new CustomerReference(customerList,profile.getCustomerNo() ));
        		}
        	}
        }
    }

    /**
     * Register a change of a user document, identified by customer uuid.
     * Since there is no information about the customer list domain given the system retrieves the customer list and customer to track their
     * changes. If the customer and customer list handle the profile persistence then the customer list must be persisted before the changes
     * take effect.
     * 
     * @param customerUUID The customer uuid.
     */  
    public static void trackChanges(String customerUUID) {
    	// The default does not touch the customer instance.
    	trackChanges(customerUUID, false);
    }
    
    /**
     * Register a change of a user document, identified by customer uuid.
     * Since there is no information about the customer list domain given the system retrieves the customer list and customer to track their
     * changes. If the customer and customer list handle the profile persistence then the customer list must be persisted before the changes
     * take effect.
     * 
     * @param customerUUID The customer uuid.
     * @param touch trigger a touch event on the CustomerImpl instance retrieved with the given customerUUID. If the ORM CORE is used FO
     * this trigger makes sure the given user changes are pushed to the CORE search index without the need to store the given
     * customerList instance.
     */  
    public static void trackChanges(String customerUUID, boolean touch)
    {

        // An unknown UUID does nothing, even when touch is requested.
        Customer c = cMgr.getCustomerByUUID( customerUUID );
        
        if (c != null) {
            CustomerList customerList = c.getCustomerList();
            Profile profile = c.getProfile();
        	if(customerList != null && profile != null) {
                // track the changes of the dirty customerList instance
                ORMEngine.getInstance().getChangeTracker().trackChange(Profile.TRACK_PROFILE_CHANGES,
                                new CustomerReference(customerList,profile.getCustomerNo() ));
        	}
        	
        	// The touch happens even when no change was tracked because the list or profile is
        	// missing. The cast assumes CustomerMgr returns CustomerImpl instances.
        	if (touch) {
        		// CustomerImpl aware, triggering the "touched" event on the ORM CORE search index resource
        		((CustomerImpl)c).touch();
        	}
        }
    }
}
