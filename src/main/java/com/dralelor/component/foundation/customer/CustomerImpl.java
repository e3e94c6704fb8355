/*
 * Maps one customer row to a persistent object whose columns and relations are reached through
 * static ORM accessor fields, each read or written by passing this instance. Plain getters and
 * setters wrap those accessors, and the other methods combine them with managers looked up by name
 * on each call. Addresses are found by primary key, by address name, or returned sorted with the
 * default first; the default address is kept as a stored address UUID that a lookup accessor
 * resolves. Authentication and customer group answers depend on the current request session: the
 * storefront session customer reuses the session's effective context, and all other cases
 * calculate groups anew.
 */
package com.dralelor.component.foundation.customer;

import com.dralelor.beehive.core.capi.activedata.CustomerActiveData;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.EffectiveContext;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.internal.activedata.ActiveDataMgr;
import com.dralelor.beehive.core.internal.request.StorefrontSession;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMLookup;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToManyRelationAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneLookupAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;
import com.dralelor.component.foundation.customer.group.CustomerDataSet;
import com.dralelor.component.foundation.customer.group.CustomerGroup;
import com.dralelor.component.foundation.customer.group.CustomerGroupAssignment;
import com.dralelor.component.foundation.customer.group.CustomerGroupMgr;
import com.dralelor.component.foundation.customer.group.CustomerGroupSet;
import com.dralelor.component.foundation.customer.list.CustomerList;
import com.dralelor.component.foundation.customer.list.CustomerListMgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Binds instances to the CUSTOMER table; new rows are made by CustomerImplFactory, which sets the
 * domain and login before postCreate.
 */
@ORMClass( tableName = "CUSTOMER", factoryClass = CustomerImplFactory.class, measured = true )
public class CustomerImpl extends PersistentObjectPO implements Customer
{

    /**
     * Each static accessor stands for one column and acts on the instance passed to get or set;
     * login is required, and the factory always sets it when creating a row.
     */
    @ORMAttribute( required = true )
    public static AttributeAccessor<String> login;

    /**
     * New rows take the default "0"; isDisabled unboxes the stored Boolean into a primitive.
     */
    @ORMAttribute( defaultValue = "0" )
    public static AttributeAccessor<Boolean> disabledFlag;

    public static AttributeAccessor<String> password;

    @ORMAttribute( defaultValue = "0" )
    public static AttributeAccessor<Boolean> passwordChangeRequiredFlag;

    public static AttributeAccessor<String> passwordQuestion;
    public static AttributeAccessor<String> passwordAnswer;
    public static AttributeAccessor<Date> passwordModificationDate;

    /**
     * The whole history is kept as one string of up to 4000 characters; this class gives it no
     * structure.
     */
    @ORMAttribute( columnType = "VARCHAR(4000)" )
    public static AttributeAccessor<String> passwordHistory;

    /**
     * Up to 256 characters, paired with passwordResetKeyExpireDate; nothing in this class compares
     * the key with its expiry date.
     */
    @ORMAttribute( columnType = "VARCHAR(256)" )
    public static AttributeAccessor<String> passwordResetKey;

    public static AttributeAccessor<Date> passwordResetKeyExpireDate;

    /**
     * Read as a primitive int through getFailedLoginCount or as the raw Integer through
     * getFailedLoginCountObj.
     */
    public static AttributeAccessor<Integer> failedLoginCount;
    public static AttributeAccessor<Date> accountLockedUntil;
    public static AttributeAccessor<Date> lastFailedLoginDate;
    public static AttributeAccessor<String> authenticationProviderId;
    /**
     *  The user identifier for a authentication/identity provider, as provided by that provider.
     */
    public static AttributeAccessor<String> externalId;

    /**
     * Holds the UUID of the default address, because setDefaultAddress stores address.getUUID();
     * the defaultAddressImpl lookup resolves it.
     */
    @ORMAttribute( columnType = "VARCHAR(28)" )
    public static AttributeAccessor<String> defaultAddressID;

