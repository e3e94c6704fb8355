package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.capi.currency.CurrencyMgr;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Referrer;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.timezone.TimeZoneHelper;
import com.dralelor.beehive.core.internal.geolocation.GeoLocationService;
import com.dralelor.beehive.core.internal.job.JobUtils;
import com.dralelor.beehive.core.internal.storage.SessionStorage;
import com.dralelor.beehive.core.internal.storage.StorageException;
import com.dralelor.beehive.core.web.sourcecode.SourceCodeKeys;
import com.dralelor.beehive.foundation.util.URLUtils;
import com.dralelor.component.foundation.customer.Customer;
import com.dralelor.component.foundation.customer.Profile;
import com.dralelor.kernel.Kernel;

import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;

import org.apache.commons.collections.iterators.IteratorEnumeration;
import org.apache.commons.lang3.StringUtils;

/**
 * Session of a storefront user.
 *
 */
public class StorefrontSession extends SessionImpl implements HttpSession {
    public static final String STOREFRONT_PREFIX = "SF";
    public static final String SESSION_BASKET_UUID_NAME = "BasketUUID";

    private volatile boolean isNew;
    private volatile boolean isInvalidated;
    private volatile boolean restoreRequired;
    private volatile ReentrantLock lock;
    private final Map<String, Object> bindingListeners;
    private ServletContext servletContext;
    private boolean storefrontAccessAllowed = false;

    /**
     * sessionLocaleID member is used only if DomainProvider.getInstance().isStorefrontSite() turned on
     */
    private String sessionLocaleID;


    /**
     * Creates a new Session based on SessionImpl
     *
     * @param aSessionID session identifier
     * @param aDomainID  domain identifier
     * @param customer   customer object
     */
    public StorefrontSession(String aSessionID, String aDomainID, Customer customer) {
        super(aSessionID, aDomainID);
        this.isInvalidated = false;
        // A new session starts as needing a restore, so the first call to restore loads state from
        // storage.
        this.restoreRequired = true;
        // The lock is fair, so threads waiting on the session get it in the order they asked.
        this.lock = new ReentrantLock(true);
        this.bindingListeners = Collections.synchronizedMap(new HashMap<String, Object>(5));

        this.isNew = true;
        isInvalidated = false;

        Domain domain = getDomain();

        // set site and instance time zones
        TimeZone stz = TimeZone.getTimeZone(TimeZoneHelper.getSiteTimeZone(domain));
        setSiteTimeZone(stz);
        TimeZone itz = TimeZone.getTimeZone(TimeZoneHelper.getInstanceTimeZone());
        setInstanceTimeZone(itz);

        setCustomer(customer);

        // set the 'old' last visit time of registered user
        if (customer != null && customer.isRegistered()) {
            final Profile customerProfile = customer.getProfile();
            // The profile's stored last visit time is saved as the previous visit before it is
            // overwritten with the current time in its own transaction.
            setCustomerPreviousVisitTime(customerProfile.getLastVisitTime());
            JobUtils.beginTransaction();
            customerProfile.setLastVisitTime(new Date());
            JobUtils.commitTransaction();
        }

        // business manager sessions get a removal time, all others the site currency
        if (domain != null
                && "Sites-Site".equals(domain.getDomainName())) {
            // session.ttl is read in seconds. For example, 1800 becomes 1,800,000 ms, so the
            // removal time is 30 minutes from now. A missing or non-numeric property makes
            // parseLong throw and stops construction.
            long sessionTTL = Long.parseLong(PropertyMgr.getInstance().getProperty("session.ttl"));
            sessionTTL *= 1000L;
            this.isBusinessManagerSession = true;
            setDBRemovalTime(System.currentTimeMillis() + sessionTTL);
        } else {
            // Only non-"Sites-Site" domains get a site currency, and that domain may be null here.
            CurrencyMgr currencyMgr = (CurrencyMgr) NamingMgr.getInstance().lookupManager("CurrencyMgr");
            setCurrency(currencyMgr.getSiteCurrency(domain));
        }

        // do geo-location lookup if we have a request and tracking is enabled
        if (Request.getCurrent() != null && GeoLocationService.isTrackingEnabled()) {
            try {
                final GeoLocationService geoService = Kernel.getInstance()
                        .getBean(GeoLocationService.class);
                // The client IP comes from the web adapter header, not from the socket address.
                final String remoteIP = Request.getCurrent().getServletRequest().getHeader(WebAdapterConstants.WA_REMOTE_ADDR);
                setGeoLocation(geoService.getGeoLocationForIP(remoteIP));
            } catch (Throwable thr) {
                Logger.log(LogScope.ERROR, "core",
                        this, "core.Error",
                        "Something went wrong while lookup up geolocation for IP.", thr);
            }
        }
    }

