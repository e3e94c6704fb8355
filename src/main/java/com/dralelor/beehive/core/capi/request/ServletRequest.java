package com.dralelor.beehive.core.capi.request;

import com.dralelor.beehive.core.internal.request.RequestInformation;
import com.dralelor.beehive.core.internal.url.URLEncoderImpBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * As access to the JSP servlet request is discouraged in non-JSP scripts, <em>ServletRequest</em> is an abstraction of
 * the javax.servlet.http.HttpServletRequest. This class can be retrieved via the <em>Request</em> providers of the
 * <em>Request</em> object {@see Request}, e.g. <code>request.getServletRequest()</code>. This class provides a
 * subset of the same access methods as the <em>javax.servlet.http.HttpServletRequest</em> class.
 *
 * @see com.dralelor.beehive.core.capi.request.Request
 * @see javax.servlet.http.HttpServletRequest
 */
public class ServletRequest implements HttpServletRequest {

    /**
     * Constant that defines the request header that holds the script name.
     */
    public static final String HEADER_SCRIPT_NAME = "x-is-script_name";

    /**
     * Shared stateless enumeration returned when there is no underlying request, so callers
     * iterating names or headers never receive null. It always reports no elements and throws
     * NoSuchElementException if advanced.
     */
    private static final Enumeration EMPTY_ENUMERATION = new Enumeration() {
        public boolean hasMoreElements() {
            return false;
        }

        public Object nextElement() {
            throw new NoSuchElementException();
        }
    };

    /**
     * The wrapped request may be null. Every accessor checks it first and falls back to a fixed
     * default, such as null, an empty string, -1 or an empty enumeration, rather than failing.
     */
    private HttpServletRequest servletRequest;
    private ServletContext servletContext;
    private ServletConfig servletConfig;
    private HttpSession session;
    private String requestedSessionID;
    private boolean requestedSessionIDFromCookie;

    /**
     * Attribute store used only while no underlying request is set. Once a request is present,
     * plain attributes go to it instead and this map is no longer consulted.
     */
    protected final HashMap attributes = new HashMap();
    /**
     * Optional map for attributes whose names carry CUSTOM_ATTRIBUTE_PREFIX. Keys are stored with
     * the prefix removed, so "T_foo" is kept under "foo".
     */
    private Map customAttributes;

    private final static String CUSTOM_ATTRIBUTE_PREFIX = "T_";

    /**
     * Constructor.
     */
    public ServletRequest() {
    }

    /**
     * Constructor.
     * @param aServletRequest a servlet request
     * @param aContext a servlet context
     * @param aConfig a servlet configuration
     */
    public ServletRequest(HttpServletRequest aServletRequest, ServletContext aContext, ServletConfig aConfig) {
        this.servletRequest = aServletRequest;
        this.servletContext = aContext;
        this.servletConfig = aConfig;
        // Session details are read only when a request exists. Otherwise requestedSessionID stays
        // null and the cookie flag stays false, so isRequestedSessionIdFromURL reports false.
        if (this.servletRequest != null) {
            RequestInformation requestInfo = new RequestInformation(this.servletRequest);
            this.requestedSessionID = requestInfo.getSessionID();
            this.requestedSessionIDFromCookie = requestInfo.isSessionIDFromCookie();
        }
    }

    /**
     * Constructor.
     * @param aServletRequest a servlet request
     * @param aContext a servlet context
     * @param aConfig a servlet configuration
     * @param requestInfo the {@link RequestInformation} object of the request that contains the request session
     *            information
     */
    public ServletRequest(HttpServletRequest aServletRequest, ServletContext aContext, ServletConfig aConfig,
				  RequestInformation requestInfo) {
        this.servletRequest = aServletRequest;
        this.servletContext = aContext;
        this.servletConfig = aConfig;
        // Both the request and the supplied information must be present. If either is null the
        // requested session fields keep their defaults, null and false.
        if (this.servletRequest != null && requestInfo != null) {
            this.requestedSessionID = requestInfo.getSessionID();
            this.requestedSessionIDFromCookie = requestInfo.isSessionIDFromCookie();
        }
    }

    /**
     * Replaces only the wrapped request. requestedSessionID and the cookie flag were fixed at
     * construction and are not recomputed here.
     */
    public void setHttpServletRequest(HttpServletRequest aServletRequest) {
        this.servletRequest = aServletRequest;
    }