    @ORMAttribute( columnType = "VARCHAR(10)" )
    public static AttributeAccessor<String> preferredLocale;

    /**
     * Customer visible notes
     */
    @ORMAttribute( columnType = "VARCHAR(4000)" )
    public static AttributeAccessor<String> note;

    /**
     * Addresses whose customerID column equals this customer's UUID, with "addressBook" as the
     * inverse on AddressImpl; getAddressByID checks the same customerID link.
     */
    @ORMRelation( inverse = "addressBook", foreignKey = @ORMForeignKey( source = "UUID", target = "customerID" ) )
    public static ToManyRelationAccessor<AddressImpl> addresses;

    /**
     * Same UUID-to-customerID key; getCustomerGroups and isInCustomerGroup do not read this
     * relation directly, and get groups from the session context or CustomerGroupMgr.
     */
    @ORMRelation( inverse = "customers", foreignKey = @ORMForeignKey( source = "UUID", target = "customerID" ) )
    public static ToManyRelationAccessor<CustomerGroupAssignment> assignments;

    /**
     * At most one profile; getActiveData returns null when none is set.
     */
    @ORMRelation( inverse = "customer", foreignKey = @ORMForeignKey( source = "UUID", target = "customerID" ) )
    public static ToOneRelationAccessor<ProfileImpl> profile;

    /**
     * Turns the stored defaultAddressID into an AddressImpl; getDefaultAddress returns whatever
     * this lookup yields.
     */
    @ORMLookup( foreignKeyName = "defaultAddressID" )
    public static ToOneLookupAccessor<AddressImpl> defaultAddressImpl;

    @Override
    public CustomerList getCustomerList()
    {
        // The result depends only on this customer's domain, so customers in the same domain pass
        // the same argument to CustomerListMgr.
        return getCustomerListMgr().getCustomerListByCustomerListDomain( getDomain() );
    }

    @Override
    public Address getDefaultAddress()
    {
        return getDefaultAddressImpl();
    }

    @Override
    public void setDefaultAddress( Address address )
    {
        // Null clears the stored ID; otherwise only the address UUID is stored, and the address is
        // not matched against this customer's addresses here.
        if( address == null )
        {
            setDefaultAddressID( null );
        }
        else
        {
            setDefaultAddressID( address.getUUID() );
        }
    }

    @Override
    public Address getAddressByID( String anAddressID )
    {
        // A null or empty ID returns null before any factory lookup.
        if( anAddressID == null || "".equals( anAddressID ) )
        {
            return null;
        }
        // A primary key lookup across all addresses, through the AddressImplFactory registered
        // with NamingMgr.
        AddressImpl address = ((AddressImplFactory)NamingMgr.getInstance().lookupFactory( AddressImpl.class )).getObjectByPrimaryKey( anAddressID );
        //does address exist and belong to this customer
        if( address != null && getUUID().equals( LegacyUtils.safeGet( address.getCustomerID() ) ) )
        {
            // Reached only when the address exists and its customerID equals this UUID; the ID of
            // an address owned by another customer yields null.
            return address;
        }
        return null;
    }

    @Override
    public Address getAddressByName( String anAddressName )
    {
        // A null or empty name returns null without scanning.
        if( anAddressName == null || "".equals( anAddressName ) )
        {
            return null;
        }
        AddressImpl currentAddress;
        // A linear scan in which the first address whose addressID equals the name exactly, with
        // case counting, wins; no match gives null.
        for( Iterator<AddressImpl> iter = getAddresses().iterator(); iter.hasNext(); )
        {
            currentAddress = iter.next();
            if( anAddressName.equals( LegacyUtils.safeGet( currentAddress.getAddressID() ) ) )
            {
                return currentAddress;
            }
        }
        return null;
    }

    @Override
    public boolean isDefaultAddress( Address anAddress )
    {
        // Compares the stored default ID with the address UUID; anAddress must not be null, since
        // getUUID is called on it.
        return LegacyUtils.safeGet( getDefaultAddressID() ).equals( anAddress.getUUID() );
    }