    @Override
    public String getUniqueSessionID() {
        // The unique id format is left to SessionMgrImpl. TemporarySession uses its own "TM"
        // prefix instead.
        return SessionMgrImpl.getUniqueSessionID(getSessionID());
    }

    /**
     * Checks if the session has been terminated. If it has not, this session is invalidated.
     *
     * @return the termination state reported by the base class
     */
    @Override
    public boolean sessionTerminated() {
        // A session that the base class does not report as terminated is invalidated here. If it
        // was already invalidated, invalidate throws.
        boolean isTerminated = super.sessionTerminated();
        if (!isTerminated) {
            invalidate();
        }
        return isTerminated;
    }

    /**
     * Sets the servlet context.
     *
     * @param ctx servlet context
     */
    public void setServletContext(ServletContext ctx) {
        this.servletContext = ctx;
    }

    @Override
    public ServletContext getServletContext() {
        return this.servletContext;
    }




    /**
     * @see javax.servlet.http.HttpSession#getAttribute(String)
     */
    @Override
    public Object getAttribute(String name) throws IllegalStateException {

        if (isInvalidated) {
            throw new IllegalStateException("Session is invalid");
        }
        return getObject(name);
    }



    /**
     * @see javax.servlet.http.HttpSession#getAttributeNames()
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public Enumeration getAttributeNames() throws IllegalStateException {
        if (isInvalidated)
            throw new IllegalStateException("Session is invalid");
        return new IteratorEnumeration(dictionary.keySet().iterator());
    }

    /**
     * @see javax.servlet.http.HttpSession#setAttribute(String, Object)
     */
    @Override
    public void setAttribute(String name, Object object) throws IllegalStateException {
        if (isInvalidated)
            throw new IllegalStateException("Session is invalid");
        // A null value means the attribute is removed, and any bound listener is notified through
        // removeAttribute.
        if (object == null)
            removeAttribute(name);
        else {
            putObject(name, object);

            if (object instanceof HttpSessionBindingListener) {
                // A name that already has a listener gets the new object recorded; the new
                // object is sent valueBound and the old object is sent valueUnbound.
                if (bindingListeners.get(name) != null) {
                    Object oldValue = bindingListeners.put(name, object);
                    ((HttpSessionBindingListener) object)
                            .valueBound(new HttpSessionBindingEvent(this, name));
                    if (oldValue != null && oldValue != object) {
                        ((HttpSessionBindingListener) oldValue)
                                .valueUnbound(new HttpSessionBindingEvent(this, name));
                    }
                } else {
                    bindingListeners.put(name, object);
                    ((HttpSessionBindingListener) object)
                            .valueBound(new HttpSessionBindingEvent(this, name));
                }
            }
        }

    }

    /**
     * @see javax.servlet.http.HttpSession#removeAttribute(String)
     */
    @Override
    public void removeAttribute(String name) throws IllegalStateException {
        if (isInvalidated) {
            throw new IllegalStateException("Session is invalid");
        }
        removeObject(name);
        // Only values that were stored as HttpSessionBindingListener are kept in this map, so the
        // cast below holds.
        Object value = bindingListeners.remove(name);
        if (value != null)
            ((HttpSessionBindingListener) value)
                    .valueUnbound(new HttpSessionBindingEvent(this, name));
    }

    /**
     * Returns the ID of this session.
     *
     * @see com.dralelor.beehive.core.capi.session.Session#getSessionID()
     */
    @Override
    public String getId() {
        return getSessionID();
    }

    /**
     * @see com.dralelor.beehive.core.capi.session.Session#getVisitID()
     */
    @Override
    public String getVisitID() {
        return SessionMgrImpl.calculateVisitID(getSessionID());
    }

    /**
     * @see com.dralelor.beehive.core.capi.session.Session#setLastAccessedTime(long)
     */
    @Override
    public void setLastAccessedTime(long time) {
        super.setLastAccessedTime(time);
        // Any access-time update marks the session as not new for the rest of its life.
        this.isNew = false;
    }

    /**
     * @see javax.servlet.http.HttpSession#getSessionContext()
     */
    @Override
    @Deprecated
    public HttpSessionContext getSessionContext() {
        return null;
    }

    /**
     * @see javax.servlet.http.HttpSession#getValue(String)
     */
    @Override
    @Deprecated
    public Object getValue(String name) throws IllegalStateException {
        return getAttribute(name);
    }

    /**
     * @see javax.servlet.http.HttpSession#putValue(String, Object)
     */
    @Override
    @Deprecated
    public void putValue(String name, Object value) throws IllegalStateException {
        setAttribute(name, value);
    }

    /**
     * @see javax.servlet.http.HttpSession#removeValue(String)
     */
    @Override
    @Deprecated
    public void removeValue(String name) throws IllegalStateException {
        removeAttribute(name);
    }