    /**
     * Sets the character encoding. If the request is not an HTTP Request the method will do nothing.
     * @param encoding the character encoding
     * @throws UnsupportedEncodingException an unsupported encoding occurs, if the value is not a supported encoding
     * @see javax.servlet.http.HttpServletRequest#setCharacterEncoding
     */
    public void setCharacterEncoding(String encoding) throws UnsupportedEncodingException {
        if (servletRequest != null) {
            servletRequest.setCharacterEncoding(encoding);
        }
    }

    /**
     * Gets the parameter map. If the request is not an HTTP Request the method will return null.
     * @return map for the request's parameters
     * @see javax.servlet.http.HttpServletRequest#getParameterMap()
     */
    public Map getParameterMap() {
        if (servletRequest != null) {
            return servletRequest.getParameterMap();
        }
        return null;
    }

    /**
     * Removes the specified attribute from this request.
     * @param name the request to be removed
     * @see javax.servlet.http.HttpServletRequest#removeAttribute
     */
    public void removeAttribute(String name) {
        if (name == null) {
            throw new NullPointerException("Attribute name cannot be null");
        }

        // Prefixed names are routed to the custom map only while that map is set. Without it, "T_"
        // names fall through to the wrapped request like any other name.
        Map custom = getCustom();
        // Without a request and without a matching custom map, the name is removed from the local
        // attributes map, where setAttribute placed it while requestless.
        if (custom != null && name.startsWith(CUSTOM_ATTRIBUTE_PREFIX)) {
            custom.remove(name.substring(CUSTOM_ATTRIBUTE_PREFIX.length()));
        } else if (servletRequest != null) {
            servletRequest.removeAttribute(name);
        } else {
            attributes.remove(name);
        }
    }

    /**
     * Returns the preferred <em>Locale</em> that the client will accept content in, based on the Accept-Language header.
     * If the request is not an HTTP Request the method will return null.
     * @return a possible <em>Locale</em> to be used in the response
     * @see javax.servlet.http.HttpServletRequest#getLocale
     */
    public Locale getLocale() {
        if (servletRequest != null) {
            return servletRequest.getLocale();
        }
        return null;
    }

    /**
     * Returns an Enumeration of Locale objects indicating, in decreasing order starting with the preferred locale, the
     * locales that are acceptable to the client based on the Accept-Language header. If the client did not specify a
     * preferred language, this method returns a list containing one Locale, the default locale for the server. If the
     * request is not an HTTP Request the method will return null.
     * @return Enumeration java.util.Locale
     * @see javax.servlet.http.HttpServletRequest#getLocales
     */
    public Enumeration getLocales() {
        if (servletRequest != null) {
            return servletRequest.getLocales();
        }
        return null;
    }

    /**
     * Returns a boolean indicating if the request was made using a secure transport (such as HTTPS). If the request is
     * not an HTTP Request the method will return false.
     * @return true if the request was made using a secure transport, otherwise false
     * @see javax.servlet.http.HttpServletRequest#isSecure
     */
    public boolean isSecure() {
        if (servletRequest != null) {
            return servletRequest.isSecure();
        }
        return false;
    }

    /**
     * Returns a RequestDispatcher object that acts as a wrapper for the resource located at the given path. If the
     * request is not an HTTP Request the method will return null.
     * @param path a String specifying the pathname to the resource
     * @return a RequestDispatcher object that acts as a wrapper for the resource at the specified path
     * @see javax.servlet.http.HttpServletRequest#getRequestDispatcher
     */
    public RequestDispatcher getRequestDispatcher(String path) {
        if (servletRequest != null) {
            return servletRequest.getRequestDispatcher(path);
        }
        return null;
    }

    /**
     * Returns all values of the specified request header. If the request is not an HTTP Request the method will return
     * null.
     * @param name the header name
     * @return an Enumeration containing the values of the header
     * @see javax.servlet.http.HttpServletRequest#getHeaders
     */
    public Enumeration getHeaders(String name) {
        if (servletRequest != null) {
            return servletRequest.getHeaders(name);
        }
        return null;
    }

    /**
     * Returns that portion of the request URI that indicates the context of the request.
     * @return a String specifying the portion of the request URI that indicates the context of the request
     * @see javax.servlet.http.HttpServletRequest#getContextPath
     */
    public String getContextPath() {
        if (servletRequest != null) {
            return servletRequest.getContextPath();
        }
        return null;
    }

