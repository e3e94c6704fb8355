package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.capi.common.NullArgumentException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.currency.Currency;
import com.dralelor.beehive.core.capi.currency.CurrencyMgr;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.request.ClickStream;
import com.dralelor.beehive.core.capi.request.PersonalizationData;
import com.dralelor.beehive.core.capi.request.Referrer;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionObserver;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.forms.FormsImpl;
import com.dralelor.beehive.core.internal.geolocation.GeoLocation;
import com.dralelor.beehive.core.internal.log.APIViolationLogger;
import com.dralelor.beehive.core.internal.pipeline.PipelineDictionaryStore;
import com.dralelor.beehive.core.internal.storage.SessionStorage;
import com.dralelor.beehive.core.internal.user.LoginStatusCarrier;
import com.dralelor.beehive.core.web.sourcecode.SourceCodeKeys;
import com.dralelor.beehive.foundation.util.Iterators;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.ORMObjectReference;
import com.dralelor.component.foundation.abtest.ABTestGroupSet;
import com.dralelor.component.foundation.customer.Customer;
import com.dralelor.component.foundation.customer.CustomerMgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SessionImpl class is grouping all function that are implemented in all the
 * Session subclasses. Each Session subclass handles different session types in
 * dependency on the request (See RequestImpl class for more information).
 */
public abstract class SessionImpl implements Session {

    private static final TimeZone  TZ_GMT = TimeZone.getTimeZone("GMT");

    private static final String CUSTOM_ATTRIBUTE_PREFIX = "T_";

    private static PreferenceMgr   preferenceMgr;
    private static DomainMgr       domainMgr;
    private static CustomerMgr     customerMgr;
    private static CurrencyMgr     currencyMgr;

    static {
        preferenceMgr = (PreferenceMgr) (NamingMgr.getInstance().lookupManager("PreferenceMgr"));
        domainMgr = (DomainMgr) (NamingMgr.getInstance().lookupManager("DomainMgr"));
        customerMgr = (CustomerMgr) (NamingMgr.getInstance().lookupManager("CustomerMgr"));
        currencyMgr = (CurrencyMgr) (NamingMgr.getInstance().lookupManager("CurrencyMgr"));
    }

    private final String                        sessionID;
    private String                              domainID;
    private String                              userID;                                                                   // cached user name
    // session entity is shared
    // and accessed concurrently by several threads
    public Map<String, Object>                  dictionary                     = null;
    public Map<Object, Object>                  custom;
    public Map<Object, Object>                  customPrivacy;
    public Map<Object, Object>                  privacy;

    private volatile boolean                    dictChanged                    = false;

    private volatile boolean                    dataChanged                    = false;
    private volatile User                       currentUser;
    private final ORMObjectReference<Customer>  customer                       = new ORMObjectReference<Customer>();

    private Currency                            currency;

    /**
     * The numeric value of the authentication state will trigger various actions and thus needs to be set
     * only along with these operations.
     */
    private volatile int                        userAuthenticationState        = 0;
    private volatile int                        customerAuthenticationState    = 0;

    private final List<SessionObserver>         observers                      = Collections.synchronizedList(new ArrayList<SessionObserver>(3));

    private volatile CachedValue<PersonalizationData> personalizationData;

    private ABTestGroupSet                      abTestGroupSet                 = new ABTestGroupSet();

    private volatile PipelineDictionaryStore    pipelineDictionaryStore        = new PipelineDictionaryStore();

    private volatile long                       dbExpires;
    private long                                dbRemovalTime;

    private final long                          creationTime;

    private volatile long                       lastAccess;

    /**
     * The default inactivity timeout is 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
     */
    private int                                 timeOut                        = 30 * 60 * 1000;                          // millis

    /* hold number of current requests */
    private final AtomicInteger                 currentRequestCount            = new AtomicInteger(0);

    /*
     * Checks whether the session has been synchronized with other servers in
     * the case that server pools are configured
     */
    private boolean                             synchronizationFlag;

    private static final transient LoginStatusCarrier loginStatusCarrier = LoginStatusCarrier.getInstance();

    /*
     * Time zones
     */
    private TimeZone                            siteTimeZone;

    private TimeZone                            instanceTimeZone;

    /**
     * Click stream.
     */
    private final ClickStream                   clickStream                    = new ClickStream();

