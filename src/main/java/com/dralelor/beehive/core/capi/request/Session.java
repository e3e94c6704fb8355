package com.dralelor.beehive.core.capi.request;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.currency.Currency;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.internal.geolocation.GeoLocation;
import com.dralelor.beehive.core.web.sourcecode.SourceCodeKeys;
import com.dralelor.component.foundation.abtest.ABTestGroupSet;
import com.dralelor.component.foundation.customer.Customer;

import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

/**
 * Session for the customer/storefrontcustomer . Contains information about the current session of a customer associated
 * with a domain.
 */
public interface Session {
    /**
     * Authentication state: not logged in.
     */
    public final static int NOT_LOGGED_IN = 0;
    /**
     * Authentication state: logged in.
     */
    public final static int LOGGED_IN = 1;
    /**
     * Storefront session is valid for the lifetime of a HTTP request and exists only in memory.
     */
    public final static int VOLATILE = 0;
    /**
     * Storefront session for an analytics voucher with minimal DB information. Can be stored in a voucher.
     */
    public final static int TRANSIENT = 1;
    /**
     * Storefront session for Storefront usage with full session state in DB. It is identified by a customer session ID
     * and can only be stored as a non volatile object.
     */
    public final static int PERSISTENT = 2;

    /**
     * Constant for Storefront Session dictionary entry "_sessionCurrencyKey".
     */
    public final static String STOREFRONT_SESSION_CURRENCY_KEY = "_sessionCurrencyKey";
    /**
     * constant for a user name which is always set for a storefront session.
     */
    public final static String STOREFRONT_SESSION_USER_NAME = "storefront";
    /**
     * Constant for a user name which is always used by the system when no user is logged in.
     */
    public static final String SYSTEM_SESSION_USER_NAME = "system";

    /**
     * Constant for string suffix which is always appended to the storefront session user name when a job context has
     * set the session user name.
     */
    public final static String STOREFRONT_SESSION_JOB_SUFFIX = " (Job)";

    /**
     * Puts a new object to an action/pipeline dictionary.
     *
     * @param aKey the key for the object
     * @param aValue the Object
     */
    public void putObject(String aKey, Object aValue);

    /**
     * Returns the click stream of the session.
     *
     * @return the click stream
     */
    public ClickStream getClickStream();

    /**
     * Clears the non private session data for privacy reason.
     */
    public void clearPrivacy();

    /**
     * Clears all session data. This method should only be used in special processing cases.
     */
    public void clearAll();

    /**
     * Returns the custom privacy session data.
     *
     * @return the map of custom privacy session data
     */
    public Map<Object, Object> getCustom();

    /**
     * Returns the session data accorded for privacy reasons.
     *
     * @return the map of session data for privacy reasons.
     */
    public Map<Object, Object> getPrivacy();

    /**
     * In contrast to getPrivacy() you should only use this method getting the privacy data of a type commerce
     * site scripts.
     * @return the map of session data for privacy.
     */
    public Map<Object, Object> getCustomPrivacy();

    /**
     * Returns an object from a action/pipeline dictionary.
     *
     * @param aKey the key for the object
     *
     * @return the Object or null
     */
    public Object getObject(String aKey);

    /**
     * Removes an object from a action/pipeline dictionary.
     *
     * @param aKey the key for the object
     */
    public void removeObject(String aKey);

    /**
     * Sets a user instance to the session.
     *
     * @param aUser the user instance
     */
    public void setUser(User aUser);

    /**
     * Returns the user of the current session.
     *
     * @return the user or null
     */
    public User getUser();

    /**
     * Returns the storefront customer associated with the session object or null if there is not customer logged in.
     *
     * @return the storefront customer or null
     */
    public Customer getCustomer();

    /**
     * Returns the default currency for a customer associated with the session object.
     *
     * @return the default currency
     */
    public Currency getCurrency();

    /**
     * Returns the personalization data for a customer associated with the session object.
     *
     * @return the personalization data
     */
    public PersonalizationData getPersonalizationData();

    /**
     * Deletes the PersonalizationData associated with the session.
     */
    public void clearPersonalizationData();

    /**
     * Get the ABTestGroupSet that may have been set for this session.
     *
     * @return ABTestGroupSet for this session
     */
    public ABTestGroupSet getABTestGroupSet();