    @Override
    public List<AddressImpl> getSortedAddresses()
    {
        // Sorts a copy, so the relation collection from getAddresses keeps its order and changes
        // to the returned list do not reach the relation.
        List<AddressImpl> addresses = new ArrayList<AddressImpl>( getAddresses() );
        Collections.sort( addresses, new Comparator<AddressImpl>()
        {
            public int compare( AddressImpl first, AddressImpl second )
            {
                // The order puts default addresses first, then sorts by addressID ignoring case
                // with null IDs last, with the UUID breaking ties. For example, IDs "work", "Home"
                // and null plus a default "x" sort as "x", "Home", "work", null.
                if( first.isDefaultAddress() ) { return -1; }
                if( second.isDefaultAddress() ) { return 1; }

                if( first.getAddressID() == null ) { return (second.getAddressID() != null) ? 1 : 0; }
                if( second.getAddressID() == null ) { return -1; }

                int comp = first.getAddressID().compareToIgnoreCase( second.getAddressID() );
                if( comp != 0 )
                {
                    return comp;
                }

                // Reached when two addressIDs match ignoring case, such as "home" and "HOME"; UUID
                // order then decides, so the result does not depend on input order.
                return first.getUUID().compareTo( second.getUUID() );
            }
        } );

        return addresses;
    }

    public boolean isInAddresses( Address anElement )
    {
        return getAddresses().contains( anElement );
    }

    @Override
    public boolean isRegistered()
    {
        // Constant answers, not stored values: every CustomerImpl reports itself registered and
        // not anonymous.
        return true;
    }

    @Override
    public boolean isAnonymous()
    {
        return false;
    }

    @Override
    public boolean isAuthenticated()
    {
        // True only when the session customer has this UUID and the session marks that customer
        // logged in.
        Session session = getSessionMgr().getCurrentSession();
        // authenticated only if this is the logged-in session customer
        if( session.getCustomer() != null && getUUID().equals( session.getCustomer().getUUID() ) && session.isCustomerLoggedIn() )
        {
            return true;
        }
        return false;
    }
    
	@Override
	public boolean isExternallyAuthenticated() {
		// Unlike isAuthenticated, a null session gives false and the logged-in flag is not
		// checked; a matching UUID plus non-null externalId and authenticationProviderId are
		// enough.
		Session session = getSessionMgr().getCurrentSession();
		// Requires the session customer to be this one, plus both external fields set on this
		// object.
		if (null != session) {
			// check the customer first (though we might be shortcuting)
			Customer customer = session.getCustomer();
			if (customer != null 
					&& getUUID().equals(customer.getUUID())
					&& null != this.getExternalId()
					&& null != this.getAuthenticationProviderId()
				){
				return true;
			}
		}
		// not externally authenticated if any of those fail...
		return false;
	}

    @Override
    public Iterator<CustomerGroup> createCustomerGroupIterator()
    {
        return getCustomerGroups().iterator();
    }

    @Override
    public Collection<CustomerGroup> getCustomerGroups()
    {
        /**
         * If a request is a storefront request AND the customer is the same as
         * the session customer, the customer group assignment(s) have been
         * calculated already once through the customer group resolver chain and
         * are stored in the session. We'll return the customer group assignment
         * from that session to prevent another calculation, which might have a
         * different result.
         *
         */
        Session session = Request.getCurrent().getSession();
        // Business manager sessions and sessions of other customers fall through to the fresh
        // calculation below.
        if( session instanceof StorefrontSession )
        {
            if( !((StorefrontSession)session).isBusinessManagerSession() && session.getCustomer() != null && session.getCustomer().equals( this ) )
            {
                EffectiveContext context = getSessionMgr().getCurrentEffectiveContext();
                return context.getCustomerGroups();
            }
        }

        // The fallback recalculates against the site data domain on every call; nothing is cached
        // here.
        Domain domain = DomainProvider.getInstance().getSiteDataDomain();
        CustomerDataSet customerData = new CustomerDataSet( this );
        CustomerGroupSet cgs = getCustomerGroupMgr().calculateCustomerGroupSet( customerData, domain );

        return cgs.getCustomerGroups();
    }