    /**
     * Returns a boolean indicating whether the authenticated user is included in the specified logical "role".
     * @param role a String specifying the name of the role
     * @return a boolean indicating whether the user making this request belongs to a given role
     * @see javax.servlet.http.HttpServletRequest#isUserInRole
     */
    public boolean isUserInRole(String role) {
        if (servletRequest != null) {
            return servletRequest.isUserInRole(role);
        }
        return false;
    }

    /**
     * Returns a java.security.Principal object containing the name of the current authenticated user.
     * @return a java.security.Principal containing the name of the user making this request
     * @see javax.servlet.http.HttpServletRequest#getUserPrincipal
     */
    public Principal getUserPrincipal() {
        if (servletRequest != null) {
            return servletRequest.getUserPrincipal();
        }
        return null;
    }

    /**
     * Reconstructs the URL the client used to make the request. The returned URL contains a protocol, server name, port
     * number, and server path, but it does not include query string parameters.
     * @return a StringBuffer object containing the reconstructed URL
     * @see javax.servlet.http.HttpServletRequest#getRequestURL
     */
    public StringBuffer getRequestURL() {
        if (servletRequest != null) {
            return servletRequest.getRequestURL();
        }
        return null;
    }

    /**
     * Returns, if this <em>ServletRequest</em> is valid. A <em>ServletRequest</em> is not valid, if it is a wrapped
     * proprietary request without an underlying HTTP Request.
     * @return true, if this <em>ServletRequest</em> is valid, otherwise false
     */
    public boolean isHTTPRequest() {
        return this.servletRequest != null;
    }

    /**
     * Returns the <em>ServletContext</em> of this application.
     * @return the <em>ServletContext</em>
     */
    public ServletContext getServletContext() {
        return this.servletContext;
    }

    /**
     * Returns the <em>ServletConfig</em> of this application.
     * @return the <em>ServletConfig</em>
     */
    public ServletConfig getServletConfig() {
        return this.servletConfig;
    }

    /**
     * Returns the contents size of the HTTP request.
     * @return the contents size of the HTTP request.
     * @see javax.servlet.http.HttpServletRequest#getContentLength()
     */
    public int getContentLength() {
        // With no request, 0 is returned. This mirrors an empty body rather than the -1 the
        // servlet API uses for an unknown length.
        return this.servletRequest != null ? this.servletRequest.getContentLength() : 0;
    }

    /**
     * Returns the contents type of the HTTP request.
     * @return the contents type of the HTTP request.
     * @see javax.servlet.http.HttpServletRequest#getContentType()
     */
    public String getContentType() {
        return this.servletRequest != null ? this.servletRequest.getContentType() : "text/plain";
    }

    /**
     * Returns the protocol of the request.
     * @return the protocol of the request.
     * @see javax.servlet.http.HttpServletRequest#getProtocol()
     */
    public String getProtocol() {
        return this.servletRequest != null ? this.servletRequest.getProtocol() : "";
    }

    /**
     * Returns the scheme of the request.
     * @return the scheme of the request.
     * @see javax.servlet.http.HttpServletRequest#getScheme()
     */
    public String getScheme() {
        return this.servletRequest != null ? this.servletRequest.getScheme() : "";
    }

    /**
     * Returns the server name of the request.
     * @return the server name of the request.
     * @see javax.servlet.http.HttpServletRequest#getServerName()
     */
    public String getServerName() {
        return this.servletRequest != null ? this.servletRequest.getServerName() : "";
    }

    /**
     * Returns the server port of the request.
     * @return the server port of the request.
     * @see javax.servlet.http.HttpServletRequest#getServerPort()
     */
    public int getServerPort() {
        // -1 marks that there is no request and so no port is known.
        return this.servletRequest != null ? this.servletRequest.getServerPort() : -1;
    }

    /**
     * Returns the remote address of the request.
     * @return the remote address of the request.
     * @see javax.servlet.http.HttpServletRequest#getRemoteAddr()
     */
    public String getRemoteAddr() {
        return this.servletRequest != null ? this.servletRequest.getRemoteAddr() : "";
    }

    /**
     * Returns the remote host of the request.
     * @return the remote host of the request.
     * @see javax.servlet.http.HttpServletRequest#getRemoteHost()
     */
    public String getRemoteHost() {
        return this.servletRequest != null ? this.servletRequest.getRemoteHost() : "";
    }

