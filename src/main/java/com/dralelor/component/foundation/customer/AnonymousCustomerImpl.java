/*
 * Implements Customer for a visitor with no stored record: its identity is only a UUID held in
 * memory. Every address, profile, credential, note and ID accessor returns null, false, zero or an
 * empty collection, and every setter does nothing. Domain, customer list and preferred locale come
 * from the current platform context rather than from stored data. Customer groups come from the
 * effective context when this object is the customer of the current storefront session; otherwise
 * CustomerGroupMgr calculates them.
 */
package com.dralelor.component.foundation.customer;

import com.dralelor.beehive.core.capi.activedata.CustomerActiveData;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.EffectiveContext;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.core.internal.request.StorefrontSession;
import com.dralelor.component.foundation.customer.group.CustomerDataSet;
import com.dralelor.component.foundation.customer.group.CustomerGroup;
import com.dralelor.component.foundation.customer.group.CustomerGroupMgr;
import com.dralelor.component.foundation.customer.group.CustomerGroupSet;
import com.dralelor.component.foundation.customer.list.CustomerList;
import com.dralelor.component.foundation.customer.list.CustomerListMgr;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Anonymous customer representation
 * 
 * <p>
 * The customer UUID can be passed in, so it is possible to reuse a customer ID across multiple sessions.
 * 
 * By default anonymous customer has no addresses and no profile.
 * 
 * <p>
 * Customer groups will be suggested from session as the primary way, from <code>CustomerGroupMgr</code> as the
 * secondary one. The same way is used for calculating <code>isInCustomerGroup</code>.
 */
public class AnonymousCustomerImpl implements Customer
{
    /**
     * The only state of the object. It is fixed at construction and is the sole basis of equals,
     * so two instances with the same UUID count as the same customer.
     */
    private final String uuid;

    /**
     * Each call produces a new identity from the secure random UUID generator. Use the String
     * constructor to keep one identity across sessions.
     */
    public AnonymousCustomerImpl()
    {
        this.uuid = UUIDMgr.getInstance().createSecureRandomUUIDString();
    }

    public AnonymousCustomerImpl(String uuid)
    {
        // A null UUID is rejected at construction because getUUID and equals rely on it being set.
        if (uuid == null) throw new IllegalArgumentException("Passed uuid is null");
        this.uuid = uuid;
    }

    public boolean isRegistered()
    {
        return false;
    }

    public boolean isAnonymous()
    {
        return true;
    }
    
    @Override
    public boolean isAuthenticated() {
        return false;
    }

    @Override
    public boolean isExternallyAuthenticated()
    {
        return false;
    }
    
    public Iterator<CustomerGroup> createCustomerGroupIterator()
    {
        return getCustomerGroups().iterator();
    }

    /**
     * Needs a current Request. The context branch applies only when that request's session is a
     * storefront session, is not a business manager session, and has a customer equal to this
     * object; every other case falls through to a calculation against the site data domain.
     */
    public Collection<CustomerGroup> getCustomerGroups()
    {
        Session session = Request.getCurrent().getSession();
        if (session instanceof StorefrontSession && !((StorefrontSession)session).isBusinessManagerSession() && session.getCustomer() != null && session.getCustomer().equals(this))
        {
            EffectiveContext context = getSessionMgr().getCurrentEffectiveContext();
            return context.getCustomerGroups();
        }
        Domain domain = DomainProvider.getInstance().getSiteDataDomain();
        CustomerDataSet customerData = new CustomerDataSet(this);
        // Builds a CustomerDataSet from this object and has CustomerGroupMgr compute the group
        // set. Nothing is cached, so every call recomputes it.
        CustomerGroupSet cgs = getCustomerGroupMgr().calculateCustomerGroupSet(customerData, domain);
        return cgs.getCustomerGroups();
    }

    /**
     * Uses the same branch test as getCustomerGroups, taking membership from the effective context
     * or from a freshly calculated group set.
     */
    public boolean isInCustomerGroup(CustomerGroup anElement)
    {
        Session session = Request.getCurrent().getSession();
        if (session instanceof StorefrontSession && !((StorefrontSession)session).isBusinessManagerSession() && session.getCustomer() != null && session.getCustomer().equals(this))
        {
            EffectiveContext context = getSessionMgr().getCurrentEffectiveContext();
            return context.isInCustomerGroup(anElement);
        }
        Domain domain = DomainProvider.getInstance().getSiteDataDomain();
        CustomerDataSet customerData = new CustomerDataSet(this);
        CustomerGroupSet cgs = getCustomerGroupMgr().calculateCustomerGroupSet(customerData, domain);
        return cgs.containsGroup(anElement);
    }

    public String getUUID()
    {
        return uuid;
    }

    public Domain getDomain()
    {
        // Always returns the platform's customer domain. setDomain leaves it unchanged because
        // nothing is stored.
        return DomainProvider.getInstance().getCustomerDomain();
    }

    public void setDomain(Domain anElement)
    {
    }

    public CustomerList getCustomerList()
    {
        // Looks up CustomerListMgr by name on each call and resolves the list for the domain
        // returned by getDomain.
        CustomerListMgr mgr = (CustomerListMgr)NamingMgr.getInstance().lookupManager("CustomerListMgr");
        return mgr.getCustomerListByCustomerListDomain(getDomain());
    }

    public String getPreferredLocale()
    {
        // Follows the locale of the current request, so the value can differ between requests;
        // setPreferredLocale has no effect.
        return Request.getCurrent().getLocale().getLocaleID();
    }

    public Credentials getCredentials()
    {
        return null;
    }

    /**
     * Compares UUIDs only, so it works against any Customer implementation. A null argument gives
     * false.
     */
    public boolean equals(Customer customer)
    {
        if (customer == null) return false;
        
        return this.getUUID().equals(customer.getUUID());
    }

    private CustomerGroupMgr getCustomerGroupMgr()
    {
        return (CustomerGroupMgr)NamingMgr.getInstance().lookupManager("CustomerGroupMgr");
    }

    private SessionMgr getSessionMgr()
    {
        return (SessionMgr)NamingMgr.getInstance().lookupManager("SessionMgr");
    }

    public Address getAddressByID(String anAddressID)
        throws SystemException
    {
        return null;
    }

    public Address getAddressByName(String anAddressName)
        throws SystemException
    {
        return null;
    }

    public Address getDefaultAddress()
        throws SystemException
    {
        return null;
    }

    public void setDefaultAddress(Address anAddress)
        throws SystemException
    {
    }

    /**
     * Returns null, while getAddresses returns an empty collection, so callers must check before
     * iterating.
     */
    public List<Address> getSortedAddresses()
    {
        return null;
    }

    public boolean isDefaultAddress(Address anAddress)
        throws SystemException
    {
        return false;
    }

    public void setPreferredLocale(String aValue)
    {
    }

    public Collection<Address> getAddresses()
    {
        return Collections.emptyList();
    }

    public Profile getProfile()
    {
        return null;
    }

    public CustomerActiveData getActiveData(Domain siteDataDomain)
    {
        return null;
    }

    public String getNote()
    {
        return null;
    }

    public void setNote(String aValue)
    {
    }

    /**
     * Fixed at 0 because nothing in this class is persisted.
     */
    public int getOca()
    {
        return 0;
    }

    @Override
    public String getAuthenticationProviderId()
    {
        return null;
    }

    @Override
    public void setAuthenticationProviderId(String aValue)
    {
    }

    @Override
    public String getExternalId()
    {
        return null;
    }

    @Override
    public void setExternalId(String aValue)
    {
    }
    
}