    /*
     * Source code
     */
    private SourceCodeKeys                      activeSourceCode;
    private SourceCodeKeys                      requestSourceCode;
    /**
     * Store the information about the session type (bm or storefront).
     * The access to the value has to be restricted for the implementation classes.
     */
    protected boolean                           isBusinessManagerSession       = false;
    
    /**
     * Marks a session as terminated. This results in a sessionTerminated event
     * being sent. 
     */
    private final AtomicBoolean terminated = new AtomicBoolean(false);

    /* referrer */
    private Referrer                            referrer;

    private String                              checkoutBasketID;
    
    private boolean verified;

    private GeoLocation geoLocation;

    /**
     * Constructor.
     * 
     * @param aSessionID the session ID
     * @param aDomainID the domain ID
     * @param user the associated user
     */
    protected SessionImpl(String aSessionID, String aDomainID, User user) {
        sessionID = aSessionID;
        domainID = aDomainID;
        // The dictionary is wrapped in a synchronized map because the session is shared by
        // concurrent request threads. Compound steps such as iterating over its keys still need
        // external locking.
        dictionary = Collections.synchronizedMap(new HashMap<String, Object>());
        this.creationTime = System.currentTimeMillis();
        this.lastAccess = creationTime;
        // A new session starts dirty so that its first store writes both the session data and the
        // dictionary.
        setDataChanged(true);
        setDictChanged(true);

        this.synchronizationFlag = false;

        // A null user skips setUser, so the login status carrier is not notified for sessions
        // created without a user.
        if (user != null)
            this.setUser(user);

        // Both time zones default to GMT until the site configures its own. The time zone ID
        // getters rely on them being non-null.
        setInstanceTimeZone(TZ_GMT);
        setSiteTimeZone(TZ_GMT);

        // Personalization data is held in a cache whose lifetime comes from the session manager.
        // It therefore expires and is rebuilt on demand.
        this.personalizationData = new CachedValue<>(SessionMgrImpl.getInstance().cacheTimeMillis);
    }

    protected SessionImpl(String aSessionID, String aDomainID) {
        this(aSessionID, aDomainID, null);
    }

    /**
     * @see Session#getSessionID()
     */
    @Override
    public String getSessionID() {
        return sessionID;
    }

    /**
     * @see Session#getVisitID()
     */
    @Override
    public String getVisitID() {
        // The visit ID is the same value as the session ID.
        return sessionID;
    }

    /**
     * Returns the unique ID of this session.
     */
    public abstract String getUniqueSessionID();

    /**
     * Add an object to the session dictionary under the given identifier.
     * 
     * @param anIdentifier
     *            The identifier of the object
     * @param anObject
     *            The object to be put into the session dictionary
     */
    @Override
    public void putObject(String anIdentifier, Object anObject) {
        // Null identifiers and null values are silently ignored; removeObject must be used to
        // delete an entry.
        if (anIdentifier != null && anObject != null) {

            // ORM objects stored in the session dictionary are reported when the API violation
            // logger is enabled. The request URI is included when a current request and servlet
            // request exist, and is empty otherwise.
            if (anObject instanceof ORMObject && APIViolationLogger.isEnabled()) {
                Request r = Request.getCurrent();

                String uri = null != r && null != r.getServletRequest() ? r.getServletRequest().getRequestURI() : "";

                APIViolationLogger.logORMObjectSharingSessionDictionary(anIdentifier, uri);
            }

            if (anIdentifier.startsWith(CUSTOM_ATTRIBUTE_PREFIX)) {
                // A "T_" prefix routes the key, with the prefix stripped, into the custom map.
                // That map's own put marks the dictionary changed when the value differs, so
                // returning early here on an equal value skips only the redundant second mark.
                if (anObject.equals(getCustom().put(anIdentifier.substring(CUSTOM_ATTRIBUTE_PREFIX.length()), anObject))) {
                    return;
                }
            } else {
                // Map.put returns the previous value. When it equals the new object, nothing
                // changed and the dirty flag stays as it was.
                if (anObject.equals(dictionary.put(anIdentifier, anObject))) {
                    return;
                }
            }
            setDictChanged(true);
        }
    }