    @Override
    public boolean isInCustomerGroup( CustomerGroup anElement )
    {
        /**
         * If a request is a storefront request AND the customer is the same as
         * the session customer, the customer group assignment(s) have been
         * calculated already once through the customer group resolver chain and
         * are stored in the session. We'll return the customer group assignment
         * from that session to prevent another calculation, which might have a
         * different result.
         *
         */
        Session session = Request.getCurrent().getSession();
        // Uses the same session test as getCustomerGroups; keep the two in step so that membership
        // checks agree with the returned group list.
        if( session instanceof StorefrontSession )
        {
            if( !((StorefrontSession)session).isBusinessManagerSession() && session.getCustomer() != null && session.getCustomer().equals( this ) )
            {
                EffectiveContext context = getSessionMgr().getCurrentEffectiveContext();
                return context.isInCustomerGroup( anElement );
            }
        }
        Domain domain = DomainProvider.getInstance().getSiteDataDomain();
        CustomerDataSet customerData = new CustomerDataSet( this );
        CustomerGroupSet cgs = getCustomerGroupMgr().calculateCustomerGroupSet( customerData, domain );

        // Tests membership in a freshly calculated set, at the same cost as a getCustomerGroups
        // call.
        return cgs.containsGroup( anElement );
    }

    @Override
    public Credentials getCredentials()
    {
        // Builds a new wrapper on each call; wrappers hold only this reference, so two of them are
        // different objects over the same fields.
        return new CredentialsImpl( this );
    }

    @Override
    public boolean equals( Customer customer )
    {
        // Matches by UUID and gives false for null. This overload takes a Customer and is not
        // equals(Object), which Java collections call.
        return (customer == null) ? false : this.getUUID().equals( customer.getUUID() );
    }

    @Override
    public CustomerActiveData getActiveData( Domain siteDataDomain )
    {
        // With no profile the result is null and no manager is looked up; otherwise the key is the
        // profile's customer number plus the given domain, not this UUID.
        final Profile profile = getProfile();
        if( profile == null )
        {
            return null;
        }
        final ActiveDataMgr mgr = (ActiveDataMgr)NamingMgr.getInstance().lookupManager( "ActiveDataMgr" );
        return mgr.findCustomerActiveData( profile.getCustomerNo(), siteDataDomain );
    }

    /**
     * Each manager getter looks up by name and casts on every call.
     */
    private CustomerGroupMgr getCustomerGroupMgr()
    {
        return (CustomerGroupMgr)NamingMgr.getInstance().lookupManager( "CustomerGroupMgr" );
    }

    private CustomerListMgr getCustomerListMgr()
    {
        return (CustomerListMgr)NamingMgr.getInstance().lookupManager( "CustomerListMgr" );
    }

    private SessionMgr getSessionMgr()
    {
        return (SessionMgr)NamingMgr.getInstance().lookupManager( "SessionMgr" );
    }

    @Override
    public void onChange()
    {
        // The superclass runs first, then CustomerReferenceHelper.trackChanges gets this customer,
        // so every change notification reaches both.
        super.onChange();
        CustomerReferenceHelper.trackChanges( this );
    }

    public String getLogin()
    {
        return login.get( this );
    }

    public void setLogin( String aValue )
    {
        login.set( this, aValue );
    }

    public boolean isDisabled()
    {
        return disabledFlag.get( this );
    }

    public void setDisabled( boolean aFlag )
    {
        disabledFlag.set( this, aFlag );
    }

    public String getPassword()
    {
        return password.get( this );
    }

    public void setPassword( String aValue )
    {
        password.set( this, aValue );
    }

    public boolean isPasswordChangeRequired()
    {
        return passwordChangeRequiredFlag.get( this );
    }

    public void setPasswordChangeRequired( boolean aFlag )
    {
        passwordChangeRequiredFlag.set( this, aFlag );
    }

    public String getPasswordQuestion()
    {
        return passwordQuestion.get( this );
    }

