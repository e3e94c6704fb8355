package com.dralelor.beehive.core.capi.abtest;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.component.foundation.abtest.ABTestDebugHelper;
import com.dralelor.component.foundation.abtest.ABTestGroupIdentifier;
import com.dralelor.component.foundation.abtest.ABTestGroupSet;
import com.dralelor.component.foundation.customer.Customer;

/**
 * The A/B test visitor tracker. The visitor counts it tracks feed the A/B test statistics of the outside analytics
 * service (see {@link ABTestStatisticsMgrImpl}), which this server has no connection to, so the events are only
 * logged.
 */
public class ABTestVisitorTrackerImpl implements ABTestVisitorTracker
{
    /**
     * The events are only logged at debug level. No counts are kept, so these methods change no
     * state.
     */
    @Override
    public void handleABTestGroupAssignment(Session session, ABTestGroupIdentifier abTestGroupIdentifier, Domain domain)
    {
        // The session id is masked before logging, so the full id is not written to the log.
        Logger.log(LogScope.DEBUG, "core", this, "A/B test group assignment", ABTestDebugHelper.maskSessionID(session.getSessionID()), abTestGroupIdentifier);
    }

    @Override
    public void handleABTestGroupVisit(Session session, ABTestGroupIdentifier abTestGroupIdentifier, Domain domain)
    {
        Logger.log(LogScope.DEBUG, "core", this, "A/B test group visit", ABTestDebugHelper.maskSessionID(session.getSessionID()), abTestGroupIdentifier);
    }

    @Override
    public void handleABTestParticipationUpdate(Customer customer, ABTestGroupSet participation, Domain domain)
    {
        // The customer UUID is logged as it is, unlike the masked session ids in the other
        // methods.
        Logger.log(LogScope.DEBUG, "core", this, "A/B test participation update", customer.getUUID(), participation);
    }

    @Override
    public void handleSessionVerified(Session session)
    {
        Logger.log(LogScope.DEBUG, "core", this, "A/B test visitor verified", ABTestDebugHelper.maskSessionID(session.getSessionID()));
    }
}
