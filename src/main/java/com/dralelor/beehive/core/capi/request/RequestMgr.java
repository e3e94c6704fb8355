package com.dralelor.beehive.core.capi.request;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.Domain;

import java.util.Map;

/**
 * Servlet request manager interface
 * 
 * The RequestManager is responsible for creating {@link Request} objects.
 * The method {@link #getRequest()} is used to retrieve request objects.
 * 
 */

public interface RequestMgr extends Manager {
    /**
     * The registry access id of the manager.
     */
    public static final String REGISTRY_NAME = "RequestMgr";
    /**
     * Name of the secure token.
     */
    public static final String SECURE_TOKEN_NAME = "dwsecuretoken";

    /**
     * Session name of the secure token.
     */
    public static final String SECURE_TOKEN_SESSION_NAME = "secToken";

    /**
     * Session key paired with the secure token session name; its exact use is left to the
     * implementations.
     */
    public static final String SECURE_TOKEN_SESSION_REQUESTID = "secTokenReq";

    /**
     * Factory method for creating a {@link Request}.
     *
     * @param aServletRequest
     *            the servlet request for which the Request object is created
     * @param aServletResponse
     *            the servlet response for which the Request object is created
     * @param aCustomAttributeMap
     *            a map containing custom attributes that are needed for request creating
     * @return the new Request instance.
     */
    public Request createRequest(ServletRequest aServletRequest, ServletResponse aServletResponse, Map<String, Object> aCustomAttributeMap);

    /**
     * Factory method for creating a storefront {@link Request}.
     *
     * @param servletRequest
     * @param servletResponse
     * @param siteId
     *            use to create the request for specific site context.
     * @param customAttributeMap
     * @return the new Request instance.
     */
    public Request createStorefrontRequest(ServletRequest servletRequest, ServletResponse servletResponse, String siteId, Map<String, Object> customAttributeMap);

    /**
     * Factory method for creating a backoffice {@link Request}.
     *
     * @param aLoginName
     *            the login name
     * @return the request instance.
     */
    public Request createBackofficeRequest(String aLoginName);

    /**
     * Factory method for creating a job {@link Request}.
     *
     * @param domainName
     *            the domain name
     * @param siteID
     *            the id of the site to use
     * @return the request instance.
     */
    public Request createJobRequest(String domainName, String siteID);

    /**
     * Factory method for creating a temporary {@link Request}.
     *
     * @param domainName
     *            the domain name
     * @return the request instance.
     */
    public Request createTemporaryRequest(String domainName);

    /**
     * Factory method for creating a temporary {@link Request}.
     *
     * @param domainName
     *            the domain name
     * @param siteID
     *            the id of the site to use
     * @return the request instance.
     */
    public Request createTemporaryRequest(String domainName, String siteID);

    /**
     * Factory method for creating a temporary {@link Request}.
     *
     * @param servletRequest
     *            the ServletRequest instance.
     * @param servletResponse
     *            the servlet response instance.
     * @param domainName
     *            the domain name.
     * @param customAttributeMap
     *            a map containing custom attributes that are needed for request creating.
     * @return the request instance.
     */
    public Request createTemporaryRequest(ServletRequest servletRequest, ServletResponse servletResponse, String domainName, Map<String, Object> customAttributeMap);

    /**
     * Get the number of <code>Request</code> instances that are currently in use by the manager
     * 
     * @return int - the number of requests that are currently in use
     *
     */
    public int getRequestCount();

    /**
     * Get the total number of <code>Request</code> instances that have ever been used by the
     * manager
     * 
     * @return int - the total number of requests
     *
     */
    public int getTotalRequestCount();

    /**
     * Returns the current Request object for the current executing thread.
     *
     * @return the request instance.
     */
    public Request getRequest();

    /**
     * Remove the assigned <code>Request</code> from the current thread.
     *
     */
    public void removeRequest();

    /**
     * Determine the secure token value to be used for the current session without setting it.
     * Secure token is used to prevent CSRF.
     *
     * @param domain
     *            the domain to use.
     * @return the token value.
     * @see #setNewSecureToken(Domain, boolean)
     */
    public String determineSecureTokenValue(Domain domain);

    /**
     * Set a new secure token for the current session. Secure token is used to prevent CSRF.
     *
     * @param domain
     *            the domain to use.
     * @param useSessionToken
     *            true if the token generated should be updated in the session false otherwise
     * @return the token value used.
     */
    public String setNewSecureToken(Domain domain, boolean useSessionToken);

    /**
     * Remove the secure token
     *
     * @param domain
     *            the domain to use.
     */
    public void removeSecureToken(Domain domain);

}
