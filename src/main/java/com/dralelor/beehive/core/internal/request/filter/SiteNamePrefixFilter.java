/*
 * Wraps each request so that x-is-* headers override server name, port, protocol, remote address,
 * security flag and requested session ID, and strips the "/servlet" prefix from the servlet path
 * and URI. It then derives a site ID and stores it as a request attribute: the segment after "/s/"
 * in the rewritten URI if present, otherwise the x-is-host header, otherwise the server name. A
 * Boolean attribute records whether the host was used. The wrapped request goes to
 * ExtendedHttpRequest.create and then down the chain, and the response always gets an X-IS-BINARY
 * header.
 */
package com.dralelor.beehive.core.internal.request.filter;

import com.dralelor.beehive.core.internal.webservice2.filter.ExtendedHttpRequest;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

public class SiteNamePrefixFilter implements Filter {

    /**
     * The key used to obtain the site ID.
     */
    public static final String SITE_ID_ATTRIBUTE = "_siteId";

    /**
     * Holds Boolean.TRUE when the site ID came from the host rather than from a "/s/<site>" path
     * segment.
     */
    public static final String IS_SITE_ID_FROM_HOST = "_isSiteIdFromHost";

    @Override
    public void init(FilterConfig filterConfig) {}

    @Override
    public void destroy() {}

    /**
     * Takes a snapshot of all overridden values at construction. The path getters return the
     * rewritten values only while the request has not been forwarded elsewhere.
     */
    public static class FixedHttpServletRequest extends HttpServletRequestWrapper {

        private final String servletPath;
        private final String uri;
        private final String url;
        private final String pathInfo;
        private final String serverName;
        private final int port;
        private final String protocol;
        private final String remoteAddr;
        private final boolean isSecure;
        private final String sessionid;
        private final String dispatchedURI;

        public FixedHttpServletRequest(HttpServletRequest request) {
            super(request);
            // Remembers the URI at wrap time so isForwarded can tell when a later forward has
            // changed the wrapped request's URI.
            dispatchedURI = request.getRequestURI();

            // values from the x-is-* headers take precedence over the request's own values
            serverName = request.getHeader("x-is-server_name") != null ? request
                    .getHeader("x-is-server_name") : request.getServerName();
            String portStr = request.getHeader("x-is-server_port");
            // Integer.parseInt throws NumberFormatException on a non-numeric header, so a bad
            // x-is-server_port fails the whole wrap.
            port = portStr != null ? Integer.parseInt(portStr) : request.getServerPort();
            protocol = request.getHeader("x-is-server_protocol") != null ? request
                    .getHeader("x-is-server_protocol") : request.getProtocol();
            remoteAddr = request.getHeader("x-is-remote_addr") != null ? request
                    .getHeader("x-is-remote_addr") : request.getRemoteAddr();
            // Secure only when the header is exactly "1"; the container's own isSecure is never
            // consulted, so without the header the scheme is always http.
            isSecure = "1".equals(request.getHeader("x-is-server_port_secure"));

            // The servlet path must start with the 8-character "/servlet"; for example
            // "/servlet/s/shop/x" becomes "/s/shop/x".
            servletPath = request.getServletPath().substring("/servlet".length());
            // Removes both the context path and "/servlet"; with context "/app",
            // "/app/servlet/s/shop/x" becomes "/s/shop/x".
            uri = request.getRequestURI().substring(request.getContextPath().length() + "/servlet".length());
            url = getScheme() + "://" + serverName + ((port != 80 && port != 443) ? ":" + port : "")
                    + uri;
            pathInfo = uri;
            // Null when the header is absent, and it replaces the container's requested session ID
            // in every case.
            sessionid = request.getHeader("x-is-session_id");
        }

        @Override
        public String getServletPath() {
            return isForwarded() ? super.getServletPath() : servletPath;
        }

        @Override
        public String getRequestURI() {
            return isForwarded() ? super.getRequestURI() : uri;
        }

        @Override
        public String getPathInfo() {
            return isForwarded() ? super.getPathInfo() : pathInfo;
        }

        @Override
        public StringBuffer getRequestURL() {
            return isForwarded() ? super.getRequestURL() : new StringBuffer(url);
        }

        /**
         * @return whether the request was forwarded on to another path, whose own path a forward's target sees
         */
        private boolean isForwarded() {
            return !dispatchedURI.equals(super.getRequestURI());
        }

        @Override
        public String getRequestedSessionId() {
            return sessionid;
        }

        @Override
        public String getServerName() {
            return serverName;
        }

        @Override
        public int getServerPort() {
            return port;
        }

        @Override
        public String getProtocol() {
            return protocol;
        }

        @Override
        public String getScheme() {
            return isSecure ? "https" : "http";
        }

        @Override
        public String getRemoteAddr() {
            return remoteAddr;
        }

        @Override
        public boolean isSecure() {
            return isSecure;
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        final FixedHttpServletRequest newreq = new FixedHttpServletRequest(
                (HttpServletRequest) request);
        ExtendedHttpRequest.create(newreq);
        // the site: the segment after "/s/", else the host the client asked for
        String[] segments = newreq.getRequestURI().split("/");
        // Because the URI starts with "/", "/s/shop/x" splits into ["", "s", "shop", "x"], so the
        // site is segments[2]; "/s//x" leaves it empty and falls back to the host.
        if (segments.length > 2 && "s".equals(segments[1]) && segments[2].length() > 0) {
            newreq.setAttribute(SITE_ID_ATTRIBUTE, segments[2]);
            newreq.setAttribute(IS_SITE_ID_FROM_HOST, Boolean.FALSE);
        } else {
            // The explicit host header wins over the server name, which may itself already come
            // from x-is-server_name.
            String host = newreq.getHeader("x-is-host");
            newreq.setAttribute(SITE_ID_ATTRIBUTE, host != null ? host : newreq.getServerName());
            newreq.setAttribute(IS_SITE_ID_FROM_HOST, Boolean.TRUE);
        }
        ((HttpServletResponse)response).setHeader("X-IS-BINARY", "1");
        chain.doFilter(newreq, response);
    }
}
