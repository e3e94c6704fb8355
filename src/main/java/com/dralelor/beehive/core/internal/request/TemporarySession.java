package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.internal.job.JobUtils;
import com.dralelor.component.foundation.customer.Customer;
import com.dralelor.component.foundation.customer.Profile;

import java.util.Date;

/**
 * Temporary session for requests that require session access but no session tracking.
 */
public class TemporarySession extends SessionImpl {
    public final static String SESSION_PREFIX = "TM";

    private boolean storefrontAccessAllowed = false;


    public TemporarySession(String aSessionID, User user) {
        // A session built this way has no domain and no customer, so the previous-visit logic does
        // not run.
        this(aSessionID, null, user, null);
    }

    /**
     * Creates a new temporary session with default properties but taking into
     * account user specific data from {@link User}.
     *
     * @param aSessionID session identifier
     * @param domainID   domain identifier
     * @param user       user object
     * @param customer   customer object
     */
    public TemporarySession(String aSessionID, String domainID, User user, Customer customer) {
        super(aSessionID, domainID, user);
        setCustomer(customer);

        // set the 'old' last visit time of registered user
        if (customer != null && customer.isRegistered()) {
            // This mirrors StorefrontSession. Creating a temporary session for a registered
            // customer also moves the profile's last visit time to now, in its own committed
            // transaction.
            final Profile customerProfile = customer.getProfile();
            setCustomerPreviousVisitTime(customerProfile.getLastVisitTime());
            JobUtils.beginTransaction();
            customerProfile.setLastVisitTime(new Date());
            JobUtils.commitTransaction();
        }
    }

    @Override
    public String getUniqueSessionID() {
        // The "TM" prefix keeps temporary session ids apart from ids built through SessionMgrImpl.
        return SESSION_PREFIX + getSessionID();
    }

    public boolean isStorefrontAccessAllowed() {
        return storefrontAccessAllowed;
    }

    public void setStorefrontAccessAllowed(boolean isAllowed) {
        this.storefrontAccessAllowed = isAllowed;
    }

    /**
     * The login and visit times are kept under the same privacy keys that StorefrontSession uses.
     */
    public void setCustomerPreviousLoginTime(Date previousLoginTime) {
        this.getPrivacy().put("previousLoginTime", previousLoginTime);
    }

    public Date getCustomerPreviousLoginTime() {
        return (Date) this.getPrivacy().get("previousLoginTime");
    }

    public void setCustomerPreviousVisitTime(Date previousVisitTime) {
        this.getPrivacy().put("previousVisitTime", previousVisitTime);
    }

    public Date getCustomerPreviousVisitTime() {
        return (Date) this.getPrivacy().get("previousVisitTime");
    }
}
