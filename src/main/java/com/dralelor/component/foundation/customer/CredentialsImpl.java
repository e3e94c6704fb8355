/*
 * Exposes the login and password fields of one CustomerImpl as a Credentials view, and keeps no
 * state of its own beyond that customer reference. Most getters and setters forward straight to
 * the matching customer accessor, so both views read and write the same persistent object and a
 * change shows through either one at once. Lock state and the remaining login count go instead
 * through the CustomerMgr, which is looked up by name on each call and handed the wrapped
 * customer. Instances come from CustomerImpl.getCredentials(), which builds a new wrapper on every
 * call.
 */
package com.dralelor.component.foundation.customer;

import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.naming.NamingMgr;

import java.util.Date;

/**
 * Class that implements the Credentials interface by delegating to a CustomerImpl. It does not have a factory as
 * instances of this class should be obtained by the getCredentials() accessor of the customer
 *
 */
public class CredentialsImpl implements Credentials
{
    /**
     * The only state. getCustomer returns this same object and every forwarding method reads or
     * writes it, so a null here fails on the first call.
     */
    private final CustomerImpl delegate;

    public CredentialsImpl( CustomerImpl delegate )
    {
        this.delegate = delegate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getAccountLockedUntil()
    {
        return delegate.getAccountLockedUntil();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getLastFailedLoginDate()
    {
        return delegate.getLastFailedLoginDate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAuthenticationProviderID()
    {
        return delegate.getAuthenticationProviderId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getExternalID()
    {
        return delegate.getExternalId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Customer getCustomer()
    {
        return delegate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getFailedLoginCount()
    {
        return delegate.getFailedLoginCount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRemainingLoginCount()
    {
        // Not a customer field: the count comes from CustomerMgr for the wrapped customer, and
        // this class has no setter for it.
        return getCustomerMgr().getRemainingLoginCount( delegate );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isLocked()
    {
        // Locked status is asked of CustomerMgr rather than read from a customer field;
        // setAccountLockedUntil and setFailedLoginCount only write the raw values.
        return getCustomerMgr().isLockedCustomer( delegate );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLocked( boolean locked )
    {
        // True goes to CustomerMgr.lockCustomer and false to unlockCustomer, so this class never
        // writes accountLockedUntil or failedLoginCount itself when locking.
        if( locked )
        {
            getCustomerMgr().lockCustomer( delegate );
        }
        else
        {
            getCustomerMgr().unlockCustomer( delegate );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLogin()
    {
        return delegate.getLogin();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPassword()
    {
        // The password getter is the only getter here that passes its value through
        // LegacyUtils.safeGet; every other getter returns the customer's value as it is.
        return LegacyUtils.safeGet( delegate.getPassword() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPasswordAnswer()
    {
        return delegate.getPasswordAnswer();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPasswordHistory()
    {
        return delegate.getPasswordHistory();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getPasswordModificationDate()
    {
        return delegate.getPasswordModificationDate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPasswordQuestion()
    {
        return delegate.getPasswordQuestion();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDisabled()
    {
        return delegate.isDisabled();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPasswordChangeRequired()
    {
        return delegate.isPasswordChangeRequired();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAccountLockedUntil( Date aValue )
    {
        delegate.setAccountLockedUntil( aValue );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLastFailedLoginDate( Date aValue )
    {
        delegate.setLastFailedLoginDate( aValue );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAuthenticationProviderID( String aValue )
    {
        delegate.setAuthenticationProviderId( aValue );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setExternalID( String aValue )
    {
        delegate.setExternalId( aValue );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDisabled( boolean aFlag )
    {
        delegate.setDisabled( aFlag );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFailedLoginCount( int aValue )
    {
        // The int is boxed into the Integer parameter of CustomerImpl.setFailedLoginCount, so this
        // path never stores null; reads come back through the accessor's safeGet.
        delegate.setFailedLoginCount( aValue );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLogin( String aValue )
    {
        delegate.setLogin( aValue );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPassword( String aValue )
    {
        // Writes the given string unchanged into the customer's password attribute; nothing on
        // this path touches passwordHistory or passwordModificationDate.
        delegate.setPassword( aValue );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPasswordAnswer( String aValue )
    {
        delegate.setPasswordAnswer( aValue );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPasswordChangeRequired( boolean aFlag )
    {
        delegate.setPasswordChangeRequired( aFlag );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPasswordHistory( String aValue )
    {
        delegate.setPasswordHistory( aValue );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPasswordModificationDate( Date aValue )
    {
        delegate.setPasswordModificationDate( aValue );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPasswordQuestion( String aValue )
    {
        delegate.setPasswordQuestion( aValue );
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public String getPasswordResetKey()
	{
		return delegate.getPasswordResetKey();
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public Date getPasswordResetKeyExpireDate()
	{
		return delegate.getPasswordResetKeyExpireDate();
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void setPasswordResetKey( String aValue )
	{
		delegate.setPasswordResetKey( aValue );		
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void setPasswordResetKeyExpireDate( Date aValue )
	{
		delegate.setPasswordResetKeyExpireDate( aValue );
	}

    /**
     * Locks the underlying customer object.
     */
    public void lock()
    {
        // Calls the lock() that the customer inherits from its persistent base type. This is a
        // separate path from setLocked(true), which goes through CustomerMgr.
        delegate.lock();
    }

    /**
     * Looks up the manager by the name "CustomerMgr" and casts it on every call; nothing is
     * cached, so each call uses whatever manager is registered at that moment.
     */
    private static CustomerMgr getCustomerMgr()
    {
        return (CustomerMgr)NamingMgr.getInstance().lookupManager( "CustomerMgr" );
    }

}