    public void setPasswordQuestion( String aValue )
    {
        passwordQuestion.set( this, aValue );
    }

    public String getPasswordAnswer()
    {
        return passwordAnswer.get( this );
    }

    public void setPasswordAnswer( String aValue )
    {
        passwordAnswer.set( this, aValue );
    }

    public Date getPasswordModificationDate()
    {
        return passwordModificationDate.get( this );
    }

    public void setPasswordModificationDate( Date aValue )
    {
        passwordModificationDate.set( this, aValue );
    }

    public String getPasswordHistory()
    {
        return passwordHistory.get( this );
    }

    public void setPasswordHistory( String aValue )
    {
        passwordHistory.set( this, aValue );
    }

    public int getFailedLoginCount()
    {
        // Returns a primitive int through the accessor's safeGet, while getFailedLoginCountObj
        // returns the accessor's plain get result as an Integer.
        return failedLoginCount.safeGet( this );
    }

    /**
     * Takes an Integer, so CredentialsImpl's int setter is boxed on the way in.
     */
    public void setFailedLoginCount( Integer aValue )
    {
        failedLoginCount.set( this, aValue );
    }

    public Integer getFailedLoginCountObj()
    {
        return failedLoginCount.get( this );
    }

    public Date getAccountLockedUntil()
    {
        return accountLockedUntil.get( this );
    }

    public void setAccountLockedUntil( Date aValue )
    {
        accountLockedUntil.set( this, aValue );
    }

    public String getPasswordResetKey()
    {
        return passwordResetKey.get( this );
    }

    public Date getLastFailedLoginDate()
    {
        return lastFailedLoginDate.get( this );
    }

    public void setLastFailedLoginDate( Date aValue )
    {
        lastFailedLoginDate.set( this, aValue );
    }

	@Override
	public String getAuthenticationProviderId() {
		return authenticationProviderId.get(this);
	}

	@Override
	public void setAuthenticationProviderId(String aValue) {
		authenticationProviderId.set(this, aValue);
	}

	@Override
	public String getExternalId() {
		return externalId.get(this);
	}

	@Override
	public void setExternalId(String aValue) {
		externalId.set(this, aValue);
	}

    public void setPasswordResetKey( String aValue )
    {
        passwordResetKey.set( this, aValue );
    }

    public Date getPasswordResetKeyExpireDate()
    {
        return passwordResetKeyExpireDate.get( this );
    }

    public void setPasswordResetKeyExpireDate( Date aValue )
    {
        passwordResetKeyExpireDate.set( this, aValue );
    }

    public String getDefaultAddressID()
    {
        return defaultAddressID.get( this );
    }

    public void setDefaultAddressID( String aValue )
    {
        defaultAddressID.set( this, aValue );
    }

    @Override
    public String getPreferredLocale()
    {
        return preferredLocale.get( this );
    }

    @Override
    public void setPreferredLocale( String aValue )
    {
        preferredLocale.set( this, aValue );
    }

    @Override
    public String getNote()
    {
        return note.get( this );
    }

    @Override
    public void setNote( String aValue )
    {
        note.set( this, aValue );
    }

    @Override
    public Collection<AddressImpl> getAddresses()
    {
        // Returns the relation collection itself; getSortedAddresses copies it before sorting.
        return addresses.get( this );
    }

    public Collection<CustomerGroupAssignment> getAssignments()
    {
        return assignments.get( this );
    }

    @Override
    public ProfileImpl getProfile()
    {
        // The return type narrows Profile to ProfileImpl, which Java allows for an overriding
        // method.
        return profile.get( this );
    }

    public void setProfile( ProfileImpl instance )
    {
        profile.set( this, instance );
    }

    /**
     * Resolved through the defaultAddressImpl lookup of defaultAddressID, and used by
     * getDefaultAddress.
     */
    public AddressImpl getDefaultAddressImpl()
    {
        return defaultAddressImpl.get( this );
    }

    public void setDefaultAddressImpl( AddressImpl val )
    {
        defaultAddressImpl.set( this, val );
    }
}