    /**
     * Returns the real path of a given virtual path.
     * @param aPath a virtual path
     * @return the real path
     * @see javax.servlet.ServletContext#getRealPath(String)
     */
    @Deprecated
    public String getRealPath(String aPath) {
        return this.servletContext != null ? this.servletContext.getRealPath(aPath) : "";
    }

    /**
     * Returns the input stream from the request.
     * @return the responsible input stream
     * @throws IOException exception if if no stream is available
     * @see javax.servlet.http.HttpServletRequest#getInputStream()
     */
    public ServletInputStream getInputStream() throws IOException {
        // Fails instead of returning null, so callers reading the body always get a usable stream
        // or an exception.
        if (this.servletRequest == null) {
            throw new IOException("No InputStream available.");
        }
        return this.servletRequest.getInputStream();
    }

    /**
     * Returns the request parameter.
     * @param aName a parameter name
     * @return the parameter as a String value
     * @see javax.servlet.http.HttpServletRequest#getParameter(String)
     */
    public String getParameter(String aName) {
        String result = null;
        if (this.servletRequest != null) {
            // The return value is discarded. Only the side effect of enumerating the names on the
            // wrapped request, if any, is kept before the single value is read.
            getParameterNames();
            result = this.servletRequest.getParameter(aName);
        }
        return result;
    }

    /**
     * Returns all values of a request parameter.
     * @param aName a parameter name
     * @return the parameter values as a String array
     * @see javax.servlet.http.HttpServletRequest#getParameterValues(String)
     */
    public String[] getParameterValues(String aName) {
        String[] results = null;
        if (this.servletRequest != null) {
            results = this.servletRequest.getParameterValues(aName);
        }
        return results;
    }

    /**
     * Returns all request parameter names.
     * @return the request parameter names
     * @see javax.servlet.http.HttpServletRequest#getParameterNames()
     */
    public Enumeration getParameterNames() {
        // Callers get an empty enumeration instead of null when there is no request.
        Enumeration result = EMPTY_ENUMERATION;
        if (null != this.servletRequest) {
            result = this.servletRequest.getParameterNames();
        }
        return result;
    }

    /**
     * Package-private hook for attaching the map that backs "T_"-prefixed attributes. Passing null
     * turns off prefix routing for get, set and remove.
     */
    void setCustom(Map custom) {
        customAttributes = custom;
    }

    private Map getCustom() {
        return customAttributes;
    }

    /**
     * Sets an attribute to the request scope.
     * @param anAttributeName an attribute name
     * @param anObject object to be placed as the attribute's value to the request scope
     * @see javax.servlet.ServletRequest#setAttribute
     */
    public void setAttribute(String anAttributeName, Object anObject) {
        if (anAttributeName == null) {
            throw new NullPointerException("ServletRequest attribute name cannot be null");
        }

        Map custom = getCustom();
        // Precedence is the custom map for prefixed names, then the wrapped request, then the
        // local map. getAttribute must follow the same order, or a value stored by one path cannot
        // be read back by the other.
        if (custom != null && anAttributeName.startsWith(CUSTOM_ATTRIBUTE_PREFIX)) {
            // The prefix is stripped before storing, e.g. "T_color" is stored under "color". A
            // name of exactly "T_" therefore maps to the empty key.
            custom.put(anAttributeName.substring(CUSTOM_ATTRIBUTE_PREFIX.length()), anObject);
        } else if (servletRequest != null) {
            this.servletRequest.setAttribute(anAttributeName, anObject);
        } else {
            attributes.put(anAttributeName, anObject);
        }
    }

    /**
     * Returns an attribute value from the request scope.
     * @param aName an attribute name
     * @return the attribute value or null
     * @see javax.servlet.ServletRequest#getAttribute
     */
    public Object getAttribute(String aName) {
        if (aName == null) {
            throw new NullPointerException("ServletRequest attribute name cannot be null");
        }

        Object result = null;

        Map custom = getCustom();

        if (custom != null && aName.startsWith(CUSTOM_ATTRIBUTE_PREFIX)) {
            result = custom.get(aName.substring(CUSTOM_ATTRIBUTE_PREFIX.length()));
        } else {
            // Reads the local map only when there is no request. This matches where setAttribute
            // placed the value in that state.
            result = this.servletRequest != null ? this.servletRequest.getAttribute(aName) : attributes.get(aName);
        }

        return result;
    }

