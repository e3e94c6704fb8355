/*
 * Creates persisted CustomerListSiteAssignment rows. The four-argument create makes the object
 * under a key built from the given UUID and sets its domain, site and list IDs. It then calls
 * postCreate so the instance can fill in further attributes. The two-argument overload derives all
 * four values from a site and a list.
 */
package com.dralelor.component.foundation.customer.list;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

public class CustomerListSiteAssignmentFactory extends PersistentObjectPOFactory<CustomerListSiteAssignment>
{
     public CustomerListSiteAssignment create(String UUID, String domainID, String siteID, String customerListID)
     {
         // Create the persistent object
         PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
         CustomerListSiteAssignment instance = (CustomerListSiteAssignment)getEngine().getPersistenceManager().createObject(key, this.getClassDescription());
         
         // Set derived, calculated and required attributes for the persistent object        
         CustomerListSiteAssignment.domainID.set(instance, domainID);
         CustomerListSiteAssignment.siteID.set(instance, siteID);
         CustomerListSiteAssignment.customerListID.set(instance, customerListID);
         
         // Allow the instance to specify any derived, calculated or required attributes.
         instance.postCreate();
         return instance;
     }
     
     public CustomerListSiteAssignment create(Domain site, CustomerList customerList)
     {
         // Generates a fresh UUID and stores the site's domain name as the site ID, which matches
         // the name lookup in getSite. The domain ID is taken from the site's organization.
         return create(UUIDMgr.getInstance().createUUIDString(), 
                       site.getOrganization().getDomainID(),
                       site.getDomainName(), 
                       customerList.getID());
     }
}
