package com.dralelor.beehive.core.capi.abtest;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.component.foundation.abtest.ABTestGroupSet;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The A/B test participation manager. A/B tests are defined in the business manager and kept by the outside
 * analytics service that evaluates them; this server holds no A/B test definitions, so a site has no tests, no
 * visitor is assigned to a group and no A/B test groups cookie is written. The participation a session holds (its
 * {@link ABTestGroupSet}) is answered from the session.
 */
public class ABTestParticipationMgrImpl implements ABTestParticipationMgr
{
    /**
     * The event hooks below are all empty. With no tests held, there is no group to assign, and
     * the session's group set is left as it is.
     */
    @Override
    public void sessionCreated(Session session, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Domain domain)
    {
        // no tests, no group to assign
    }

    @Override
    public void sessionCreated(Session session, ABTestServletRequest abTestServletRequest, HttpServletResponse httpServletResponse, Domain domain)
    {
        // no tests, no group to assign
    }

    @Override
    public void sessionRestored(Session session, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Domain domain)
    {
        // no tests, no group to assign
    }

    @Override
    public void customerRecognized(Session session, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Domain domain)
    {
        // no tests, no group to assign
    }

    @Override
    public void pipelineCalled(Session session, ABTestServletRequest abTestServletRequest, HttpServletResponse httpServletResponse, Domain domain)
    {
        // no tests, no group to assign
    }

    @Override
    public void clearABTestGroupsCookie(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Domain domain)
    {
        // no A/B test groups cookie is ever written
    }

    @Override
    public boolean isParticipant(Session session, String testName, String groupName)
    {
        // The answer comes only from the group set stored in the session. A session with no set
        // takes part in nothing.
        ABTestGroupSet groups = session.getABTestGroupSet();
        return groups != null && groups.contains(testName, groupName);
    }

    @Override
    public ABTestPreviewStatus previewABTest(Session session, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
                    Domain domain, String testName, String groupName, Date promotionPreviewDate)
    {
        // getABTests here always returns an empty map, so every preview yields INVALID_TEST. The
        // group check only matters if a subclass returns tests.
        Set<String> groups = getABTests(domain).get(testName);
        if (groups == null)
        {
            return ABTestPreviewStatus.INVALID_TEST;
        }
        return groups.contains(groupName) ? ABTestPreviewStatus.VALID : ABTestPreviewStatus.INVALID_GROUP;
    }

    /**
     * @return an empty map: the server holds no A/B tests
     */
    @Override
    public Map<String, Set<String>> getABTests(Domain domain)
    {
        // Collections.emptyMap is immutable, so callers cannot add tests to the returned map.
        return Collections.emptyMap();
    }
}
