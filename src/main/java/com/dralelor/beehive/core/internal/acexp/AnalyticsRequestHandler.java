package com.dralelor.beehive.core.internal.acexp;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.request.Session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handler to handle the cookies.
 */
public class AnalyticsRequestHandler
{

    /**
     * The name of the RequestHandler as Spring bean.
     */
    public static final String BEAN_ID = "analyticsRequestHandler";

    /**
     * Handles the current request and set correct analytics cookie for customer.
     * 
     * @param request the request. 
     * @param response the response.
     * @param session the session.
     * @param site the site.
     */
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, Session session, Domain site)
    {
        // Analytics cookies are only handled for storefront sites; other sites are left untouched.
        if(!DomainProvider.getInstance().isStorefrontSite())
        {
            return;
        }

        // A new handler per request, since the handler keeps the cookie name as per-request state.
        AnalyticsCookieHandler cookieHandler =  new AnalyticsCookieHandler();
        cookieHandler.handleCookie(response, session, site);
    }
}
