package com.dralelor.beehive.core.capi.request;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * If enabled, installs the DW-customized cookie parser into the incoming
 * HttpServletRequest, instead of the service container-provided one.  If this
 * behavior is disabled, the request is not changed.
 *
 * To disable this, set the property 'dralelor.cookie.useDWCookieParser' to false,
 * and restart the instance.
 */
public class CookieParsingFilter implements Filter
{
    private boolean useDWCookieParser = true;


    public void init(FilterConfig filterConfig) throws ServletException
    {
        // Any value other than a case-insensitive "true" turns the custom parser off. The setting
        // is read once here, so a change needs a restart.
        String useDWCP =
                PropertyMgr.getInstance().getProperty("dralelor.cookie.useDWCookieParser", "true");
        try
        {
            useDWCookieParser = Boolean.valueOf(useDWCP).booleanValue();
        }
        catch (Exception ex)
        {
            useDWCookieParser = true;
        }
    }

    /**
     * If DW's cookie parsing is enabled, installs a decorator which switches the cookie parsing
     * to DW's custom parser.  If the flag is disabled, this filter is a no-op.
     *
     * @param request The ServletRequest which will be depended upon for cookies.
     * @param response The ServletResponse to modify.  No-op by this filter.
     * @param filterChain The FilterChain on which to continue.
     * @throws IOException on write errors from the chain into the socket.
     * @throws ServletException general servlet hierarchy exception.
     */
    public void doFilter(javax.servlet.ServletRequest request, javax.servlet.ServletResponse response, FilterChain filterChain)
            throws IOException, ServletException
    {
        if (useDWCookieParser)
        {
            // The cast assumes every request on this chain is an HTTP request. A non-HTTP request
            // fails with ClassCastException while the flag is on.
            HttpServletRequest httpRequest = (HttpServletRequest)request;
            // Only requests passed down the chain from here see the wrapped cookie parsing. The
            // original request object is left unchanged.
            HttpServletRequestWrapper wrappedRequest = new HttpServletRequestWrapper(httpRequest);
            filterChain.doFilter(wrappedRequest, response);
        }
        else
        {
            filterChain.doFilter(request, response);
        }
    }

    public void destroy()
    {
    }
}