    /**
     * @see javax.servlet.http.HttpSession#getValueNames()
     */
    @Override
    @Deprecated
    public String[] getValueNames() throws IllegalStateException {
        if (isInvalidated)
            throw new IllegalStateException("Session is invalid");
        // This returns a snapshot array, unlike getAttributeNames, which iterates the live key
        // set.
        return dictionary.keySet().toArray(new String[dictionary.size()]);
    }

    /**
     * @see javax.servlet.http.HttpSession#invalidate()
     */
    @Override
    public void invalidate() throws IllegalStateException {
        if (isInvalidated)
            throw new IllegalStateException("Session has already been invalidated");

        // The flag is set before the listeners are notified, so attribute access from within
        // valueUnbound throws IllegalStateException. A second invalidate also throws.
        isInvalidated = true;

        if (bindingListeners.size() > 0) {
            // bindingListeners is a synchronized map, but iterating its key set is not locked
            // here.
            for (String name : bindingListeners.keySet()) {
                Object value = bindingListeners.get(name);
                ((HttpSessionBindingListener) value)
                        .valueUnbound(new HttpSessionBindingEvent(this, name));
            }
            bindingListeners.clear();
        }
    }

    /**
     * @see javax.servlet.http.HttpSession#isNew()
     */
    @Override
    public boolean isNew() throws IllegalStateException {
        if (isInvalidated) {
            throw new IllegalStateException("Session invalid");
        }
        return isNew;
    }

    @Override
    public boolean isRestoringRequired() {
        return restoreRequired;
    }

    public boolean isStorefrontAccessAllowed() {
        return this.storefrontAccessAllowed;
    }

    public void setStorefrontAccessAllowed(boolean isAllowed) {
        this.storefrontAccessAllowed = isAllowed;
    }

    public void setCustomerPreviousLoginTime(Date previousLoginTime) {
        getPrivacy().put("previousLoginTime", previousLoginTime);
    }

    public Date getCustomerPreviousLoginTime() {
        return (Date) getPrivacy().get("previousLoginTime");
    }

    public void setCustomerPreviousVisitTime(Date previousVisitTime) {
        getPrivacy().put("previousVisitTime", previousVisitTime);
    }

    public Date getCustomerPreviousVisitTime() {
        return (Date) getPrivacy().get("previousVisitTime");
    }

    /**
     * Sets the active source code keys for this session.
     * <p>
     * Overrides the possibly existing source code keys with the passed value.
     * Overriding the source code keys also means that all personalization data
     * will be removed from this session if the source code group changed or
     * exactly one of the parties (new source code keys or old source code keys) is null.
     * </p>
     *
     * @param sourceCodeKeys the source code keys to set
     */
    @Override
    public void setActiveSourceCode(SourceCodeKeys sourceCodeKeys) {
        if (DomainProvider.getInstance().isStorefrontSite()) {
            SourceCodeKeys currentKeys = getActiveSourceCode();

            // new Keys or old Keys are not available
            if (currentKeys == null || sourceCodeKeys == null) {
                // exactly one of them is available => existing session data will be removed
                if (currentKeys != null || sourceCodeKeys != null) {
                    clearPersonalizationData();
                }
            }
            // both are available..
            else {
                // group id's changed, existing session data will be removed
                if (!StringUtils.equals(currentKeys.getGroupId(),
                        sourceCodeKeys.getGroupId())) {
                    clearPersonalizationData();
                }
            }
        }

        super.setActiveSourceCode(sourceCodeKeys);
    }

    /**
     * Sets the referrer for the current session and clears the personalization
     * data. This only happens on storefront sites for a valid referrer that is
     * not a Dralelor URL and differs from the current referrer.
     *
     * @param referrer the referrer to set
     */
    @Override
    public void setReferrer(Referrer referrer) {
        // A null referrer, or one that is not valid, is never stored. Only a new referrer from
        // outside the Dralelor URLs on a storefront site replaces the old one and clears
        // personalization data.
        if (referrer == null || referrer.isValidReferrer()) {
            // if a referrer is set..
            if (referrer != null
                    // and this is a storefront site..
                    && (DomainProvider.getInstance().isStorefrontSite()
                    // and if referrer is not from DW domain..
                    && !URLUtils.isDralelorURL(referrer.getReferrerURL(), this.getDomain())
                    // and if referrer is new..
                    && !referrer.equals(this.getReferrer()))) {
                super.setReferrer(referrer);
                clearPersonalizationData();
            }
        }
    }

    /**
     * Tracks a locale switch by comparing old locale id with new
     * locale id and clearing personalization data if both do not match.
     *
     * @param localeID the new locale id to track
     */
    public void trackLocaleSwitch(String localeID) {
        // if locale does not match...
        if (!StringUtils.equals(sessionLocaleID, localeID)
                // and if this operation is called from SF-app...
                && DomainProvider.getInstance().isStorefrontSite()) {
            // ...clear personalization data from this session
            this.sessionLocaleID = localeID;
            clearPersonalizationData();
        }
    }

