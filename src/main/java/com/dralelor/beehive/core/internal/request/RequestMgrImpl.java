package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.RequestMgr;
import com.dralelor.beehive.core.capi.request.ServletRequest;
import com.dralelor.beehive.core.capi.request.ServletResponse;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.foundation.crypt.MD5;

import dw.system.Log;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;

/**
 * Singleton that binds at most one Request to each thread and counts requests. Observers are told
 * when a request is removed and when its response is sent.
 */
public class RequestMgrImpl extends ManagerImpl implements RequestMgr
{
    /**
     * Created eagerly. The constructor is private, so getInstance is the only way to reach this
     * object.
     */
    private static final RequestMgrImpl instance = new RequestMgrImpl();
    /**
     * Static and per thread: attachRequest and removeRequest must run on the same thread for the
     * same request.
     */
    private static final ThreadLocal<Request> requests = new ThreadLocal<>();
    /**
     * registerObserver keeps out null and duplicates. Observers are called in registration order.
     */
    private final List<RequestObserver> observers = new ArrayList<>();
    
    /**
     * Only grows: attachRequest increments it and nothing decrements it.
     */
    private final AtomicInteger totalRequestCount = new AtomicInteger();
    /**
     * Number of requests currently attached: attachRequest increments it and removeRequest
     * decrements it.
     */
    private final AtomicInteger requestCount = new AtomicInteger();
    
    private RequestMgrImpl()
    {
        super();
    }

    /**
     * Returns the instance of the RequestMgrImpl
     *
     * @return the instance
     */
    public static RequestMgrImpl getInstance()
    {
        return instance;
    }
  
    @Override
    public int getRequestCount()
    {
        return requestCount.get();
    }

    @Override
    public int getTotalRequestCount()
    {
        return totalRequestCount.get();
    }

