/*
 * Replaces each request with a FixedHttpServletRequest, which takes the server name, port,
 * protocol, remote address, secure flag and session id from x-is-* headers and rewrites the
 * "/servlet" path prefix to "/dw". The filter registers an ExtendedHttpRequest on the wrapper and
 * marks every response binary through the X-IS-BINARY header. It then passes the wrapper, not the
 * original request, down the chain.
 */
package com.dralelor.beehive.core.internal.webservice2.filter;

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

public class WebAdapterFixFilter implements Filter {
    /**
     * URI prefix to be prepended to the servlet path and request URI
     */
    private static final String URI_PREFIX = "/dw";

    @Override
    public void init(FilterConfig filterConfig) {
    }
    
    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        FixedHttpServletRequest newreq = new FixedHttpServletRequest((HttpServletRequest)request);
        // HttpServletRequestWrapper forwards setAttribute to the wrapped request, so the
        // ExtendedHttpRequest can be found through either the wrapper or the original request.
        ExtendedHttpRequest.create(newreq);

        ((HttpServletResponse)response).setHeader(ExtendedHttpResponse.WA_BINARY, "1");
        
        chain.doFilter(newreq, response);
    }    

    /**
     * Every value is computed once in the constructor, and the getters only return the stored
     * fields.
     */
    public static class FixedHttpServletRequest extends HttpServletRequestWrapper {
        /**
         * IS modified servlet path
         */
        private String servletPath;

        /**
         * IS modified request URI
         */
        private String uri;
        
        /**
         * IS modified request URL
         */
        private String url;

        /**
         * Hostname of the server as seen from the outside
         */
        private String serverName;
        
        /**
         * IS port number
         */
        private int port;
        
        private String protocol;
        
        private String remoteAddr;

        /**
         * If it's a secure connection
         */
        private boolean isSecure;

        /**
         * Session id
         */
        private String sessionid;

        public FixedHttpServletRequest(HttpServletRequest request) {
            super(request);

            // Each header, when present, overrides the container's value; when it is absent, the
            // container's own value is kept.
            this.serverName = request.getHeader("x-is-server_name") != null ? request.getHeader("x-is-server_name") : request.getServerName();
            String portStr = request.getHeader("x-is-server_port");
            // A non-numeric port header makes Integer.parseInt throw NumberFormatException out of
            // the constructor.
            this.port = portStr != null ? Integer.parseInt(portStr) : request.getServerPort();
            this.protocol = request.getHeader("x-is-server_protocol") != null ? request.getHeader("x-is-server_protocol") : request.getProtocol();
            this.remoteAddr = request.getHeader("x-is-remote_addr") != null ? request.getHeader("x-is-remote_addr") : request.getRemoteAddr();
            // Only the exact value "1" means secure, and the container's isSecure is never
            // consulted.
            this.isSecure = "1".equals(request.getHeader("x-is-server_port_secure"));

            // Replace the "/servlet" prefix with the URI prefix
            this.servletPath = URI_PREFIX + request.getServletPath().substring("/servlet".length());
            // Both paths drop their first eight characters, the length of "/servlet", without
            // checking what they are. For example, "/servlet/orders/1" becomes "/dw/orders/1", and
            // a path shorter than eight characters throws StringIndexOutOfBoundsException.
            this.uri = URI_PREFIX + request.getRequestURI().substring("/servlet".length());
            this.url = getScheme() + "://" + serverName + (port != 80 && port != 443 ? ":" + port : "") + uri;

            // Null when the header is absent; the container's own requested session id is not
            // used.
            this.sessionid = request.getHeader("x-is-session_id");
        }

        @Override
        public String getServletPath() {
            return servletPath;
        }

        @Override
        public String getRequestURI() {
            return uri;
        }

        @Override
        public StringBuffer getRequestURL() {
            // A new StringBuffer is built on each call, so a caller that appends to the result
            // cannot change the stored URL.
            return new StringBuffer(url);
        }

        @Override
        public String getRequestedSessionId() {
            return sessionid;
        }

        @Override
        public String getServerName() {
            return this.serverName;
        }

        @Override
        public int getServerPort() {
            return this.port;
        }

        @Override
        public String getProtocol() {
            return this.protocol;
        }

        @Override
        public String getScheme() {
            return this.isSecure ? "https" : "http";
        }

        @Override
        public String getRemoteAddr() {
            return this.remoteAddr;
        }

        @Override
        public boolean isSecure() {
            return isSecure;
        }
    }
}