    /**
     * Returns all attributes name from the request scope.
     * @return an Enumeration with the attribute name values
     * @see javax.servlet.ServletRequest#getAttributeNames
     */
    public Enumeration getAttributeNames() {
        // Lists only the wrapped request's names. Custom-map entries and the local attributes map
        // are never included, even when they hold values.
        return this.servletRequest != null ? this.servletRequest.getAttributeNames() : EMPTY_ENUMERATION;
    }

    /**
     * Returns a reader to pull data from the request.
     * @return a reader to pull data from the request
     * @throws IOException an IOExceptrion if the reader could not be created
     * @see javax.servlet.ServletRequest#getReader
     */
    public BufferedReader getReader() throws IOException {
        if (this.servletRequest == null) {
            throw new IOException("No Reader available.");
        }
        return this.servletRequest.getReader();
    }

    /**
     * Returns the character encoding of the request.
     * @return the character encoding
     * @see javax.servlet.ServletRequest#getCharacterEncoding
     */
    public String getCharacterEncoding() {
        return this.servletRequest != null ? this.servletRequest.getCharacterEncoding() : "";
    }

    /**
     * Returns all cookies provided with this request in an array. If the request is not an HTTP Request the method will
     * return an empty array.
     * @return the cookies
     * @see javax.servlet.http.HttpServletRequest#getCookies
     */
    public Cookie[] getCookies() {
        // Returns a fresh empty array with no request. With a request, the container's result is
        // passed through unchanged.
        return this.servletRequest != null ? this.servletRequest.getCookies() : new Cookie[]{};
    }

    /**
     * Returns the method used for the HTTP request. If the request is not an HTTP Request the method will return an
     * empty string.
     * @return the method used for the HTTP request
     * @see javax.servlet.http.HttpServletRequest#getMethod
     */
    public String getMethod() {
        return this.servletRequest != null ? this.servletRequest.getMethod() : "";
    }

    /**
     * Returns the request uri. If the request is not an HTTP Request the method will return an empty string.
     * @return the request uri
     * @see javax.servlet.http.HttpServletRequest#getRequestURI
     */
    public String getRequestURI() {
        return this.servletRequest != null ? this.servletRequest.getRequestURI() : "";
    }

    /**
     * Returns the external request uri. If the request is not an HTTP Request the method will return null.
     * @return the external request uri
     */
    public String getExternalRequestURI() {

        if ( this.servletRequest != null ) {

            final String externalServletPath;
            // The path prefix comes from the default store path for storefront URL calls, and from
            // the script name header otherwise.
            if (isStorefrontURLCall()) {
                externalServletPath = URLEncoderImpBase.getDefaultStorePath();
            } else {
                externalServletPath = getHeader(HEADER_SCRIPT_NAME);
            }
            // If the header is absent or getPathInfo returns null, string concatenation inserts
            // the text "null", e.g. "/s/site" + null gives "/s/sitenull".
            return externalServletPath + getPathInfo();
        } else {
            return null;
        }

    }

    /**
     * Returns the servlet path of the request. If the request is not an HTTP Request the method will return an empty
     * string.
     * @return the servlet path
     * @see javax.servlet.http.HttpServletRequest#getServletPath
     */
    public String getServletPath() {
        return this.servletRequest != null ? this.servletRequest.getServletPath() : "";
    }

    /**
     * Returns the path info of the request. If the request is not an HTTP Request the method will return an empty
     * string.
     * @return the path info
     * @see javax.servlet.http.HttpServletRequest#getPathInfo
     */
    public String getPathInfo() {
        return this.servletRequest != null ? this.servletRequest.getPathInfo() : "";
    }

    /**
     * Returns the path translated of the request. If the request is not an HTTP Request the method will return an empty
     * string.
     * @return the path translated
     * @see javax.servlet.http.HttpServletRequest#getPathTranslated
     */
    public String getPathTranslated() {
        return this.servletRequest != null ? this.servletRequest.getPathTranslated() : "";
    }

    /**
     * Returns the query string of the request. If the request is not an HTTP Request the method will return an empty
     * string.
     * @return the query string
     * @see javax.servlet.http.HttpServletRequest#getQueryString
     */
    public String getQueryString() {
        return this.servletRequest != null ? this.servletRequest.getQueryString() : "";
    }