    /**
     * Returns an object from the session dictionary whose identifier matches
     * the given identifier, or null if the session dictionary doesn't contain
     * an object for this identifier.
     * 
     * @param anIdentifier
     *            The identifier of the desired object
     * @return The object that has been found for the given identifier
     */
    @Override
    public Object getObject(String anIdentifier) {
        // Unlike putObject, reading or removing with a null identifier throws.
        if (anIdentifier == null) {
            throw new NullPointerException("object identifier cannot be null");
        }
        Object object = null;

        if (anIdentifier.startsWith(CUSTOM_ATTRIBUTE_PREFIX)) {
            object = getCustom().get(anIdentifier.substring(CUSTOM_ATTRIBUTE_PREFIX.length()));
        } else {
            if (dictionary != null) {
                object = dictionary.get(anIdentifier);
            }
        }

        // ORM objects read back are re-attached through ORMObjectReference, because a stored
        // instance may belong to an earlier transaction.
        if (object instanceof ORMObject) {
            object = ORMObjectReference.attach(object);
        }

        return object;
    }

    /**
     * Clicks stream
     * 
     * @return
     */
    @Override
    public ClickStream getClickStream() {
        return clickStream;
    }

    /**
     * @see com.dralelor.beehive.core.capi.request.Session#getCustom()
     */
    @Override
    public Map<Object, Object> getCustom() {
        // The attribute maps are created lazily on first access. Without a lock, two concurrent
        // first calls may each create a map, and one of them replaces the other.
        if (custom == null) {
            custom = Collections.synchronizedMap(new EmbeddedSessionAttributes());
        }
        return custom;
    }