    /**
     * Sets the ABTestGroupSet for the session.
     *
     * @param anABTestGroupSet an ABTestGroupSet
     */
    public void setABTestGroupSet(ABTestGroupSet anABTestGroupSet);

    /**
     * Sets a storefront customer instance to the session.
     *
     * @param aCustomer the storefront customer instance or null
     */
    public void setCustomer(Customer aCustomer);

    /**
     * Sets a default currency for a customer instance to the session.
     *
     * @param aCurrency the default currency instance or null
     */
    public void setCurrency(Currency aCurrency);

    /**
     * Returns true if a user is logged in.
     *
     * @return true if a user is logged in
     */
    public boolean isUserLoggedIn();

    /**
     * Is the customer authenticated?.
     *
     * @return true if the customer is authenticated
     */
    public boolean isCustomerLoggedIn();

    /**
     * Sets the state, if the user is logged in.
     *
     * @param aState true if is logged in
     */
    public void setUserLoggedIn(boolean aState);

    /**
     * Sets the state, if the customer is authenticated.
     *
     * @param aState true if the customer is authenticated
     */
    public void setCustomerLoggedIn(boolean aState);

    /**
     * Set the session to verified.
     */
    public void setVerified();

    /**
     * Check if the session is verified.
     *
     * @return boolean - true if verified else false.
     */
    public boolean isVerified();

    /**
     * Returns the locale of the session.
     *
     * @return the locale information
     */
    @Deprecated
    public LocaleInformation getLocale();

    /**
     * Sets the locale of the session.
     *
     * @param aLocale the locale information
     */
    @Deprecated
    public void setLocale(LocaleInformation aLocale);

    /**
     * Returns the Storefront session urlLanguageID.
     *
     * @return the urlLanguageID
     */
    @Deprecated
    public String getURLLanguageID();

    /**
     * User states.
     *
     * @return a integer state.
     */
    public int getUserAuthenticationState();

    /**
     * Customer states.
     *
     * @return a integer state.
     */
    public int getCustomerAuthenticationState();

    /**
     * Sets the state of the User.
     *
     * @param aState the state for the user
     */
    public void setUserAuthenticationState(int aState);

    /**
     * Sets the state of the Customer.
     *
     * @param aState the user for the customer
     */
    public void setCustomerAuthenticationState(int aState);

    /**
     * Returns the ID of the session domain.
     *
     * @return the domain ID
     */
    public String getDomainID();

    /**
     * Returns the domain instance of the session or null.
     *
     * @return the domain instance or null
     *
     * @throws SystemException If the domain couldn't be retrieved from the DomainMgr.
     */
    public Domain getDomain() throws SystemException;

    /**
     * Sets the domain name of the session.
     *
     * @param aDomainName domain name
     */
    public void setDomainName(String aDomainName);

    /**
     * Returns the ID of the session.
     *
     * @return the session ID.
     */
    public String getSessionID();

    /**
     * Returns the ID of the visit associated with this session.
     *
     * @return the visit ID.
     */
    public String getVisitID();

    /**
     * Registers a {@link SessionObserver observer} associated with the session.
     *
     * @param aSessionObserver the session observer
     */
    public void registerObserver(SessionObserver aSessionObserver);

    /**
     * Flags the session as being used by a given thread and waits until the session can be used.
     */
    public void acquireSessionLock();

    /**
     * Resets the session to be available again for other functions.
     */
    public void releaseSessionLock();

    /**
     * Returns {@code true}, if the session was terminated by the application. Terminated means invalidated.
     *
     * @return {@code true} if the session is terminated, otherwise {@code false}
     */
    public boolean sessionTerminated();

    /**
     * Sets the interval in milliseconds for a session termination.
     *
     * @param anIntervalInMilliseconds the milliseconds
     */
    public void setMaxInactiveInterval(int anIntervalInMilliseconds);

    /**
     * Returns the interval in milliseconds for a session termination.
     *
     * @return the milliseconds
     */
    public int getMaxInactiveInterval();

    /**
     * Returns the last time the client sent a request.
     *
     * @return the last time of a client request as a milliseconds until midnight, January 1, 1970 GMT
     */
    public long getLastAccessedTime();

    /**
     * Sets the last time the client sent a request.
     *
     * @param aTimestamp the last time of a client request as a milliseconds until midnight, January 1, 1970 GMT
     */
    public void setLastAccessedTime(long aTimestamp);

