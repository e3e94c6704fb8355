package com.dralelor.component.foundation.customer.list;

import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.audit.AuditUtils;
import com.dralelor.beehive.core.internal.domain.DomainPO;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMLookup;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneLookupAccessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 *
 * This class represents CustomerList ORM entity.
 */
@ORMClass(factoryClass = CustomerListFactory.class, audited=true)
public class CustomerList extends ExtensibleObjectPO
{

    /**
     * ID
     */
    @ORMAttribute(audited = true, auditID = "customer-list-id")
    public static AttributeAccessor<String> ID;
    /**
     * CustomerList Domain ID
     */
    @ORMAttribute(columnType = "VARCHAR(28)")
    public static AttributeAccessor<String> customerListDomainID;
    /**
     * Created By
     */
    public static AttributeAccessor<String> createdBy;
    /**
     * LastModifiedBy
     */
    public static AttributeAccessor<String> lastModifiedBy;
    /**
     * CustomerList Domain
     */
    @ORMLookup(foreignKeyName = "customerListDomainID")
    public static ToOneLookupAccessor<DomainPO> customerListDomain;

    /**
     * Creates audit id for the customer list based on customer list id
     *
     * @return the generated auditID
     */
    protected String createAuditID()
    {
        // The audit ID is the list ID itself, so it is null until setID has run and two lists with
        // the same ID in different owning domains share an audit ID.
        return getID();
    }

    /**
     * Creates audit paths to indicate that this customer list belongs to the "Sites" organization domain.
     *
     * @return the list of audit paths
     */
    protected List<AuditPath> createAuditPaths()
    {
        // The path places the list under the "Sites" organization in the audit tree; the two
        // numbers are passed through as they stand and must stay paired with their labels.
        return AuditUtils.createAuditPath(
            1000,
            "Sites",
            4110,
            getAuditID());
    }

    /**
     * Returns the domain of this CustomerList
     *
     * @return CustomerListDomain domain
     */
    @Override
    public Domain getDomain()
    {
        // The domain reported for this object is the list's own attached unit, not the owning
        // organization held in the inherited domainID; use getOwningDomain for the latter.
        return getCustomerListDomain();
    }

    /**
     * Returns the domainID
     *
     * @return the ID of the CustomerList domain
     */
    @Override
    public String getDomainID()
    {
        // Reads the list-domain foreign key rather than the inherited domainID, so callers of
        // getDomainID get the list unit's ID.
        return LegacyUtils.safeGet(getCustomerListDomainID());
    }

    /**
     * Sets the domain (here we set the CustomerList Domain)
     *
     * @param domain the new domain
     */
    @Override
    public void setDomain(Domain domain)
    {
        // The cast requires the passed domain to be a DomainPO; any other Domain implementation
        // fails with a ClassCastException.
        setCustomerListDomain((DomainPO) domain);
    }

    /**
     * Sets the domainID
     *
     * @param domainID the new domainID
     */
    @Override
    public void setDomainID(String domainID)
    {
        // The argument is treated as a domain UUID and resolved before storing, so the foreign key
        // always points at an existing domain.
        Domain d = getDomainMgr().getDomainByUUID(domainID);
        // An unknown UUID is ignored silently and leaves the current list domain unchanged; null
        // is not cleared either.
        if (d != null)
        {
            setCustomerListDomain((DomainPO)d);
        }
    }

    /**
     * Returns the Organization domain, the owning domain
     *
     * @return Organization domain
     */
    public Domain getOwningDomain()
    {
        // super.getDomainID bypasses the override above and returns the owning organization's ID
        // stored by the factory, not the list unit's ID.
        return getDomainMgr().getDomainByUUID(super.getDomainID());
    }

