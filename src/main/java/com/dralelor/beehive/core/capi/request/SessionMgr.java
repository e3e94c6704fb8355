package com.dralelor.beehive.core.capi.request;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.internal.request.StorefrontSession;
import com.dralelor.beehive.core.internal.request.TemporarySession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The session system manager is responsible for the session handling. It creates and looks up session objects and
 * handles the session related cookies.
 */
public interface SessionMgr extends Manager {
    /**
     * The unique name of the session manager.
     */
    public final static String REGISTRY_NAME = "SessionMgr";

    /**
     * The session cookie name.
     */
    final static String SESSION_COOKIE = "dwsid";

    /**
     * the old session cookie name
     */
    final static String OLD_SESSION_COOKIE = "sid";

    /**
     * The anonymous cookie prefix name.
     */
    final static String ANONYMOUS_COOKIE = "dwanonymous_";

    /**
     * The minimum valid length for new session IDs.
     */
    int SESSION_ID_MINIMUM_LENGTH = 36;

    /**
     * The configuration category preference for the session timeout.
     */
    String SESSION_TIMEOUT_PREFERENCE = "session.timeout";

    /**
     * The event channel used for internal SessionMgr only notifications.
     */
    public final static String SESSION_MGR_CHANNEL = "SessionMgr";

    /**
     * The amount of time after which a session should be auto expired. Represented in milliseconds.
     */
    public final static Integer DEFAULT_SESSION_TIMEOUT = 15 * 60 * 1000;

    /**
     * Returns true, if the session cookie is enabled.
     *
     * @return true, if the session cookie is enabled
     */
    public boolean isSessionCookieEnabled();

    /**
     * Returns true, if transient session persistence is enabled.
     *
     * @return true, if transient session persistence is enabled otherwise false
     */
    public boolean isSessionPersistenceEnabled();

    /**
     * Returns the count of currently handled sessions.
     *
     * @return the count of known/registered sessions
     */
    public int getSessionCount();

    /**
     * Returns the total count of currently handled sessions.
     *
     * @return the total count of known/registered sessions
     */
    public int getTotalSessionCount();

    /**
     * Registers a {@link SessionObserver observer} associated with each session of this session manager.
     *
     * @param aSessionObserver the session observer
     */
    public void registerObserver(SessionObserver aSessionObserver);

    /**
     * Expires all session dictionary entries of all known session objects.
     */
    public void flushAllSessionDictionaries();

    /**
     * Returns the session that is assigned to the current request.
     *
     * @return the current session
     */
    public Session getCurrentSession();

    /**
     * Returns currently effective context.
     * @return EffectiveContext object
     */
    EffectiveContext getCurrentEffectiveContext();

    /**
     * Returns, if the restored sessions will be validated against the current client configurations.
     *
     * @return {@code true} if the client configurations for the restored sessions will be checked, otherwise {@code
     *         false}
     */
    public boolean isCheckRestoredSessionsEnabled();

    /**
     * Returns the session for the given <em>SessionId</em>. The returned session might be either an existing instance or
     * a newly created.
     *
     * @param aSessionID the <em>SessionId</em> for the session
     * @param aDomain the domain
     *
     * @return the session
     *
     * @throws SystemException if the session cannot be retrieved
     */
    public Session getSession(String aSessionID, Domain aDomain) throws SystemException;


    /**
     * Returns the session for the given <em>SessionId</em>. The returned session might be either an existing instance or
     * a newly created.
     *
     * @param aSessionID the <em>SessionId</em>
     * @param aDomainID the domain id
     *
     * @return the session
     *
     * @see SessionMgr#getSession( String, Domain )
     */
    public Session getSession(String aSessionID, String aDomainID);

    /**
     * Sets the session ID cookie to the given ID.
     *
     * @param aRequest the servlet request
     * @param aResponse the servlet response
     * @param sessionId the new session cookie
     *
     * @return the old session cookie or null
     */
    public String setNewSessionIDCookie(HttpServletRequest aRequest, HttpServletResponse aResponse, String sessionId);

    /**
     * Returns the session cookie of the request.
     *
     * @param aRequest the servlet request
     *
     * @return the session cookie
     */
    public String getSessionCookieValue(ServletRequest aRequest);

    /**
     * Sets the legacy session ID cookie.
     *
     * @param aSessionId a session ID
     * @param aRequest the servlet request
     * @param aResponse the servlet response
     */
    public void setLegacySIDCookie(String aSessionId, HttpServletRequest aRequest, HttpServletResponse aResponse);

    /**
     * Removes the session id cookie.
     */
    public void removeSessionIDCookie();

    /**
     * Looks up the anonymous cookie id from the cookie store.
     *
     * @param domain a domain the cookie lookup is valid for
     * @return anonymous visitor id of the client, or <b>null</b> if no cookie is present in the cookie store
     */
    public String getAnonymousIDFromCookie(final Domain domain);

    /**
     * Sets the anonymous id cookie if its enabled in the current domain.
     */
    public void setAnonymousIDCookie(boolean aLonger);

    /**
     * Sets an exclusive DB removal time for the specified session id.
     *
     * @param sessionId the session id
     * @param domainId the domain id
     * @param aTime the unix time when the session entry is removed from the db
     */
    void setDBRemovalTime(String sessionId, String domainId, long aTime);

    /**
     * Copies the storefront session attributes from the session with the ID aFromSessionID to the session with the ID
     * aToSessionID.
     *
     * @param aSession The session object
     * @param aFromSessionId the source session id
     * @param aToSessionId the target session id
     *
     * @return true flag whether operation was successful
     */
    public boolean copySessionState(Session aSession, String aFromSessionId, String aToSessionId);

    /**
     * Returns the domain specific session timeout value.
     *
     * @param aDomain a domain object
     *
     * @return the timeout in milliseconds
     */
    public int getSessionTimeout(Domain aDomain);

    /**
     * Sets the domain specific session preference timeout in milliseconds
     *
     * @param aDomain a domain object
     * @param timeout the timeout vaue to set
     */
    public void setSessionTimeout(Domain aDomain, int timeout);

    /**
     * Returns a Storefront session for the specified request id and domain.
     *
     * @param aRequestUUID The RequestUUID to create the session
     * @param aDomainID The domain id to create the session for
     *
     * @return a Storefront session or null, if the session cannot be created for the RequestUUID and domain context
     *
     * @see com.dralelor.beehive.core.internal.request.StorefrontSession
     */
    public StorefrontSession getStorefrontSession(String aRequestUUID, String aDomainID);

    /**
     * Creates a Storefront session for the specified request id and domain.
     *
     * @param aRequestUUID The RequestUUID to create the session
     * @param aDomainID The domain id to create the session for
     *
     * @return a Storefront session or null, if the session cannot be created for the RequestUUID and domain context
     *
     * @see com.dralelor.beehive.core.internal.request.StorefrontSession
     */
    public StorefrontSession createStorefrontSession(String aRequestUUID, String aDomainID);

    /**
     * Returns a TemporarySession for the specified request id and domain.
     *
     * @param aRequestUUID The RequestUUID to create the session
     * @param aDomainId The domain id to create the session for
     *
     * @return a temporary session or null, if the session cannot be created for the RequestUUID and domain context
     *
     */
    public TemporarySession getTemporarySession(String aRequestUUID, String aDomainId);

    /**
     * Return the session currency code for this request.
     *
     * @throws SystemException Thrown when we can't determine the home domain for the current request.
     * @return The currency code
     */
    public String getSessionCurrencyCode() throws SystemException;

}
