/*
 * Stand-in for the front web server (the "web adapter") that cannot be had here. It maps the public storefront URLs
 * /on/dralelor.store/... to the request handler servlet at /servlet/Beehive/..., the site URLs /s/<site>/... (in
 * the root context) to /on/servlet/s/<site>/..., and adds the X-IS-* headers the server reads: session ID (kept in
 * the "sid" cookie, new when the client has none), host, secure flag, server name, port, protocol and remote
 * address.
 */
package com.dralelor.webadapter;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * Forwards /on/dralelor.store/... to /servlet/Beehive/... and /s/... to /on/servlet/s/... with the front server's
 * headers.
 */
public class WebAdapterFilter implements Filter
{
    /**
     * The public path prefix of storefront requests.
     */
    public static final String STORE_PREFIX = "/dralelor.store";

    /**
     * The servlet path of the request handler.
     */
    public static final String HANDLER_PREFIX = "/servlet/Beehive";

    /**
     * The cookie that carries the session ID between client and front server.
     */
    public static final String SESSION_COOKIE = "sid";

    /**
     * The public path prefix of site URLs: storefront routing and the shared session redirect.
     */
    public static final String SITE_PREFIX = "/s";

    /**
     * The application context, which serves the site URLs under /servlet.
     */
    public static final String APP_CONTEXT = "/on";

    @Override
    public void init(FilterConfig filterConfig)
    {
    }

    @Override
    public void destroy()
    {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException
    {
        HttpServletRequest req = (HttpServletRequest)request;
        String path = req.getRequestURI().substring(req.getContextPath().length());
        boolean site = path.startsWith(SITE_PREFIX + "/");
        if (!path.startsWith(STORE_PREFIX + "/") && !site)
        {
            chain.doFilter(request, response);
            return;
        }
        String sessionId = null;
        if (req.getCookies() != null)
        {
            for (Cookie cookie : req.getCookies())
            {
                if (SESSION_COOKIE.equals(cookie.getName()))
                {
                    sessionId = cookie.getValue();
                }
            }
        }
        if (sessionId == null)
        {
            sessionId = UUID.randomUUID().toString().replace("-", "");
            Cookie cookie = new Cookie(SESSION_COOKIE, sessionId);
            cookie.setPath("/");
            ((HttpServletResponse)response).addCookie(cookie);
        }
        Map<String, String> headers = new LinkedHashMap<>();
        String host = req.getHeader("host") != null ? req.getHeader("host") : req.getServerName();
        headers.put("x-is-session_id", sessionId);
        headers.put("x-is-host", host);
        headers.put("x-is-server_port_secure", req.isSecure() ? "1" : "0");
        headers.put("x-is-server_name", req.getServerName());
        headers.put("x-is-server_port", String.valueOf(req.getServerPort()));
        headers.put("x-is-server_protocol", req.getProtocol());
        headers.put("x-is-remote_addr", req.getRemoteAddr());
        if (site)
        {
            req.getServletContext().getContext(APP_CONTEXT).getRequestDispatcher("/servlet" + path)
                .forward(new HeaderRequest(req, headers), response);
            return;
        }
        String target = HANDLER_PREFIX + path.substring(STORE_PREFIX.length());
        req.getRequestDispatcher(target).forward(new HeaderRequest(req, headers), response);
    }

    /**
     * The client's request with the front server's headers added.
     */
    private static class HeaderRequest extends HttpServletRequestWrapper
    {
        private final Map<String, String> headers;

        HeaderRequest(HttpServletRequest request, Map<String, String> headers)
        {
            super(request);
            this.headers = headers;
        }

        @Override
        public String getHeader(String name)
        {
            String value = this.headers.get(name.toLowerCase());
            return value != null ? value : super.getHeader(name);
        }

        @Override
        public Enumeration<String> getHeaders(String name)
        {
            String value = this.headers.get(name.toLowerCase());
            return value != null ? Collections.enumeration(Collections.singletonList(value)) : super.getHeaders(name);
        }

        @Override
        public Enumeration<String> getHeaderNames()
        {
            java.util.List<String> names = Collections.list(super.getHeaderNames());
            for (String name : this.headers.keySet())
            {
                if (!names.contains(name))
                {
                    names.add(name);
                }
            }
            return Collections.enumeration(names);
        }
    }
}