    /**
     * Map that contains private session attributes associated with values. The
     * key can be any object. No mapping for null key permitted.
     * 
     * @return A Map object that contains all the private values are associated
     *         with the corresponding keys.
     */
    @Override
    public Map<Object, Object> getPrivacy() {
        if (privacy == null) {
            privacy = Collections.synchronizedMap(new EmbeddedSessionAttributes());
        }
        return privacy;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<Object, Object> getCustomPrivacy() {
        if (customPrivacy == null) {
            customPrivacy = Collections.synchronizedMap(new EmbeddedSessionAttributes());
        }
        return customPrivacy;
    }

    /**
     * Clears the session's private values .
     */
    @Override
    public void clearPrivacy() {
        // Only maps that have already been created are cleared, so clearing never allocates them.
        if (privacy != null)
            privacy.clear();
        if (customPrivacy != null)
            customPrivacy.clear();
    }

    @Override
    public synchronized void clearAll() {
        // Clearing everything includes the pipeline dictionaries, the click stream and both source
        // codes, not just the attribute maps.
        dictionary.clear();
        clearPrivacy();

        if (custom != null)
            custom.clear();
        pipelineDictionaryStore.clearAllPipelineDictionaries();
        clickStream.clear();
        activeSourceCode = null;
        requestSourceCode = null;

        setDictChanged(true);
    }

    @Override
    public void removeObject(String anIdentifier) {
        if (anIdentifier == null) {
            throw new NullPointerException("Attribute name cannot be null");
        }

        if (anIdentifier.startsWith(CUSTOM_ATTRIBUTE_PREFIX)) {
            if (getCustom().remove(anIdentifier.substring(CUSTOM_ATTRIBUTE_PREFIX.length())) != null) {
                setDictChanged(true);
            }
        } else {
            // The dictionary is marked changed only when an entry was actually removed.
            if (dictionary.remove(anIdentifier) != null) {
                setDictChanged(true);
            }
        }
    }

    @Override
    public Iterator createDictionaryKeyIterator() {
        return Iterators.createIterator(dictionary.keySet());
    }

    @Override
    public Map<String, Object> getDictionary() {
        return dictionary;
    }

    /**
     * Sets the user of the current session. Usually this function is used by
     * systems that provides a customized authentication mechanism and don't
     * want to use the <code>login</code> methods of the web runtime.
     * @param aNewUser The new user which has to be assigned to the session.
     */
    @Override
    public synchronized void setUser(User aNewUser) {
        // The condition is true when the user is set or cleared, when both values are null, or
        // when the two users' IDs differ. It is false only when both are non-null with equal IDs,
        // so re-setting the same user keeps its login state.
        if ((aNewUser == null && currentUser != null) || (aNewUser != null && currentUser == null)
                || (aNewUser == null && currentUser == null) || (aNewUser != null && currentUser != null)
                && (!aNewUser.getID().equals(currentUser.getID()))) {
            // The notification receives the new user first and the previous user second. It runs
            // before the field is replaced, so currentUser still holds the old value here.
            loginStatusCarrier.notifyUserChanged(aNewUser, currentUser); // notify
                                                                         // the
                                                                         // LoginStatusCarrier
                                                                         // that
                                                                         // a
                                                                         // user
                                                                         // changed
            currentUser = aNewUser;

            // used during Session.getUserName() to get cached user name
            setUserAuthenticationState(0);
            userID = null;

        }
    }

    /**
     * Returns the user that has been assigned to this session or null.
     * 
     * @return The user that has been assigned to this session or null.
     */
    @Override
    public User getUser() {
        return currentUser;
    }

    /**
     * Sets the {@link Customer} associated with this session.
     * 
     * @param aNewCustomer
     *            The new customer to associate with the session.
     */
    @Override
    public synchronized void setCustomer(Customer aNewCustomer) {
        // Like setUser, this matches every case except the same customer by UUID. Re-assigning an
        // equal customer therefore keeps the customer login state.
        if (aNewCustomer == null && customer.get() != null || aNewCustomer != null && customer.get() == null
                || aNewCustomer == null && customer.get() == null
                || aNewCustomer != null && customer.get() != null && !aNewCustomer.getUUID().equals(customer.get().getUUID())) {
            customer.set(aNewCustomer);
            setCustomerAuthenticationState(0);
        }
    }

    /**
     * Sets the {@link Currency} for the session.
     * 
     * @param aNewCurrency
     *            The new currency to configure in the session.
     */
    @Override
    public void setCurrency(Currency aNewCurrency) {
        // When multi-currency is disabled the call is ignored entirely, including a null argument.
        if (ServerEnvironment.isMultiCurrencyEnabled()) {
            NullArgumentException.assertArgs("setCurrency(Currency)", aNewCurrency);
            Currency current = getCurrency();
            // Setting the currency already in effect is a no-op and does not mark the dictionary
            // changed.
            if (!aNewCurrency.equals(current)) {
                if (!getCurrencyMgr().isCurrencyAllowed(getDomain(), aNewCurrency)) {
                    Collection<Currency> allowedCurrencies = getCurrencyMgr().getAllowedSiteCurrencies(getDomain());
                    throw new IllegalArgumentException("Illegal attempt to set session currency to currency '"
                            + aNewCurrency.getMnemonic() + "' which is not allowed by current site:"
                            + getDomain().getDisplayName() + " Allowed currencies for the site are: "
                            + allowedCurrencies.toString());
                }

                currency = aNewCurrency;
                setDictChanged(true);
            }
        }
    }

    /**
     * Returns the {@link Customer} associated with this session.
     * 
     * @return The customer has been associated to this session
     */
    Customer getCustomerNoCreate() {
        return customer.get();
    }

    /**
     * Returns the {@link Customer} associated with this session.
     * 
     * @return The customer has been associated to this session
     */
    @Override
    public synchronized Customer getCustomer() {
        // A customer that has been removed from the store is swapped for a new anonymous customer,
        // and the customer login state is reset to 0. Callers therefore always get either null or
        // a customer that has not been removed.
        if (customer.get() != null && customer.get() instanceof ORMObject) {
            ORMObject obj = (ORMObject) customer.get();
            if (obj.isRemoved()) {
                customer.set(getCustomerMgr().createAnonymousCustomer());
                setCustomerAuthenticationState(0);
            }
        }
        
        return customer.get();
    }

    /**
     * Returns the {@link Currency} that has been set for the session.
     * 
     * 
     * @return The currency associated with this session.
     */
    @Override
    public Currency getCurrency() {
        // A currency that is no longer allowed for the domain, or one never set, is replaced by
        // the site currency on read. This getter can therefore write to the field.
        if (!getCurrencyMgr().isCurrencyAllowed(getDomain(), currency)) {
            currency = getCurrencyMgr().getSiteCurrency(getDomain());
        }
        return currency;
    }

    /**
     * @see HttpSession#getPersonalizationData()
     */
    @Override
    public PersonalizationData getPersonalizationData() {
        // An expired or missing value is replaced by a fresh, empty PersonalizationData. Two
        // threads racing here may each create one, and the last one set is kept.
        PersonalizationData pd = personalizationData.getValue();
        if (pd == null) {
            pd = new PersonalizationData();
            personalizationData.setValue(pd);
        }
        return pd;
    }

    /**
     * @see HttpSession#clearPersonalizationData()
     */
    @Override
    public void clearPersonalizationData() {
        personalizationData.clear();
    }

    /**
     * @see com.dralelor.beehive.core.capi.request.Session#getABTestGroupSet()
     */
    @Override
    public ABTestGroupSet getABTestGroupSet() {
        return abTestGroupSet;
    }

    /**
     * Set the to be used ABTestGroupSet.
     * 
     * @param abTestGroupSet
     */
    @Override
    public void setABTestGroupSet(ABTestGroupSet abTestGroupSet) {
        this.abTestGroupSet = abTestGroupSet;
    }

    /**
     * Checks whether a user is logged in.
     * 
     * @return True if a user is logged in otherwise false.
     */
    @Override
    public boolean isUserLoggedIn() {
        // Only state 1 counts as logged in.
        return userAuthenticationState == 1;
    }

    /**
     * Checks whether a customer is logged in.
     * 
     * @return True if a customer is logged in otherwise false.
     */
    @Override
    public boolean isCustomerLoggedIn() {
        return customerAuthenticationState == 1;
    }

    /**
     * Note: this method will not throw an UnsupportedOperationException
     * on immutable sessions
     * 
     * @see Session#setUserLoggedIn
     */
    @Override
    public void setUserLoggedIn(boolean userLoggedIn) {
        // This goes through the state setter, so logging out also clears private data and forms.
        setUserAuthenticationState(userLoggedIn ? 1 : 0);
    }

    /**
     * @see Session#setCustomerLoggedIn
     */
    @Override
    public void setCustomerLoggedIn(boolean customerLoggedIn) {
        setCustomerAuthenticationState(customerLoggedIn ? 1 : 0);
    }

    /**
     * @see Session#setVerified()
     */
    @Override
    public void setVerified() {
        // single transition false -> true only
        this.verified = true;
    }

    /**
     * @see Session#isVerified()
     */
    @Override
    public boolean isVerified() {
        return verified;
    }

    @Override
    public int getUserAuthenticationState() {
        return userAuthenticationState;
    }

    @Override
    public int getCustomerAuthenticationState() {
        return customerAuthenticationState;
    }

    /**
     * Note: this method will not throw an UnsupportedOperationException
     * on immutable sessions
     * 
     * @see Session#setUserAuthenticationState(int)
     */
    @Override
    public synchronized void setUserAuthenticationState(int aState) {
        // Only 0 and 1 are stored; any other value leaves the state unchanged. The cleanup below
        // still runs for every value other than 1.
        if (aState == 1 || aState == 0) {
            if (userAuthenticationState != aState) {
                userAuthenticationState = aState;
                setDataChanged(true);

                // used during Session.getUserName() to get cached user name
                userID = null;
            }
        }

        // without an authenticated user, drop private data and forms
        if (aState != 1) {
            // Privacy maps and forms are dropped even when the state was already 0. Any call that
            // does not log in therefore discards private session data.
            clearPrivacy();
            FormsImpl.clearForms(this);

            // used during Session.getUserName() to get cached user name
            userID = null;
        }

    }

    /**
     * Note: this method will not throw an UnsupportedOperationException
     * on immutable sessions
     * 
     * @see Session#setCustomerAuthenticationState
     */
    @Override
    public synchronized void setCustomerAuthenticationState(int newState) {
        // Private data and forms are cleared only on a real logout, that is from logged-in to 0.
        // This is checked before the state field changes, because the check reads the old state.
        if (isCustomerLoggedIn() && newState == 0) {
            clearPrivacy();
            FormsImpl.clearForms(this);
        }

        if (newState == 1 || newState == 0) {
            if (customerAuthenticationState != newState) {
                customerAuthenticationState = newState;
                setDataChanged(true);
            }
        }
    }

    /**
     * @see HttpSession#getLocale()
     */
    @Override
    @Deprecated
    public synchronized LocaleInformation getLocale() {
        // Locale handling goes through the current request, so these methods need a request bound
        // to the thread.
        return Request.getCurrent().getLocale();
    }

    /**
     * @see HttpSession#setLocale(LocaleInformation)
     */
    @Override
    @Deprecated
    public synchronized void setLocale(LocaleInformation aLocale) {
        Request.getCurrent().setLocale(aLocale);
    }

    /**
     * @see HttpSession#getURLLanguageID()
     */
    @Override
    @Deprecated
    public String getURLLanguageID() {
        return Request.getCurrent().getURLLanguageID();
    }

    /**
     * Registers a session observer. If the session is terminated the session
     * observer will be informed.
     * 
     * @param aSessionObserver
     *            The session observer to be informed when the session gets
     *            terminated.
     */
    @Override
    public void registerObserver(SessionObserver aSessionObserver) {
        // Null observers and duplicates, by equals, are ignored. Contains and add are two separate
        // locked calls, not one atomic step.
        if (aSessionObserver != null && (!observers.contains(aSessionObserver))) {
            observers.add(aSessionObserver);
        }
    }

    /**
     * @see HttpSession#getDomainID()
     */
    @Override
    public String getDomainID() {
        return domainID;
    }

    /**
     * @see HttpSession#getDomain()
     */
    @Override
    public Domain getDomain() throws SystemException {
        // A session without a domain ID has no domain. Currency lookups then pass null to the
        // currency manager.
        if (domainID != null) {
            return getDomainMgr().resolveDomainFromID(domainID);
        }

        return null;
    }

    /**
     * @see HttpSession#setDomainName(String)
     */
    @Override
    public void setDomainName(String domainName) {
        // An unknown domain name leaves the current domain ID unchanged.
        Domain d = getDomainMgr().getDomainByName(domainName);
        if (d != null) {
            domainID = d.getDomainID();
        }
    }

    /**
     * Provides access to the active DomainMgr instance.
     * 
     * @return active DomainMgr instance
     */
    protected static DomainMgr getDomainMgr() {
        return domainMgr;
    }

    protected static PreferenceMgr getPreferenceMgr() {
        return preferenceMgr;
    }

    /**
     * @return the customerMgr
     */
    protected static CustomerMgr getCustomerMgr() {
        return customerMgr;
    }

    protected static CurrencyMgr getCurrencyMgr() {
        return currencyMgr;
    }

    public PipelineDictionaryStore getPipelineDictionaryStore() {
        return pipelineDictionaryStore;
    }

    public void setPipelineDictionaryStore(PipelineDictionaryStore newStore) {
        pipelineDictionaryStore = newStore;
    }

    /**
     * @see Session#acquireSessionLock()
     */
    @Override
    public void acquireSessionLock() {
    }

    /**
     * @see Session#releaseSessionLock()
     */
    @Override
    public void releaseSessionLock() {
    }

    /**
     * Setter for the data Changed status flag. Setting to false indicates that
     * the liveng session object had read all changes and it will remain
     * unchanged (internally) until next modifications.
     * 
     * @param aBoolean
     */
    @Override
    public void setDataChanged(boolean aBoolean) {
        dataChanged = aBoolean;
    }

    /**
     * Getter for the data changed flag
     * 
     * @return
     */
    public boolean getDataChanged() {
        return dataChanged;
    }

    /**
     * Setter for the dictionary changed status flag. Setting to false indicates that
     * the liveng session object had read all changes and it will remain
     * unchanged (internally) until next modifications.
     * 
     * @param aBoolean
     */
    @Override
    public void setDictChanged(boolean aBoolean) {
        this.dictChanged = aBoolean;
    }

    /**
     * Getter for the dictionary changed flag
     * 
     * @return
     */
    public boolean getDictChanged() {
        return dictChanged;
    }

    /**
     * The storage hooks do nothing at this level, and restore reports that nothing was restored.
     */
    public void store(SessionStorage aStorage, boolean terminated) {
    }

    public void updateSessionExpiration(SessionStorage aStorage) {
    }

    public boolean restore(SessionStorage aStorage) {
        return false;
    }

    public void remove(SessionStorage aStorage) {
    }

    /**
     * This method is called when the HttpSession gets terminated.
     * <p>
     * 
     * @return true if the session was already terminated 
     */
    @Override
    public boolean sessionTerminated() {
        // compareAndSet makes termination happen exactly once. Concurrent or repeated calls get
        // true and notify no observers.
        if (!terminated.compareAndSet(false, true)) {
            return true;
        }

        // The loop goes by index over the synchronized list without holding its lock. An observer
        // registered during termination may or may not be notified.
        for (int i = 0; i < observers.size(); i++) {
            SessionObserver anObserver = observers.get(i);
            anObserver.sessionTerminated(this);
        }

        Logger.log(LogScope.DEBUG, "core", this, "ISH-CORE-1186", sessionID);
        
        return false;
    }

    public long getCreationTime() {
        return this.creationTime;
    }

    @Override
    public long getLastAccessedTime() {
        return this.lastAccess;
    }

    @Override
    public void setLastAccessedTime(long time) {
        this.lastAccess = time;
    }

    public long getDBExpires() {
        return this.dbExpires;
    }

    public void setDBExpires(long time) {
        this.dbExpires = time;
        // For sessions that are not business manager sessions the removal time follows the expiry.
        // Business manager sessions keep a removal time that is set separately.
        if (!isBusinessManagerSession()) {
            setDBRemovalTime(time);
        }
    }

    public void setDBRemovalTime(long time) {
        this.dbRemovalTime = time;
    }

    public long getDBRemovalTime() {
        return this.dbRemovalTime;
    }

    /**
     * Returns whether this is a business manager session.
     */
    public boolean isBusinessManagerSession() {
        return isBusinessManagerSession;
    }

    /**
     * 
     * Allows to set the max session inactive interval.
     * 
     * @param interval
     *            New max inactive interval.
     */
    @Override
    public void setMaxInactiveInterval(int interval) {
        this.timeOut = interval;
    }

    /**
     * 
     * @see com.dralelor.beehive.core.capi.request.Session#getMaxInactiveInterval()
     */
    @Override
    public int getMaxInactiveInterval() {
        return this.timeOut;
    }

    /**
     * Each increment must be paired with a decrement when the request ends, or hasCurrentRequests
     * stays true.
     */
    public void incrementCurrentRequestCount() {
        currentRequestCount.incrementAndGet();
    }

    public void decrementCurrentRequestCount() {
        currentRequestCount.decrementAndGet();
    }

    @Override
    public boolean hasCurrentRequests() {
        return currentRequestCount.get() > 0;
    }

    /**
     * Setter for the synchronization flag, needed for purposes of synchronous
     * session storing.
     * 
     * @param syncFlag
     *            The synchronization flag, with truth value if the session is
     *            or not synchronized.
     */
    @Override
    public void setSynchronizationFlag(boolean syncFlag) {
        this.synchronizationFlag = syncFlag;
    }

    /**
     * Getter for the synchronization flag, needed for purposes of synchronous
     * session storing.
     * 
     * @return The synchronization flag, with truth value if the session is or
     *         not synchronized.
     */
    @Override
    public boolean getSynchronizationFlag() {
        return this.synchronizationFlag;
    }

    /**
     * Check if restoring required. This can be used to skip restoring for non
     * JobSession request type.
     * 
     * @return
     */
    @Override
    public boolean isRestoringRequired() {
        // Restoring is not required at this level.
        return false;
    }

    /**
     * @see Session#getSiteTimeZone()
     */
    @Override
    public TimeZone getSiteTimeZone() {
        return siteTimeZone;
    }

    /**
     * @see Session#setSiteTimeZone(java.util.TimeZone)
     */
    @Override
    public void setSiteTimeZone(TimeZone timeZone) {
        siteTimeZone = timeZone;
    }

    /**
     * @see Session#getInstanceTimeZone()
     */
    @Override
    public TimeZone getInstanceTimeZone() {
        return instanceTimeZone;
    }

    /**
     * @see Session#setInstanceTimeZone(java.util.TimeZone)
     */
    @Override
    public void setInstanceTimeZone(TimeZone timeZone) {
        instanceTimeZone = timeZone;
    }

    /**
     * @see Session#getInstanceTimeZoneId()
     */
    @Override
    public String getInstanceTimeZoneId() {
        // The short daylight-time display name is returned, for example "BST" for Europe/London.
        // This is a display name, not an ID that TimeZone.getTimeZone can parse back.
        return instanceTimeZone.getDisplayName(true, TimeZone.SHORT);
    }

    /**
     * @see Session#getSiteTimeZoneId()
     */
    @Override
    public String getSiteTimeZoneId() {
        return siteTimeZone.getDisplayName(true, TimeZone.SHORT);
    }

    /**
     * Customized HashMap, which holds attributes for a session.
     */
    private class EmbeddedSessionAttributes extends HashMap<Object, Object> {

        private static final long serialVersionUID = -915035586171936345L;

        @Override
        public Object put(Object key, Object value) {
            // The value is stored, and the dictionary marked changed, only for a new key or a
            // different value. Null and non-null are compared by identity so that null values
            // never call equals.
            boolean isNewValue = false;

            if (containsKey(key)) {
                Object oldValue = get(key);

                if (value != null && oldValue != null) {
                    if (!value.equals(oldValue)) {
                        isNewValue = true;
                    }
                } else {
                    if (value != oldValue) {
                        isNewValue = true;
                    }
                }
            } else {
                isNewValue = true;
            }

            if (isNewValue) {
                setDictChanged(true);
                return super.put(key, value);
            }

            // For an unchanged value this returns the new value, not the previous one as
            // HashMap.put would. The two are equal here, so callers comparing the result with
            // equals still see "no change".
            return value;
        }

        @Override
        public void putAll(Map<? extends Object, ? extends Object> map) {
            Iterator<?> iterator = map.keySet().iterator();

            String key;
            Object obj;

            while (iterator.hasNext()) {
                // Keys are cast to String, so putAll fails with ClassCastException on a map whose
                // keys are not strings.
                key = (String) iterator.next();
                obj = map.get(key);

                put(key, obj);
            }
        }

        @Override
        public Object remove(Object key) {
            // Unlike put, remove and clear mark the dictionary changed even when the key was
            // absent or the map was already empty.
            Object result = super.remove(key);
            setDictChanged(true);
            return result;
        }

        @Override
        public void clear() {
            super.clear();
            setDictChanged(true);
        }
    }

    @Override
    public SourceCodeKeys getActiveSourceCode() {
        return activeSourceCode;
    }

    @Override
    public void setActiveSourceCode(SourceCodeKeys sourceCodeKeys) {
        this.activeSourceCode = sourceCodeKeys;
    }

    @Override
    public SourceCodeKeys getRequestSourceCode() {
        return requestSourceCode;
    }

    @Override
    public void setRequestSourceCode(SourceCodeKeys sourceCodeKeys) {
        this.requestSourceCode = sourceCodeKeys;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getUserName() {
        // The user name is cached in userID. Every change of user or authentication state resets
        // it to null so it is rebuilt here.
        if (userID == null) {
            User user = getUser();
            // if user is logged in.
            if (isUserLoggedIn()) {
                if (user != null && user.getProfile() != null) {
                    // A logged-in user in a job session gets a " (Job)" suffix, so its entries can
                    // be told apart from interactive use.
                    if (this instanceof JobSession) {
                        userID = user.getProfile().getCredentials().getLogin() + " (Job)";
                    } else {
                        userID= user.getProfile().getCredentials().getLogin();
                    }
                }
            }// if storefront job session is running as user.
            else if (this instanceof JobSession && user != null && user.getProfile() != null) {
                userID= user.getProfile().getCredentials().getLogin() + Session.STOREFRONT_SESSION_JOB_SUFFIX;
            }
            // if it is storefront set user as storefront not jobs markers
            // disregarded.
            if (userID == null) {
                if (DomainProvider.getInstance().isStorefrontSite()) {
                    userID = "storefront";
                } else {
                    // Serves as a marker for session under job execution,
                    // at the moment no user associated with the job execution.
                    userID = "system";
                }
            }
        }
        return userID;
    }

    public Referrer getReferrer() {
        return referrer;
    }

    public void setReferrer(Referrer referrer) {
        this.referrer = referrer;
    }

    @Override
    public String getReferrerString() {
        return referrer != null ? referrer.getReferrerString() : null;
    }

    @Override
    public String getReferrerHost() {
        return referrer != null ? referrer.getReferrerHost() : null;
    }

    @Override
    public String getReferrerKeywords() {
        return referrer != null ? referrer.getReferrerKeywords() : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCheckoutBasketID() {
        return checkoutBasketID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCheckoutBasketID(String checkoutBasketID) {
        this.checkoutBasketID = checkoutBasketID;
    }

    @Override
    public GeoLocation getGeoLocation() {
        return geoLocation;
    }

    @Override
    public void setGeoLocation(GeoLocation geoLocation) {
        this.geoLocation = geoLocation;
    }
}
