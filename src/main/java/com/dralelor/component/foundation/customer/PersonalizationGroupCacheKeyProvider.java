package com.dralelor.component.foundation.customer;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.EffectiveContext;
import com.dralelor.beehive.core.capi.request.PersonalizationMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.ServletResponse;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.internal.request.RequestObserver;
import com.dralelor.beehive.core.internal.request.StorefrontSession;
import com.dralelor.component.foundation.abtest.ABTestGroupIdentifier;
import com.dralelor.component.foundation.customer.group.CustomerGroup;

import java.util.Collection;
import java.util.Iterator;

/**
 * Registered in RequestObserverMgr to notify for each request.
 *
 */
public class PersonalizationGroupCacheKeyProvider implements RequestObserver
{
    private static final long serialVersionUID = -2362361070404636196L;
    public static final char cacheKeySeparator = '|';

    /**
     * Does nothing
     *
     * @param request The currently handled request.
     */
    public void requestTerminated(Request request)
    {

    }

    /**
     * This method is invoked <b>every</b>
     * time a {@link com.dralelor.beehive.core.capi.request.Request} object
     * has been processed, ie. the {@link com.dralelor.beehive.core.capi.request.Response} has been send.
     *
     * @param Request The currently handled request.
     */
    public void sendRequestResponse(Request Request)
    {
        // fetch instances from the request
        ServletResponse response = Request.getServletResponse();
        // The session is expected to be non-null here; only the customer is null-checked.
        Session session = Request.getSession();
        Customer customer = session.getCustomer();

        // do nothing if session is not a StorefrontSession or if the session is a business-manager session
        if (session instanceof StorefrontSession &&
              !((StorefrontSession) session).isBusinessManagerSession() &&
                customer != null)
        {

            // The groups come from the current effective context, not from the request that was
            // passed in.
            SessionMgr sessionMgr = (SessionMgr)NamingMgr.getInstance().lookupManager("SessionMgr");
            EffectiveContext effectiveContext = sessionMgr.getCurrentEffectiveContext();

            Iterator<? extends CustomerGroup> cgIterator = effectiveContext.createCustomerGroupIterator();
            Collection<ABTestGroupIdentifier> abTestGroups = effectiveContext.getABTestGroups();

			PersonalizationMgr personalizationMgr = (PersonalizationMgr)NamingMgr.getInstance().lookupManager("PersonalizationMgr");
            // The hash combines customer groups and A/B test groups joined with '|'.
            String key = personalizationMgr.calculatePersonalizationGroupHash(cgIterator, abTestGroups, cacheKeySeparator);
            // An empty hash adds no header, so responses without groups carry no
            // X-IS-CUSTOMERGROUPS.
            if (key.length() > 0)
            {
                   response.setHeader("X-IS-CUSTOMERGROUPS", key);
            }
        }
    }
}