    /**
     * Creates an iterator that renders the String keys of all dictionary entries.
     *
     * @return the iterator for the dictionary keys
     */
    public Iterator createDictionaryKeyIterator();

    /**
     * Returns the session dictionary. The keys are of type String. The dictionary VALUES of these entries may never be
     * change, because only entry puts are noticed by the session.
     *
     * @return the session dictionary
     */
    public Map<String, Object> getDictionary();

    /**
     * Signalizes that the session data was changed during the session phase. Method is internal only.
     *
     * @param aFlag true| if the data has changed
     *
     */
    public void setDataChanged(boolean aFlag);

    /**
     * Sets the the dictionary change flag (depending on restored or new).
     *
     * @param aFlag indicator for restored or new
     *
     */
    public void setDictChanged(boolean aFlag);

    /**
     * Fetches and returns the synchronization flag of the session.
     *
     * @return true if the session was already synchronized
     */
    public boolean getSynchronizationFlag();

    /**
     * Sets the synchronization flag of the session.
     *
     * @param aFlag the flag (true, session synchronized)
     */
    public void setSynchronizationFlag(boolean aFlag);

    /**
     * Returns true, if restoring is required.
     *
     * @return true, if restoring is required
     */
    public boolean isRestoringRequired();

    /**
     * Returns the current TimeZone of the session.
     *
     * @return the current TimeZone of the session or null
     */
    public TimeZone getSiteTimeZone();

    /**
     * Sets the current TimeZone of the session.
     *
     * @param aTimeZone the current TimeZone of the session
     */
    public void setSiteTimeZone(TimeZone aTimeZone);

    /**
     * Returns the current TimeZone of the instance.
     *
     * @return the current TimeZone of the instance or null
     */
    public TimeZone getInstanceTimeZone();

    /**
     * Sets the current TimeZone of the instance.
     *
     * @param aTimeZone the current TimeZone of the instance
     */
    public void setInstanceTimeZone(TimeZone aTimeZone);

    /**
     * If null, return default timezone for instance.
     *
     * @return The timezone id
     */
    public String getInstanceTimeZoneId();

    /**
     * If null returns default timezone for configured domain.
     *
     * @return The timezone id
     */
    public String getSiteTimeZoneId();

    /**
     * Returns the SourceCodeKeys for the currently attached source code. Warning for internal use only.
     *
     * @return the currently attached SourceCodeKeys or null, if no DW code is currently attached
     */
    public SourceCodeKeys getActiveSourceCode();

    /**
     * Sets the active source code keys.
     *
     * @param aSourceCodeKeys the SourceCodeKeys to be attached for the source code request
     */
    public void setActiveSourceCode(SourceCodeKeys aSourceCodeKeys);

    /**
     * Retrieve the SourceCodeKeys object for a source code request. Warning: internal method only.
     *
     * @return the SourceCodeKeys of the currently handled source code request or null if no source code request is being
     *         currently handled
     */
    public SourceCodeKeys getRequestSourceCode();

    /**
     * Store the SourceCodeKeys of the currently handled source code request. Warning: internal method only.
     *
     * @param aSourceCodeKeys the active source code keys
     */
    public void setRequestSourceCode(SourceCodeKeys aSourceCodeKeys);

    /**
     * Returns the User name associated with the session.
     *
     * @return the user name of the session
     */
    public String getUserName();

    /**
     * Returns, if the session has current requests.
     *
     * @return true, if the request has current requests running, otherwise false
     */
    public boolean hasCurrentRequests();

    /**
     * Returns the referrer String of the session (without parsing it).
     *
     * @return the referrer String or null
     */
    public String getReferrerString();

    /**
     * Returns the referrer host of the session.
     *
     * @return the referrer host or null
     */
    public String getReferrerHost();

    /**
     * Returns the search keywords of the referrer String of the session.
     *
     * @return the search keywords of the referrer String or null
     */
    public String getReferrerKeywords();

    /**
     * Get the order token (aka basket id ).
     *
     * @return the order token.
     */
    public String getCheckoutBasketID();

    /**
     * Set the order token.
     *
     * @param anID the token
     */
    public void setCheckoutBasketID(String anID);

    /**
     * Get the geolocation
     *
     * @return the geolocation.
     */
    public GeoLocation getGeoLocation();

    /**
     * Set the geolocation.
     *
     * @param aGeoLocation the geolocation
     */
    public void setGeoLocation(GeoLocation aGeoLocation);
}