    @Override
    public Request createStorefrontRequest(ServletRequest servletRequest, ServletResponse servletResponse,
                    String aDomainID, Map<String, Object> requestParams)
    {
        // The request is bound to the current thread and gets its initial parameters before the
        // session is resolved and set.
        Request request = createRequest(servletRequest, servletResponse, requestParams);
        SessionMgrImpl sessionMgr = null;
        try
        {
            sessionMgr = (SessionMgrImpl) NamingMgr.getInstance().lookupManager("SessionMgr");
        }
        catch (SystemException rex)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Unable to get Session Manager", rex);
        }
        // get the storefront session
        StorefrontSession session = sessionMgr.getStorefrontSession(servletRequest.getRequestedSessionId(), aDomainID);
        servletRequest.setSession(session);
        request.setSession(session);
        // removeRequest decrements this count and releases this lock in its finally block, so each
        // storefront request must end with removeRequest on the same thread.
        session.incrementCurrentRequestCount();
        session.acquireSessionLock();
        return request;
    }
    
    @Override
    public Request createRequest(ServletRequest servletRequest, ServletResponse servletResponse,
    		                     Map<String, Object> requestParams)
    {
    	// Attaching first binds the request before its parameters are copied, and the request ID
    	// from the parameters is applied last.
    	Request request = new Request(servletRequest, servletResponse);
        attachRequest(request);
        applyInitialRequestParams(request, requestParams);
        return request;
    }
    
    @Override
    public Request createBackofficeRequest(String aSessionID)
    {
        // create request with use case backoffice
        Request request = new Request(createDummyServletRequest(), new ServletResponse());
        attachRequest(request);
        SessionMgrImpl sessionMgr = null;
        try
        {
            sessionMgr = (SessionMgrImpl) NamingMgr.getInstance().lookupManager("SessionMgr");
        }
        catch (SystemException rex)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Unable to get Session Manager", rex);
        }
        // get unique Backoffice session
        BackofficeSession session = sessionMgr.getBackofficeSession(aSessionID);
        request.setSession(session);
        // Unlike the storefront path, no session lock is acquired here.
        session.incrementCurrentRequestCount();
        return request;
    }
    
    @Override
    public Request createTemporaryRequest(String aSessionID)
    {
        return createTemporaryRequest(aSessionID, null);
    }
    
    @Override
    public Request createTemporaryRequest(String aSessionID, String domainID)
    {
        // create request with use case temporary
        Request request = new Request(null, null);
        // This request has neither a servlet request nor a response, so callers of
        // getRequest().getServletRequest() get null for it.
        attachRequest(request);
        SessionMgrImpl sessionMgr = null;
        try
        {
            sessionMgr = (SessionMgrImpl) NamingMgr.getInstance().lookupManager("SessionMgr");
        }
        catch (SystemException rex)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Unable to get Session Manager", rex);
        }

        // A UUID suffix turns "abc" into "abc-" followed by a UUID, so repeated calls with the
        // same ID pass different IDs to getTemporarySession.
        aSessionID = aSessionID + "-" + UUIDMgr.getInstance().createUUIDString();
        TemporarySession session = sessionMgr.getTemporarySession(aSessionID, domainID);
        request.setSession(session);
        return request;
    }
    
    @Override
    public Request createTemporaryRequest(ServletRequest servletRequest, ServletResponse servletResponse,
                    String aDomainID, Map<String, Object> requestParams)
    {
        Request request = createRequest(servletRequest, servletResponse, requestParams);
        SessionMgrImpl sessionMgr = null;
        try
        {
            sessionMgr = (SessionMgrImpl) NamingMgr.getInstance().lookupManager("SessionMgr");
        }
        catch (SystemException rex)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Unable to get Session Manager", rex);
        }
        // the temporary session gets a new SID calculated from the requested session id
        String newSid = sessionMgr.calculateNewSID(servletRequest.getRequestedSessionId());

        TemporarySession session = sessionMgr.getTemporarySession(newSid, aDomainID);
        request.setSession(session);
        return request;
    }
    
    @Override
    public Request createJobRequest(String aSessionID, String aDomainID)
    {
    	// create request
        Request request = new Request(createDummyServletRequest(), new ServletResponse());
        attachRequest(request);
        SessionMgrImpl sessionMgr = null;
        try
        {
            sessionMgr = (SessionMgrImpl) NamingMgr.getInstance().lookupManager("SessionMgr");
        }
        catch (SystemException rex)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Unable to get Session Manager", rex);
            // This is the only factory here that returns null when the session manager lookup
            // fails.
            return null;
        }
        // get unique JobSession
        SessionImpl session = sessionMgr.getJobSession(aSessionID, aDomainID);
        request.setSession(session);
        // Job requests use the http scheme
        request.putObject("_SCHEME", "http");
        session.incrementCurrentRequestCount();
        return request;
    }
    
    /**
     * Returns a new servlet request for a dummy request.
     * 
     * @return the new servlet request, not null
     */
    public ServletRequest createDummyServletRequest()
    {
        return new ServletRequest(null, this.getStandardServletContext(), null);
    }
    
    /**
     * Returns the servlet context of the server environment.
     */
    public ServletContext getStandardServletContext()
    {
        return ServerEnvironment.getInstance().getStandardServletContext();
    }

    @Override
    public Request getRequest()
    {
        return requests.get();
    }

    /**
     * Binds the request to the current thread. An already bound request is removed first.
     * 
     * @param request
     *            the request
     */
    public void attachRequest(Request request)
    {
        // A request still bound here was never removed. It is logged with a stack dump and then
        // removed, which runs observers and releases its session lock before the new request is
        // counted.
        if (requests.get() != null)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
                       "RequestMgrImpl: Internal Error. There is already a request for the given thread.");
            Thread.dumpStack();
            removeRequest();
        }
        requests.set(request);
        requestCount.incrementAndGet();
        totalRequestCount.incrementAndGet();
    }

    @Override
    public void removeRequest()
    {
        Request request = requests.get();
        if (request != null)
        {
            try
            {
                // The request is unbound before observers run, so getRequest() called inside an
                // observer returns null.
                requests.remove();
                requestCount.decrementAndGet();
                ((SessionImpl) request.getSession()).decrementCurrentRequestCount();

                // If an observer throws, the finally block still releases the session lock, and
                // the exception propagates.
                for (RequestObserver observer : observers)
                {
                    observer.requestTerminated(request);
                }
            }
            finally
            {
                // Here unlocking the session just before removing the request
                request.getSession().releaseSessionLock();
            }
            
            // clean up the nested diagnostic context
            Log.getNDC().remove();
        }
        else
        {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
                       "RequestManagerImpl: Can't remove request because there is no request for the given thread.");
        }
    }

    
    public void sendRequestResponse()
    {
        // Does nothing when no request is bound to the current thread.
        Request request = requests.get();
        if (request != null)
        {
            for (RequestObserver observer : observers)
            {
                observer.sendRequestResponse(request);
            }
        }
    }
    
    /**
     * Registers an observer for the listener.
     * 
     * @param aRequestObserver
     *            the requestObserver
     */
    public void registerObserver(RequestObserver aRequestObserver)
    {
        // Duplicates are detected with equals via contains.
        if (aRequestObserver != null && !observers.contains(aRequestObserver))
        {
            observers.add(aRequestObserver);
        }
    }
    
    /**
     * Returns the secure token value from the cookie of the given domain.
     */
    @Override
    public String determineSecureTokenValue(Domain aDomain)
    {
        if (aDomain == null)
        {
            return null;
        }

        String secTokenCookieName = getSecureTokenCookieName(aDomain);
        // Requires a request bound to the current thread that has a servlet request.
        Cookie[] cookies = getRequest().getServletRequest().getCookies();
        String secTokenCookieValue = null;
        if (cookies != null)
        {
            for (int i = 0; i < cookies.length; i++)
            {
                // The name is matched case-insensitively and the first matching cookie wins. The
                // result is null when there are no cookies or none match.
                if (secTokenCookieName.equalsIgnoreCase(cookies[i].getName()))
                {
                    secTokenCookieValue = cookies[i].getValue();
                    break;
                }
            }
        }

        return secTokenCookieValue;
    }
    
    /**
     * Sets a new secure token value at Session and Cookie.
     * @param aDomain The domain where the cookie should be valid
     * @param secure If true, the cookie will only set at a secure connection
     * @return The generated secure token value
     */
    @Override
    public String setNewSecureToken(final Domain aDomain, final boolean secure)
    {
        if (aDomain == null)
        {
            return null;
        }

        java.security.SecureRandom random = null;
        Session session = getRequest().getSession();

        try
        {
            random = SecureRandom.getInstance("SHA1PRNG");
        }
        catch (NoSuchAlgorithmException nsaex)
        {
        }

        // 25 random bytes, which is 200 bits of token material.
        byte[] bytes = new byte[25];
        random.nextBytes(bytes);

        // encode the secure token cookie
        String sessionSecureToken = SecureCookieEncoder.encode(bytes);
        Cookie secureCookie = new Cookie(getSecureTokenCookieName(aDomain), sessionSecureToken);
        secureCookie.setPath("/");
        secureCookie.setComment("Dralelor Secure Token for site " + aDomain.getDisplayName());
        secureCookie.setSecure(secure);
        secureCookie.setMaxAge(-1); // expire with browser session end
        CookieDomain.applyCookieDomain(secureCookie);
        Request request = getRequest();
        // Set through the session manager as an HttpOnly cookie, not via addCookie directly.
        SessionMgrImpl.getInstance().setHttpOnlyCookie(request.getServletResponse(), secureCookie);
        // Write new secure token back to session object
        session.putObject("secToken", sessionSecureToken);
        // Store the ID of the request that created the secure token in the session.
        session.putObject("secTokenReq", determineRequestID(request));

        Logger.logDebug("core", this, "Secure Token cookie set at domain '" + aDomain.getDisplayName() + "'");
        return sessionSecureToken;
    }
    
    /**
     * Removes the secure token value from Session and Cookie.
     * 
     * @param aDomain The domain where the cookie should be removed
     */
    @Override
    public void removeSecureToken(final Domain aDomain)
    {
        if (aDomain == null)
        {
            return;
        }

        Request request = getRequest();
        // Path "/" and applyCookieDomain repeat the settings from setNewSecureToken, because the
        // deleting cookie must match the original's name, path and domain.
        Cookie secureCookie = new Cookie(getSecureTokenCookieName(aDomain), "");
        secureCookie.setPath("/");
        secureCookie.setMaxAge(0); // expire immediately

        CookieDomain.applyCookieDomain(secureCookie);

        request.getServletResponse().addCookie(secureCookie); // add this cookie to response
        // Remove secure token from session object
        request.getSession().removeObject("secToken");
        // Write the new request id since the secure token has been removed.
        request.getSession().putObject("secTokenReq", determineRequestID(request));

        Logger.logDebug("core", this, "Secure Token cookie removed at domain '" + aDomain.getDisplayName()
                        + "'");
    }
    
    /**
     * Determines the id of the request
     */
    private String determineRequestID(final Request request)
    {
        // Cut off up to two trailing dash-separated parts to get the initial request ID.
        String secureTokenRequestID = request.getRequestID();
        // Example: "a-b-c-d" gives "a-b", and "abc-1" gives "abc". Because index must be above 0,
        // a dash in the first position is never cut, so "-x" stays unchanged.
        int index = secureTokenRequestID.lastIndexOf('-');
        if (index > 0)
        {
            secureTokenRequestID = secureTokenRequestID.substring(0, index);
        }
        index = secureTokenRequestID.lastIndexOf('-');
        if (index > 0)
        {
            secureTokenRequestID = secureTokenRequestID.substring(0, index);
        }
        return secureTokenRequestID;
    }
    
    /**
     * Return the secure token cookie name for the given <code>Domain</code>.
     */
    private String getSecureTokenCookieName(final Domain domain)
    {
        // The name depends only on getDomainName, not on the display name, so each domain name
        // gets its own cookie, "dwsecuretoken_" followed by the hash.
        String domainNameMD5 = MD5.hash(domain.getDomainName());
        
        StringBuilder cookieName = new StringBuilder("dwsecuretoken")
                        .append("_");
        cookieName.append(domainNameMD5);
        
        return cookieName.toString();
    }
    
    /**
     * Copies requestParams to the given request.
     * 
     * @param request
     *            request consumed by
     * @param requestParams
     *            the passed in request parameters
     */
    private void applyInitialRequestParams(Request request, Map<String, Object> requestParams)
    {
        if (requestParams == null)
        {
            return;
        }

        // Every entry is copied, including the request ID key and null values.
        for (String key : requestParams.keySet())
        {
            request.putObject(key, requestParams.get(key));
        }
        
        // Special handling for the requestID
        String requestID = (String) requestParams.get(RequestInformation.REQUEST_ID);
        if (requestID != null)
        {
            request.setRequestID(requestID);
        }
    }

}
