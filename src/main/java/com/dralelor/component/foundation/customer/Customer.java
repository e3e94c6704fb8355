package com.dralelor.component.foundation.customer;

import com.dralelor.beehive.core.capi.activedata.CustomerActiveData;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.component.foundation.customer.group.CustomerGroup;
import com.dralelor.component.foundation.customer.list.CustomerList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Interface for the representation of customers.
 */
public interface Customer
{

	/**
	 * In CustomerImpl this matches the address's addressID among this customer's own addresses; a
	 * null or empty name returns null.
	 */
	public Address getAddressByName( String anAddressName ) throws SystemException;

    /**
     * In CustomerImpl this looks up by primary key and returns null unless the address belongs to
     * this customer; a null or empty ID returns null.
     */
    Address getAddressByID( String anAddressID ) throws SystemException;

	/**
	 * In CustomerImpl the address must be non-null, because its UUID is compared with the stored
	 * default address ID.
	 */
	public boolean isDefaultAddress( Address anAddress ) throws SystemException;

	/**
	 * In CustomerImpl the default address comes first, then addresses by addressID ignoring case
	 * with null IDs last, then by UUID.
	 */
	public List<? extends Address> getSortedAddresses();

	/**
	 * CustomerImpl always returns true here.
	 */
	public boolean isRegistered();

	public Address getDefaultAddress() throws SystemException;

	public void setDefaultAddress( Address address ) throws SystemException;

	/**
	 * In CustomerImpl this is true only when this customer is the current session's customer and
	 * that session is logged in.
	 */
	public boolean isAuthenticated();

	public boolean isAnonymous();
	
	/**
	 * Return true if this customer is externally authenticated
	 * (i.e. it has a authenticationProviderId and externalId in the customer object). Note, This
	 * method does not ensure that the customer that is'asked' is the session customer.
	 * 
	 * @return true if externally authenticated
	 */
	public boolean isExternallyAuthenticated();
    
    /**
     * @return  the identifier of the authentication/identity provider.
     */
    public String getAuthenticationProviderId();
	    
    /**
     * Set the identifier of the authentication/identity provider.
     * 
     * @param authenticationProviderId id of Auth provider, e.g. "Facebook"
     */
    public void setAuthenticationProviderId(String authenticationProviderId);
    
    /**
     * @return  the user identifier for a authentication/identity provider.
     */
    public String getExternalId();
	    
    /**
     * Set the user identifier for a authentication/identity provider.
     * 
     * @param externalId External Id. Representation whoes value is relative to the Authentication Provider.
     */
    public void setExternalId(String externalId);
    
    /**
	 * Method getCustomerList.
	 * @return CustomerList
	 */
	public CustomerList getCustomerList();

	/**
	 * This overloads equals rather than overriding Object.equals; CustomerImpl compares UUIDs and
	 * returns false for null.
	 */
	public boolean equals( Customer customer );

	/**
	 * Returns the preferred locale id of the customer.
	 * @return String
	 */
	public String getPreferredLocale();

	/**
	 * Returns the user visible notes of the customer.
	 * @return String
	 */
	public String getNote();

	/**
	 * Sets the preferred locale id of the customer.
	 * @param preferredLocale The preferredLocale to set
	 */
	public void setPreferredLocale( String preferredLocale );

	/**
	 * Sets the user visible notes of the customer.
	 * @param note The note to set
	 */
	public void setNote( String note );

	/**
	 * Return the UUID for this customer.
	 * @return String
	 */
	public String getUUID();

	public Collection<? extends Address> getAddresses();

	/**
	 * property getter for credentials
	 *
	 * @return Credential
	 */
	public Credentials getCredentials();

	/**
	 * In CustomerImpl a storefront session customer is answered from the session's effective
	 * context; any other customer is recalculated.
	 */
	public boolean isInCustomerGroup( CustomerGroup anElement );

	/**
	 * Creates an iterator of all assigned CustomerGroups
	 */
	public Iterator<CustomerGroup> createCustomerGroupIterator();

	/**
	 * Returns all assigned CustomerGroups
	 */
	public Collection<CustomerGroup> getCustomerGroups();

	/**
	 * Returns the domain object for this persistent object.
	 *
	 * @return the domain this object belongs to
	 */
	public Domain getDomain();

	/**
	 * Sets the domain object for this persistent object.
	 *
	 * @param domain The domain to set.
	 */
	public void setDomain( Domain domain );

	/**
	 * Return the profile for this customer.
	 * <p>
     * The method may return <code>null</code> if no profile exists for this customer.
     * </p>
	 * @return  The customer profile, or <code>null</code> if no profile exists.
	 */
	public Profile getProfile();

	/**
	 * Return the activedata for this customer for the given domain
	 * <p>
     * The activedata for this customer are valid for the given domain only. The method may return
     * <code>null</code> if no profile exists for this customer.
     * </p>
	 * @param domain The domain for which to return the correct activedata
	 * @return  The customer activedata, or <code>null</code> if no profile exists.
	 */
	public CustomerActiveData getActiveData( Domain domain );

    public int getOca();

}
