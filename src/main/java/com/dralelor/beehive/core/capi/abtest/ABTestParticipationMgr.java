package com.dralelor.beehive.core.capi.abtest;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.request.Session;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A/B Test Participation Manager
 */
public interface ABTestParticipationMgr extends Manager
{
    /**
     * The name under which this manager is registered.
     */
    static public final String REGISTRY_NAME = "ABTestParticipationMgr";

    /**
     * VALID means the preview was accepted. The other values say why the requested test or group
     * could not be previewed.
     */
    enum ABTestPreviewStatus
    {
        VALID, INVALID_TEST, INVALID_GROUP, DISABLED_TEST, INACTIVE_TEST
    };

    /**
     * Handles the creation of a new session.
     *
     * @param session Session object to associate the ABTestGroupAssignments
     * @param httpServletRequest HttpServletRequest object for getting request parameters
     * @param httpServletResponse
     * @param domain Domain object
     */
    void sessionCreated(Session session, HttpServletRequest httpServletRequest,
                       HttpServletResponse httpServletResponse, Domain domain);

    /**
     * Handles the creation of a new session.
     *
     * @param session Session object to associate the ABTestGroupAssignments
     * @param abTestServletRequest ABTestServletRequest object for getting request parameters and session attributes
     * @param httpServletResponse
     * @param domain Domain object
     */
    void sessionCreated(Session session, ABTestServletRequest abTestServletRequest,
                       HttpServletResponse httpServletResponse, Domain domain);

    /**
     * Handles the restoring of an existing session.
     *
     * @param session Session object to associate the ABTestGroupAssignments
     * @param httpServletRequest HttpServletRequest object for getting session attributes
     * @param httpServletResponse
     * @param domain Domain object
     */
    void sessionRestored(Session session, HttpServletRequest httpServletRequest,
                       HttpServletResponse httpServletResponse, Domain domain);

    /**
     * Handles the recognition of a customer.
     *
     * @param session Session object to associate the ABTestGroupAssignments
     * @param httpServletRequest HttpServletRequest object for getting customer attributes
     * @param httpServletResponse
     * @param domain Domain object
     */
    void customerRecognized(Session session, HttpServletRequest httpServletRequest,
                       HttpServletResponse httpServletResponse, Domain domain);

    /**
     * Handles a pipeline call.
     *
     * @param session Session object to associate the ABTestGroupAssignments
     * @param abTestServletRequest ABTestServletRequest object for getting customer attributes
     * @param httpServletResponse
     * @param domain Domain object
     */
    void pipelineCalled(Session session, ABTestServletRequest abTestServletRequest,
                       HttpServletResponse httpServletResponse, Domain domain);

    /**
     * Clears the ABTestGroups cookie
     *
     * @param httpServletRequest HttpServletRequest object for getting request parameters
     * @param httpServletResponse
     * @param domain Domain object
     */
    void clearABTestGroupsCookie(HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse, Domain domain);

    /**
     * Determines whether customer is a participant of a given test name and group name combination
     *
     * @param session Session object for getting ABTestGroupAssignments
     * @param testName String
     * @param groupName String
     * @return boolean to check whether the customer is a participant of given test name and group name combination
     */
    boolean isParticipant(Session session, String testName, String groupName);

    /**
     * Previews the given AB test group and returns its preview status
     *
     * @param session Session object for getting ABTestGroupAssignments
     * @param httpServletRequest HttpServletRequest object for getting request parameters
     * @param httpServletResponse HttpServletResponse object
     * @param domain Domain object
     * @param testName String which determines a particular A/B Test
     * @param groupName String which determines a particular A/B Test Group
     * @param promotionPreviewDate Date which determines a particular Preview of promotion
     */
    ABTestPreviewStatus previewABTest(Session session, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
                                      Domain domain, String testName, String groupName, Date promotionPreviewDate);

    /**
     * Provides the tests of the domain mapped to their test groups
     *
     * @param domain Domain object for searching AB Tests
     */
    Map<String, Set<String>> getABTests(Domain domain);
}