    /**
     * Acquires a session lock. If the lock can't be acquired within 20 seconds,
     * a new lock is created, locked and used instead.
     */
    @Override
    public void acquireSessionLock() {
        boolean isIrex = false;
        try {
            // Waits at most 20 seconds for the current lock; a timeout and an interrupt are
            // handled the same way below.
            if (!this.lock.tryLock(20, TimeUnit.SECONDS)) {
                isIrex = true;
            }
        } catch (InterruptedException irex) {
            isIrex = true;
        }

        if (isIrex) {
            Logger.log(LogScope.WARN, "core",
                    this, "ISH-CORE-3507");

            // The holder of the old lock keeps it, so this thread goes on with a fresh lock of its
            // own rather than blocking. From here on two threads may work on the session at once.
            ReentrantLock tmpLock = new ReentrantLock(true);
            tmpLock.lock();
            // The swap happens after the new lock is held, so any thread reading this.lock later
            // finds a lock that is already owned.
            this.lock = tmpLock;
        }
    }

    /**
     * Releases the session lock if it is held by the current thread.
     */
    @Override
    public void releaseSessionLock() {
        // The lock is read once into a local because acquireSessionLock may replace the field at
        // any time. A thread whose lock was swapped out finds that it no longer holds the current
        // lock, so this method leaves it alone.
        ReentrantLock tmpLock = this.lock;
        if (tmpLock.isHeldByCurrentThread()) {
            tmpLock.unlock();
        }
    }

    @Override
    public boolean restore(SessionStorage aStorage) {
        boolean rtn = false;
        // The first restore always reads from storage. It keeps doing so on later calls only when
        // the read succeeded and the SessionMgr checks restored sessions.
        if (restoreRequired) {
            try {
                rtn = aStorage.restoreState(this);
                // keep restoring only if restored sessions are to be checked
                this.restoreRequired = rtn
                        && ((SessionMgrImpl) NamingMgr.getInstance().lookupManager("SessionMgr"))
                                .isCheckRestoredSessionsEnabled();
            } catch (Exception e) {
                // On any failure restoreRequired keeps its value, so the next call tries the full
                // restore again.
                Logger.log(LogScope.DEBUG, "core",
                        this, "core.Exception", e);
            }
        } else {
            // Once the initial restore is done, the session reloads only when the synchronization
            // flag is set. The flag is tested and cleared under the session monitor so that only
            // one thread reloads.
            synchronized (this) {
                if (getSynchronizationFlag()) {
                    try {
                        rtn = aStorage.restoreState(this);
                        // The flag is cleared only after restoreState returns without throwing, so
                        // a failed reload is retried on the next call.
                        setSynchronizationFlag(false);
                    } catch (StorageException e) {
                        Logger.log(LogScope.DEBUG, "core",
                                this, "core.StdInfo1", e.getMessage());
                    }
                }
            }
        }
        return rtn;
    }

    /**
     * Anonymous sessions without a basket are never written to storage. Business manager sessions,
     * logged-in users, registered customers and sessions holding a basket UUID are.
     */
    private boolean needToPersist() {
        if (isBusinessManagerSession()) {
            //Always persist business manager sessions
            return true;
        }
        if (isUserLoggedIn()) {
            //Always persist logged-in sessions
            return true;
        }
        Customer c = getCustomerNoCreate();

        if (c != null && c.isRegistered()) {
            //always persist sessions with registered customers
            return true;
        }
        //Does anonymous session have a basket?
        if (null != getObject(StorefrontSession.SESSION_BASKET_UUID_NAME)) {
            return true;
        }
        return false;
    }

    @Override
    public void store(SessionStorage aStorage, boolean terminated) {
        // store and updateSessionExpiration skip storage for sessions that need no persisting.
        // remove always calls storage.
        if (!needToPersist()) {
            return;
        }

        try {
            aStorage.storeState(this, terminated);
        } catch (StorageException e) {
            Logger.log(LogScope.DEBUG, "core",
                    this, "core.Exception", e);
        }
    }

    @Override
    public void updateSessionExpiration(SessionStorage aStorage) {
        if (!needToPersist()) {
            return;
        }

        try {
            aStorage.updateSessionExpiration(this);
        } catch (StorageException e) {
            Logger.log(LogScope.DEBUG, "core",
                    this, "core.Exception", e);
        }
    }

    @Override
    public void remove(SessionStorage aStorage) {
        try {
            aStorage.removeState(this);
        } catch (StorageException e) {
            Logger.log(LogScope.DEBUG, "core",
                    this, "core.StdInfo1", e.getMessage());
        }
    }
}