    /**
     * Returns the remote user of the request. If the request is not an HTTP Request the method will return an empty
     * string.
     * @return the remote user
     * @see javax.servlet.http.HttpServletRequest#getRemoteUser
     */
    public String getRemoteUser() {
        return this.servletRequest != null ? this.servletRequest.getRemoteUser() : "";
    }

    /**
     * Returns the auth type of the request. If the request is not an HTTP Request the method will return an empty
     * string.
     * @return the auth type
     * @see javax.servlet.http.HttpServletRequest#getAuthType
     */
    public String getAuthType() {
        return this.servletRequest != null ? this.servletRequest.getAuthType() : "";
    }

    /**
     * Returns the value of the header of the request. If the request is not an HTTP Request the method will return null.
     * @param aHeaderName a header name
     * @return the value of the header
     * @see javax.servlet.http.HttpServletRequest#getHeader
     */
    public String getHeader(String aHeaderName) {
        return this.servletRequest != null ? this.servletRequest.getHeader(aHeaderName) : null;
    }

    /**
     * Returns the integer value of the header of the request. If the request is not an HTTP Request the method will
     * return 0.
     * @param aHeaderName a header name
     * @return the value of the header
     * @see javax.servlet.http.HttpServletRequest#getIntHeader
     */
    public int getIntHeader(String aHeaderName) {
        return this.servletRequest != null ? this.servletRequest.getIntHeader(aHeaderName) : 0;
    }

    /**
     * Returns the date value of the header of the request. If the request is not an HTTP Request the method will return
     * 0.
     * @param aHeaderName a header name
     * @return the date value of the header
     * @see javax.servlet.http.HttpServletRequest#getDateHeader
     */
    public long getDateHeader(String aHeaderName) {
        return this.servletRequest != null ? this.servletRequest.getDateHeader(aHeaderName) : 0L;
    }

    /**
     * Returns all names of the headers provided with this request in an Enumeration. If the request is not an HTTP
     * Request the method will return an empty Enumeration.
     * @return the names of the headers provided with this request in an Enumeration
     * @see javax.servlet.http.HttpServletRequest#getHeaderNames
     */
    public Enumeration getHeaderNames() {
        return this.servletRequest != null ? this.servletRequest.getHeaderNames() : EMPTY_ENUMERATION;
    }

    /**
     * Set the session of the request.
     * @param aSession the session
     */
    public void setSession(HttpSession aSession) {
        this.session = aSession;
    }

    /**
     * Returns the session of the request. The create flag is ignored.
     * @return the session
     * @see javax.servlet.http.HttpServletRequest#getSession()
     */
    public HttpSession getSession(boolean create) {
        // The create flag has no effect. The session is only what setSession assigned, and may be
        // null even when create is true.
        return this.session;
    }

    /**
     * Returns the session of the request.
     * @return the session
     * @see javax.servlet.http.HttpServletRequest#getSession()
     */
    public HttpSession getSession() {
        return this.session;
    }

    /**
     * Returns the session ID of the requested session, that is included in the cookie/URL of the request.
     * @return the session ID as String or null if no session ID was found
     * @see javax.servlet.http.HttpServletRequest#getRequestedSessionId()
     */
    public String getRequestedSessionId() {
        return requestedSessionID;
    }

    /**
     * Returns a boolean indicating whether the requested session ID is still valid.
     * @return whether the requested session ID is still valid
     * @see javax.servlet.http.HttpServletRequest#isRequestedSessionIdValid()
     */
    public boolean isRequestedSessionIdValid() {
        // Valid only when a session was assigned and its ID equals the ID taken from the incoming
        // request. If no ID was requested, this is always false.
        return this.session != null && this.session.getId().equals(this.requestedSessionID);
    }

    /**
     * Returns a boolean indicating whether the session information is included in a cookie.
     * @return a boolean indicating whether the session information is included in a cookie
     * @see javax.servlet.http.HttpServletRequest#isRequestedSessionIdFromCookie()
     */
    public boolean isRequestedSessionIdFromCookie() {
        return this.requestedSessionIDFromCookie;
    }

    /**
     * Returns a boolean indicating whether the session was encoded as URL parameter.
     * @return a boolean indicating whether the session was encoded as URL parameter
     * @see javax.servlet.http.HttpServletRequest#isRequestedSessionIdFromURL()
     * @deprecated use isRequestedSessionIdFromURL instead.
     */
    @Deprecated
    public boolean isRequestedSessionIdFromUrl() {
        return isRequestedSessionIdFromURL();
    }

