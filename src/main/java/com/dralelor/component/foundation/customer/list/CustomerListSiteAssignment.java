/*
 * Records that one customer list is assigned to one site, persisted and audited as two string
 * attributes: the site's domain name and the customer list ID. The factory sets both when it
 * creates the row. getCustomerList and getSite turn them back into objects through managers found
 * by name. Both audit methods call those getters, so building an audit ID or audit paths can do
 * two manager lookups. When a lookup yields null, the audit ID falls back to the stored raw ID,
 * while the audit path for that side is left out.
 */
package com.dralelor.component.foundation.customer.list;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.audit.AuditUtils;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;

import java.util.List;

@SuppressWarnings("serial")
@ORMClass(tableName = "CUSTOMERLISTASSIGNMENT",
                           factoryClass = CustomerListSiteAssignmentFactory.class,
                           audited = true)
public class CustomerListSiteAssignment extends PersistentObjectPO
{
    // - Class variables
       
    @ORMAttribute(required = true, audited = true, auditID = "site-id")
    public static AttributeAccessor<String> siteID;
    
    /**
     * Holds the customer list's ID. Together with siteID it is a required attribute, and the
     * factory sets both when it creates the instance.
     */
    @ORMAttribute(required = true, audited = true, auditID = "customer-list-id")
    public static AttributeAccessor<String> customerListID;
    
    // - Public methods
    public CustomerList getCustomerList()
    {
        if (getCustomerListID() == null)
        {
            return null;            
        }
        CustomerListMgr mgr = (CustomerListMgr)NamingMgr.getInstance().lookupManager("CustomerListMgr");
        // Looks the list up in the owning organization's domain rather than in the site, using the
        // stored list ID.
        return mgr.getCustomerList(getOrganization().getDomain(), getCustomerListID());
    }

    public Domain getSite()
    {
        if (getSiteID() == null)
        {
            return null;            
        }
        DomainMgr mgr = (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
        // The stored site ID is a domain name, which is why the site is found by name rather than
        // by ID.
        return mgr.getSiteByName(getSiteID());
    }


    // - Protected methods
    @Override
    protected String createAuditID()
    {
        CustomerList customerList = getCustomerList();
        Domain site = getSite();
        // Prefers the resolved objects' audit names: a site name S and a list audit ID L give
        // "S-L". A side that does not resolve falls back to its raw stored ID.
        String customerListId = (customerList != null) ? customerList.getAuditID() : getCustomerListID();
        String siteID = (site != null) ? AuditUtils.getSiteName(site.getDomainName()) : getSiteID();
        
        return new StringBuilder(64).append(siteID).append('-').append(customerListId).toString();
    }    
    
    @Override
    protected List<AuditPath> createAuditPaths()
    {
        List<AuditPath> paths = AuditUtils.createEmptyAuditPathList();
        
        Domain d = this.getSite();
        if (d != null)
        {
            String id = d.getDomainName();
            id = AuditUtils.getSiteName(id);
            List<AuditPath> sitePath = AuditUtils.createAuditPath(1200,
                                                                  id, 1001, id);
            // Each path is passed through createAuditPathsKeepNamespace together with this object
            // before it is added, and the site path is added before the list path.
            paths.addAll(AuditUtils.createAuditPathsKeepNamespace(this, sitePath));
        }
        
        CustomerList list = this.getCustomerList();
        if (list != null)
        {
            List<AuditPath> listPath = AuditUtils.createAuditPath(1000, 
                                                                  "Sites", 4110,
                                                                  list.getAuditID());
            paths.addAll(AuditUtils.createAuditPathsKeepNamespace(this, listPath));
        }
        
        return paths;
    }
    
    // - Getters/setters
    public String getSiteID() {  return siteID.get(this); }
    
    public String getCustomerListID() { return customerListID.get(this); }

    
}