    /**
     * Returns the sites (site domains) to which this customer list is assigned.
     *
     * @return the sites this customer list is assigned to
     */
    public Collection<Domain> getSites()
    {
        // Builds a fresh list on every call, so callers may modify it without affecting stored
        // assignments.
        List<Domain> sites = new ArrayList<Domain>();
        CustomerListSiteAssignmentFactory home = (CustomerListSiteAssignmentFactory)NamingMgr.getInstance().lookupFactory(CustomerListSiteAssignment.class);
        // Assignments are keyed by the organization's domain ID plus the list's business ID, not
        // its UUID, so renaming the ID detaches existing assignments.
        Collection<CustomerListSiteAssignment> assignments = home.getObjectsBySQLWhere("domainid=? and customerlistid=?",
            new String[]{ this.getOrganization().getDomainID(), this.getID() }, true);

        for (Iterator<CustomerListSiteAssignment> iterator = assignments.iterator(); iterator.hasNext();)
        {
            CustomerListSiteAssignment assignment = iterator.next();
            Domain site = assignment.getSite();
            // Assignments whose site no longer resolves are skipped, so the result can be shorter
            // than the assignment count.
            if (site != null)
            {
                sites.add(site);
            }
        }

        return sites;
    }

    /**
     * Checks if given element is contained in the sites (site domains) to which this customer list is assigned.
     *
     * @param anElement element to check
     * @return <b>true</b>, if given element is contained in the sites (site domains) to which this customer list is assigned, otherwise <b>false</b>
     */
    public boolean isInSites(Domain anElement)
    {
        // Runs the full assignment query each time; call getSites once when checking several
        // domains.
        return getSites().contains(anElement);
    }

    /**
     * Returns the number of customers assigned to this customer list
     *
     * @return the number of customers assigned to this customer list
     */
    public int getCustomerCount()
    {
        // Delegates to the manager, which counts rows in the customer table whose domainid equals
        // this list's domain ID.
        CustomerListMgr mgr = (CustomerListMgr)NamingMgr.getInstance().lookupManager(CustomerListMgr.REGISTRY_NAME);
        return mgr.getCustomerCount(this);
    }