    /**
     * Returns a boolean indicating whether the session was encoded as URL parameter.
     * @return a boolean indicating whether the session was encoded as URL parameter
     * @see javax.servlet.http.HttpServletRequest#isRequestedSessionIdFromURL()
     */
    public boolean isRequestedSessionIdFromURL() {
        // An ID that was requested but did not come from a cookie counts as coming from the URL.
        // With no requested ID, both the cookie and URL checks report false.
        return requestedSessionID != null && !requestedSessionIDFromCookie;
    }

    /**
     * Returns the port of the client host that sent the request. If the request is not an HTTP Request the method will
     * return -1.
     * @return the client port
     * @see javax.servlet.http.HttpServletRequest#getRemotePort
     */
    public int getRemotePort() {
        return (servletRequest != null) ? servletRequest.getRemotePort() : -1;
    }

    /**
     * Returns the host name of the interface on which the request was received. If the request is not an HTTP Request
     * the method will return an empty string.
     * @return the local host name
     * @see javax.servlet.http.HttpServletRequest#getLocalName
     */
    public String getLocalName() {
        return (servletRequest != null) ? servletRequest.getLocalName() : "";
    }

    /**
     * Returns the IP of the interface on which the request was received. If the request is not an HTTP Request the
     * method will return an empty string.
     * @return the local IP
     * @see javax.servlet.http.HttpServletRequest#getLocalAddr
     */
    public String getLocalAddr() {
        return (servletRequest != null) ? servletRequest.getLocalAddr() : "";
    }

    /**
     * Returns the port of the interface on which the request was received. If the request is not an HTTP Request the
     * method will return -1.
     * @return the local port
     * @see javax.servlet.http.HttpServletRequest#getLocalPort
     */
    public int getLocalPort() {
        return (servletRequest != null) ? servletRequest.getLocalPort() : -1;
    }

    /**
     * Returns whether the request was sent by an ONREQUEST call, i.e. whether the header field "x-is-notify" has the
     * value "ONREQUEST".
     * @return {@code true} if the request was made for an ONREQUEST call, otherwise {@code false}
     */
    public boolean isOnRequestCall() {
        if (this.servletRequest != null) {
            // The constant is the receiver, so a missing header yields false instead of a
            // NullPointerException.
            return "ONREQUEST".equals(servletRequest.getHeader("x-is-notify"));
        }

        return false;
    }

    /**
     * Returns whether the request is marked as a Storefront URL request by the request attribute
     * "_isStorefrontURLRequest".
     * @return {@code true} if this is regarded a Storefront URL request
     */
    public boolean isStorefrontURLCall() {
        if (this.servletRequest != null) {
            // Reference comparison with Boolean.TRUE. Only that cached instance matches; a
            // separately constructed Boolean with value true would not be recognised.
            return this.servletRequest.getAttribute("_isStorefrontURLRequest") == Boolean.TRUE;
        }

        return false;
    }

    /**
     * Returns whether a redirect to the storefront is requested for this request.
     * @return whether a redirecto to the storefront is requested.
     */
    public boolean isStorefrontURLRedirectRequested() {
        if (this.servletRequest != null) {
            // Same identity check against Boolean.TRUE as isStorefrontURLCall.
            return this.servletRequest.getAttribute("_isStorefrontURLRedirect") == Boolean.TRUE;
        }

        return false;
    }

    /**
     * Method retrieves and returns the HTTP referrer URL from the underlying
     * HTTP servlet request.
     *
     * @return The HTTP referrer URL or <code>null</code> if not available.
     */
    public String getReferrer() {
        if (this.servletRequest != null) {
            // Uses the HTTP header spelling "referer", not the method's spelling.
            return servletRequest.getHeader("referer");
        }
        return null;
    }
    /**
     * Returns the contents size of the HTTP request as long.
     * @return the contents size of the HTTP request.
     * @see javax.servlet.ServletRequest#getContentLengthLong()
     */
    public long getContentLengthLong() {
        return this.servletRequest != null ? this.servletRequest.getContentLengthLong() : 0;
    }

    /**
     * Changes the session ID of the session of the HTTP request.
     * @return the new session ID.
     * @see javax.servlet.http.HttpServletRequest#changeSessionId()
     */
    public String changeSessionId() {
        if (this.servletRequest == null) {
            throw new IllegalStateException("No session of an HTTP request");
        }
        return this.servletRequest.changeSessionId();
    }

