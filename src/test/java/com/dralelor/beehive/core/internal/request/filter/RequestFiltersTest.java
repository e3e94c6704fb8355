/*
 * Calls DetectCharsetFilter and SiteNamePrefixFilter directly with Spring's mock request, response
 * and filter chain, with no container. After doFilter the MockFilterChain holds the request the
 * filter passed on, which may be a wrapper. The assertions therefore read the request from the
 * chain, except for the charset checks, which read the mock the test built.
 */
package com.dralelor.beehive.core.internal.request.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.dralelor.beehive.core.internal.webservice2.filter.ExtendedHttpRequest;

/**
 * The storefront request filters, called as the container calls them.
 */
public class RequestFiltersTest
{
    @Test
    public void charsetComesFromTheIeParameterElseUtf8() throws Exception
    {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/servlet/Beehive/x");
        // _ie sits between other parameters, so it has to be found in the middle of the query
        // string.
        request.setQueryString("a=1&_ie=UTF-16&b=2");
        new DetectCharsetFilter().doFilter(request, new MockHttpServletResponse(), new MockFilterChain());
        assertEquals("UTF-16", request.getCharacterEncoding());

        request = new MockHttpServletRequest("GET", "/servlet/Beehive/x");
        // An unknown charset name falls back to UTF-8 rather than failing the request.
        request.setQueryString("_ie=no-such-charset");
        new DetectCharsetFilter().doFilter(request, new MockHttpServletResponse(), new MockFilterChain());
        assertEquals("UTF-8", request.getCharacterEncoding());

        request = new MockHttpServletRequest("GET", "/servlet/Beehive/x");
        // An empty _ie value also falls back to UTF-8.
        request.setQueryString("_ie=&a=1");
        new DetectCharsetFilter().doFilter(request, new MockHttpServletResponse(), new MockFilterChain());
        assertEquals("UTF-8", request.getCharacterEncoding());
    }

    @Test
    public void sitePrefixFilterStripsServletAndTakesTheFrontServerHeaders() throws Exception
    {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/servlet/Beehive/Sites-Demo-Site/default/Hello-Start");
        request.setServletPath("/servlet/Beehive");
        // The x-is-* headers carry what the front server saw: server name, port, secure flag and
        // session id.
        request.addHeader("x-is-server_name", "shop.example.com");
        request.addHeader("x-is-server_port", "8443");
        request.addHeader("x-is-server_port_secure", "1");
        request.addHeader("x-is-session_id", "s1");
        MockHttpServletResponse response = new MockHttpServletResponse();
        MockFilterChain chain = new MockFilterChain();

        new SiteNamePrefixFilter().doFilter(request, response, chain);

        // The request passed down the chain, which the filter may have wrapped.
        HttpServletRequest seen = (HttpServletRequest)chain.getRequest();
        // The leading /servlet is stripped from both the servlet path and the request URI.
        assertEquals("/Beehive", seen.getServletPath());
        assertEquals("/Beehive/Sites-Demo-Site/default/Hello-Start", seen.getRequestURI());
        // The URL is rebuilt from the headers: https because port_secure is "1", with host
        // shop.example.com and port 8443.
        assertEquals("https://shop.example.com:8443/Beehive/Sites-Demo-Site/default/Hello-Start", seen.getRequestURL().toString());
        assertEquals("s1", seen.getRequestedSessionId());
        assertEquals(true, seen.isSecure());
        // The filter also marks the response with X-IS-BINARY set to 1.
        assertEquals("1", response.getHeader("X-IS-BINARY"));
        // The passed-on request can be looked up as an ExtendedHttpRequest.
        assertNotNull(ExtendedHttpRequest.get(seen));
    }

    @Test
    public void sitePrefixFilterTakesTheSiteFromThePathElseFromTheHost() throws Exception
    {
        // The site name follows /s/ in the path; path info keeps the /s/ segment.
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/on/servlet/s/Sites-Demo-Site/a/b");
        request.setContextPath("/on");
        request.setServletPath("/servlet/s");
        MockFilterChain chain = new MockFilterChain();
        new SiteNamePrefixFilter().doFilter(request, new MockHttpServletResponse(), chain);
        HttpServletRequest seen = (HttpServletRequest)chain.getRequest();
        assertEquals("/s/Sites-Demo-Site/a/b", seen.getPathInfo());
        assertEquals("Sites-Demo-Site", seen.getAttribute(SiteNamePrefixFilter.SITE_ID_ATTRIBUTE));
        // FALSE records that the site ID came from the path.
        assertEquals(Boolean.FALSE, seen.getAttribute(SiteNamePrefixFilter.IS_SITE_ID_FROM_HOST));

        request = new MockHttpServletRequest("GET", "/on/servlet/a/b");
        request.setContextPath("/on");
        request.setServletPath("/servlet");
        // Without an /s/ segment the site ID is taken from the x-is-host header, and the flag
        // becomes TRUE.
        request.addHeader("x-is-host", "shop.example.com");
        chain = new MockFilterChain();
        new SiteNamePrefixFilter().doFilter(request, new MockHttpServletResponse(), chain);
        seen = (HttpServletRequest)chain.getRequest();
        assertEquals("shop.example.com", seen.getAttribute(SiteNamePrefixFilter.SITE_ID_ATTRIBUTE));
        assertEquals(Boolean.TRUE, seen.getAttribute(SiteNamePrefixFilter.IS_SITE_ID_FROM_HOST));
    }
}
