package com.dralelor.beehive.core.capi.request;

import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Wrapper for the HttpServletRequest used to support cookie parsing.  The default
 * implementation of HttpServletRequest is be wrapped by this class to provide a default
 * implementation of the cookies parsing.
 *
 */
public class HttpServletRequestWrapper extends javax.servlet.http.HttpServletRequestWrapper
{
    /**
     * Create a new request wrapper
     * 
     * @param request request to be wrapped
     */
    public HttpServletRequestWrapper(HttpServletRequest request)
    {
        super(request);
    }

    private boolean _cookiesExtracted = false;
    private CookieParser _cookies;

    /**
     * Parses the the cookies from incoming requests.
     * 
     * @return an array of the cookies for this request, or null if there are none
     */
    public Cookie[] getCookies()
    {
        HttpServletRequest httpRequest = (HttpServletRequest)getRequest();
        
        // The result is cached for the life of this wrapper; cookie headers changed later are not
        // seen.
        if (_cookiesExtracted)
        {
            return _cookies == null ? null : _cookies.getCookies();
        }

        // look for standard cookie mechanism
        if (httpRequest.getHeader("Cookie") == null)
        {
            _cookiesExtracted = true;
            if (_cookies != null)
            {
                // Reset keeps parser state from an earlier extraction from leaking into a request
                // that has no Cookie header.
                _cookies.reset();
            }
            return null;
        }

        if (_cookies == null)
        {
            _cookies = new CookieParser();
        }
        // Every Cookie header is fed to the same parser, so cookies split across several headers
        // are merged.
        for (Enumeration e = httpRequest.getHeaders("Cookie"); e.hasMoreElements();)
        {
            String cookieField = (String)e.nextElement();
            _cookies.addCookieField(cookieField);
        }
        _cookiesExtracted = true;

        return _cookies.getCookies();
    }

}