    /**
     * Upgrades the connection of the HTTP request.
     * @see javax.servlet.http.HttpServletRequest#upgrade(Class)
     */
    public <T extends javax.servlet.http.HttpUpgradeHandler> T upgrade(Class<T> handlerClass) throws IOException, javax.servlet.ServletException {
        if (this.servletRequest == null) {
            throw new IllegalStateException("No connection of an HTTP request");
        }
        return this.servletRequest.upgrade(handlerClass);
    }
    /**
     * Authenticates the user of the HTTP request.
     * @see javax.servlet.http.HttpServletRequest#authenticate()
     */
    public boolean authenticate(javax.servlet.http.HttpServletResponse response) throws IOException, javax.servlet.ServletException {
        return this.servletRequest != null && this.servletRequest.authenticate(response);
    }

    /**
     * Logs the user of the HTTP request in.
     * @see javax.servlet.http.HttpServletRequest#login()
     */
    public void login(String username, String password) throws javax.servlet.ServletException {
        if (this.servletRequest == null) {
            throw new javax.servlet.ServletException("No HTTP request to log in");
        }
        this.servletRequest.login(username, password);
    }

    /**
     * Logs the user of the HTTP request out.
     * @see javax.servlet.http.HttpServletRequest#logout()
     */
    public void logout() throws javax.servlet.ServletException {
        if (this.servletRequest != null) {
            this.servletRequest.logout();
        }
    }

    /**
     * Returns the parts of the multipart HTTP request.
     * @see javax.servlet.http.HttpServletRequest#getParts()
     */
    public java.util.Collection<javax.servlet.http.Part> getParts() throws IOException, javax.servlet.ServletException {
        if (this.servletRequest == null) {
            throw new javax.servlet.ServletException("No multipart HTTP request");
        }
        return this.servletRequest.getParts();
    }

    /**
     * Returns one part of the multipart HTTP request.
     * @see javax.servlet.http.HttpServletRequest#getPart()
     */
    public javax.servlet.http.Part getPart(String name) throws IOException, javax.servlet.ServletException {
        if (this.servletRequest == null) {
            throw new javax.servlet.ServletException("No multipart HTTP request");
        }
        return this.servletRequest.getPart(name);
    }

    /**
     * Puts the HTTP request into asynchronous mode.
     * @see javax.servlet.http.HttpServletRequest#startAsync()
     */
    public javax.servlet.AsyncContext startAsync() {
        if (this.servletRequest == null) {
            throw new IllegalStateException("A request without an HTTP request does not support asynchronous mode");
        }
        return this.servletRequest.startAsync();
    }

    /**
     * Puts the HTTP request into asynchronous mode with the given request and response.
     * @see javax.servlet.http.HttpServletRequest#startAsync()
     */
    public javax.servlet.AsyncContext startAsync(javax.servlet.ServletRequest request, javax.servlet.ServletResponse response) {
        if (this.servletRequest == null) {
            throw new IllegalStateException("A request without an HTTP request does not support asynchronous mode");
        }
        return this.servletRequest.startAsync(request, response);
    }

    /**
     * Tells whether the HTTP request is in asynchronous mode.
     * @see javax.servlet.http.HttpServletRequest#isAsyncStarted()
     */
    public boolean isAsyncStarted() {
        return this.servletRequest != null && this.servletRequest.isAsyncStarted();
    }

    /**
     * Tells whether the HTTP request supports asynchronous mode.
     * @see javax.servlet.http.HttpServletRequest#isAsyncSupported()
     */
    public boolean isAsyncSupported() {
        return this.servletRequest != null && this.servletRequest.isAsyncSupported();
    }

    /**
     * Returns the asynchronous context of the HTTP request.
     * @see javax.servlet.http.HttpServletRequest#getAsyncContext()
     */
    public javax.servlet.AsyncContext getAsyncContext() {
        if (this.servletRequest == null) {
            throw new IllegalStateException("A request without an HTTP request is not in asynchronous mode");
        }
        return this.servletRequest.getAsyncContext();
    }

    /**
     * Returns the dispatcher type of the HTTP request.
     * @see javax.servlet.http.HttpServletRequest#getDispatcherType()
     */
    public javax.servlet.DispatcherType getDispatcherType() {
        return this.servletRequest != null ? this.servletRequest.getDispatcherType() : javax.servlet.DispatcherType.REQUEST;
    }

}