    /**
     * Returns the DomainMgr instance
     *
     * @return DomainMgr instance
     */
    private DomainMgr getDomainMgr()
    {
        return (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
    }

    /**
     * Sets the current user as the createdBy to this object
     */
    public void auditCreationUser()
    {
        // Only the first call records a creator; later calls keep the original createdBy and
        // lastModifiedBy.
        if (getCreatedBy() == null)
        {
            String userID = AuditUtils.getCurrentUserID();
            setCreatedBy(userID);
            // A new list starts with lastModifiedBy equal to createdBy so both fields are filled
            // from creation on.
            setLastModifiedBy(userID);
        }
    }

    /**
     * Sets the current user as the lastModifiedBy to this object
     */
    public void auditModificationUser()
    {
        // Overwrites unconditionally, so every modification pass records the current user even if
        // createdBy was never set.
        setLastModifiedBy(AuditUtils.getCurrentUserID());
    }

    /**
    * Returns the value of the extensibleBuiltInStringAttribute 'displayName', which equals to the accessor
    * CustomerList.displayName.getAttributeDescription()
    *
    * @return the displayName (can be <code>null</code>)
    */
    public String getDisplayName() {return getString(com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants.getStorageAttributeName("displayName"));}

    /**
    * Returns the value of the extensibleBuiltInStringAttribute 'displayName' in a localized context, the associated
    * accessor is CustomerList.displayName.getAttributeDescription()
    *
    * @param context the context the attribute values are derived from.
    * @return the displayName (can be <code>null</code>)
    */
    public String getDisplayName(final AVContext context) {return getString(com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants.getStorageAttributeName("displayName"), context);}

    /**
    * Sets the value of the extensibleBuiltInStringAttribute 'displayName', the associated accessor is
    * CustomerList.displayName.getAttributeDescription()
    *
    * @param aDisplayName the new displayName value, passing null will remove the value
    * @param context the context the attribute values are derived from.
    */
    public void setDisplayName(final String aDisplayName, final AVContext context) {putString(com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants.getStorageAttributeName("displayName"), aDisplayName, context);}

    /**
    * Returns the value of the extensibleBuiltInStringAttribute 'description', which equals to the accessor
    * CustomerList.description.getAttributeDescription()
    *
    * @return the description (can be <code>null</code>)
    */
    public String getDescription() {return getString(com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants.getStorageAttributeName("description"));}

    /**
    * Returns the value of the extensibleBuiltInStringAttribute 'description' in a localized context, the associated
    * accessor is CustomerList.description.getAttributeDescription()
    *
    * @param context the context the attribute values are derived from.
    * @return the description (can be <code>null</code>)
    */
    public String getDescription(final AVContext context) {return getString(com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants.getStorageAttributeName("description"), context);}

    /**
    * Sets the value of the extensibleBuiltInStringAttribute 'description', the associated accessor is
    * CustomerList.description.getAttributeDescription()
    *
    * @param aDescription the new description value, passing null will remove the value
    * @param context the context the attribute values are derived from.
    */
    public void setDescription(final String aDescription, final AVContext context) {putString(com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants.getStorageAttributeName("description"), aDescription, context);}

    /**
     * Returns the value of the accessor CustomerList.ID, which equals to the accessor
     * CustomerList.ID.getAttributeDescription()
     * <p>
     * ID
     *
     * @return the ID (can be <code>null</code>)
      */
    public String getID() {return ID.get(this);}

    /**
     * Sets the value of the accessor CustomerList.ID, the associated accessor is
     * CustomerList.ID.getAttributeDescription()
     * <p>
     * ID
     *
     * @param aValue the new ID value, passing null will remove the value
      */
    public void setID(String aValue) {ID.set(this, aValue);}

    /**
     * Returns the value of the accessor CustomerList.customerListDomainID, which equals to the accessor
     * CustomerList.customerListDomainID.getAttributeDescription()
     * <p>
     * CustomerList Domain ID
     *
     * @return the customerListDomainID (can be <code>null</code>)
      */
    public String getCustomerListDomainID() {return customerListDomainID.get(this);}

    /**
     * Sets the value of the accessor CustomerList.customerListDomainID, the associated accessor is
     * CustomerList.customerListDomainID.getAttributeDescription()
     * <p>
     * CustomerList Domain ID
     *
     * @param aValue the new customerListDomainID value, passing null will remove the value
      */
    public void setCustomerListDomainID(String aValue) {customerListDomainID.set(this, aValue);}

    /**
     * Returns the value of the accessor CustomerList.lastModifiedBy, which equals to the accessor
     * CustomerList.lastModifiedBy.getAttributeDescription()
     * <p>
     * LastModifiedBy
     *
     * @return the lastModifiedBy (can be <code>null</code>)
      */
    public String getLastModifiedBy() {return lastModifiedBy.get(this);}

    /**
     * Sets the value of the accessor CustomerList.lastModifiedBy, the associated accessor is
     * CustomerList.lastModifiedBy.getAttributeDescription()
     * <p>
     * LastModifiedBy
     *
     * @param aValue the new lastModifiedBy value, passing null will remove the value
      */
    public void setLastModifiedBy(String aValue) {lastModifiedBy.set(this, aValue);}

    /**
     * Returns the value of the accessor CustomerList.createdBy, which equals to the accessor
     * CustomerList.createdBy.getAttributeDescription()
     * <p>
     * Created By
     *
     * @return the createdBy (can be <code>null</code>)
      */
    public String getCreatedBy() {return createdBy.get(this);}

    /**
     * Sets the value of the accessor CustomerList.createdBy, the associated accessor is
     * CustomerList.createdBy.getAttributeDescription()
     * <p>
     * Created By
     *
     * @param aValue the new createdBy value, passing null will remove the value
      */
    public void setCreatedBy(String aValue) {createdBy.set(this, aValue);}

    /**
     * Returns the value of the accessor CustomerList.customerListDomain, which equals to the accessor
     * CustomerList.customerListDomain.getAttributeDescription()
     * <p>
     * CustomerList Domain
     *
     * @return the customerListDomain (can be <code>null</code>)
      */
    public Domain getCustomerListDomain() {return (Domain)customerListDomain.get(this);}

    /**
     * Sets the value of the accessor CustomerList.customerListDomain, the associated accessor is
     * CustomerList.customerListDomain.getAttributeDescription()
     * <p>
     * CustomerList Domain
     *
     * @param aValue the new customerListDomain value, passing null will remove the value
      */
    public void setCustomerListDomain(DomainPO aValue) {customerListDomain.set(this, aValue);}
}
