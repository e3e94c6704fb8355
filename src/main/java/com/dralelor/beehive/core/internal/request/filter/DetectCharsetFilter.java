/*
 * Sets each request's character encoding before passing it down the filter chain. The charset
 * comes from the "_ie=" query parameter when the JVM supports that name, and is UTF-8 otherwise.
 * Under the servlet API the encoding only takes effect if it is set before any request parameter
 * is read, so this filter has to run ahead of code that reads parameters.
 */
package com.dralelor.beehive.core.internal.request.filter;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * A filter that detects the charset for a given request.
 * 
 */
public class DetectCharsetFilter implements Filter {

    /**
     * Request parameter 'ie' for specifying the charset to use.
     * Example: _ie=utf-16
     */
    public static final String REQ_PARAM_CHARSET = "_ie";

    /**
     * The search key includes the "=", so the parameter name must be followed directly by an
     * equals sign to be found.
     */
    private static final String REQ_PARAM_CHARSET_ = REQ_PARAM_CHARSET + "=";

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
            FilterChain filterChain) throws IOException, ServletException {
        String encodingSpec = null;

        // Look for the request parameter and use it if specified.
        final String queryString = ((HttpServletRequest) servletRequest).getQueryString();

        final int encParamIndex = (queryString != null)
                ? queryString.indexOf(REQ_PARAM_CHARSET_) : -1;

        if (encParamIndex != -1) {
            // The value runs from just after "_ie=" to the next "&", or to the end of the string;
            // for "a=1&_ie=utf-16&b=2" the match is at 4, the value starts at 8, "&" is at 14,
            // giving "utf-16".
            final int encParamEndIndex = queryString.indexOf("&", encParamIndex);

            if (encParamEndIndex != -1) {
                encodingSpec = queryString.substring(encParamIndex + REQ_PARAM_CHARSET_.length(),
                        encParamEndIndex);
            } else {
                encodingSpec = queryString.substring(encParamIndex + REQ_PARAM_CHARSET_.length());
            }
        }

        if ((encodingSpec != null) && isSupportedCharset(encodingSpec)) {
            servletRequest.setCharacterEncoding(encodingSpec);
        } else {
            servletRequest.setCharacterEncoding("UTF-8");
        }

        filterChain.doFilter(servletRequest, servletResponse);
    }

    /**
     * Charset.isSupported throws IllegalCharsetNameException for a malformed name; mapping it to
     * false makes doFilter fall back to UTF-8 instead of failing the request.
     */
    private static boolean isSupportedCharset(String name) {
        try {
            return Charset.isSupported(name);
        } catch (IllegalCharsetNameException e) {
            return false;
        }
    }
}
