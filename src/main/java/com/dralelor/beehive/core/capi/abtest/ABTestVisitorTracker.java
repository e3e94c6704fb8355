package com.dralelor.beehive.core.capi.abtest;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.component.foundation.abtest.ABTestGroupIdentifier;
import com.dralelor.component.foundation.abtest.ABTestGroupSet;
import com.dralelor.component.foundation.customer.Customer;

/**
 * Tracks ab test group participation of visitors.
 */
public interface ABTestVisitorTracker extends Manager {
    /**
     * The name under which this tracker is registered.
     */
    static public final String REGISTRY_NAME = "ABTestVisitorTracker";

    /**
     * Handles an ab-test group assignment for a session.
     *
     * @param session               the session whose group assignment is handled
     * @param abTestGroupIdentifier the ab group identifier
     * @param domain                the domain
     */
    void handleABTestGroupAssignment(Session session, ABTestGroupIdentifier abTestGroupIdentifier, Domain domain);

    /**
     * Handles a visit against an ab test group assignment maintained by the session.
     *
     * @param session               the session containing the assignment
     * @param abTestGroupIdentifier the ab group identifier
     * @param domain                the domain
     */
    void handleABTestGroupVisit(Session session, ABTestGroupIdentifier abTestGroupIdentifier, Domain domain);

    /**
     * Handle an update to the customer's participation in active abtest groups for the domain
     *
     * @param customer
     * @param participation
     * @param domain
     */
    void handleABTestParticipationUpdate(Customer customer, ABTestGroupSet participation, Domain domain);

    /**
     * Handles the verification of a session.
     *
     * @param session the session being verified
     */
    void handleSessionVerified(Session session);
}
