/*
 * Stand-in for the host's (Apache Tomcat's) dummy request, which Tomcat 9 no longer has. The server creates it by
 * name through the host's common class loader (TomcatDummyHelper) to compile templates without a client: a GET
 * request without parameters, headers, cookies or session that keeps the attributes set on it.
 */
package org.apache.catalina.core;

import java.io.BufferedReader;
import java.io.Reader;
import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.ReadListener;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

/**
 * A request without a client.
 */
public class DummyRequest implements HttpServletRequest
{
    private final Map<String, Object> attributes = new HashMap<>();

    private String characterEncoding;

    @Override
    public Object getAttribute(String name)
    {
        return this.attributes.get(name);
    }

    @Override
    public Enumeration<String> getAttributeNames()
    {
        return Collections.enumeration(this.attributes.keySet());
    }

    @Override
    public void setAttribute(String name, Object o)
    {
        this.attributes.put(name, o);
    }

    @Override
    public void removeAttribute(String name)
    {
        this.attributes.remove(name);
    }

    @Override
    public String getCharacterEncoding()
    {
        return this.characterEncoding;
    }

    @Override
    public void setCharacterEncoding(String env)
    {
        this.characterEncoding = env;
    }

    @Override
    public int getContentLength()
    {
        return -1;
    }

    @Override
    public long getContentLengthLong()
    {
        return -1;
    }

    @Override
    public String getContentType()
    {
        return null;
    }

    @Override
    public ServletInputStream getInputStream()
    {
        return new ServletInputStream()
        {
            @Override
            public int read()
            {
                return -1;
            }

            @Override
            public boolean isFinished()
            {
                return true;
            }

            @Override
            public boolean isReady()
            {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener)
            {
            }
        };
    }

    @Override
    public BufferedReader getReader()
    {
        return new BufferedReader(Reader.nullReader());
    }

    @Override
    public String getParameter(String name)
    {
        return null;
    }

    @Override
    public Enumeration<String> getParameterNames()
    {
        return Collections.emptyEnumeration();
    }

    @Override
    public String[] getParameterValues(String name)
    {
        return null;
    }

    @Override
    public Map<String, String[]> getParameterMap()
    {
        return Collections.emptyMap();
    }

    @Override
    public String getProtocol()
    {
        return "HTTP/1.1";
    }

    @Override
    public String getScheme()
    {
        return "http";
    }

    @Override
    public String getServerName()
    {
        return "localhost";
    }

    @Override
    public int getServerPort()
    {
        return 80;
    }

    @Override
    public String getRemoteAddr()
    {
        return "127.0.0.1";
    }

    @Override
    public String getRemoteHost()
    {
        return "localhost";
    }

    @Override
    public int getRemotePort()
    {
        return -1;
    }

    @Override
    public String getLocalName()
    {
        return "localhost";
    }

    @Override
    public String getLocalAddr()
    {
        return "127.0.0.1";
    }

    @Override
    public int getLocalPort()
    {
        return 80;
    }

    @Override
    public Locale getLocale()
    {
        return Locale.getDefault();
    }

    @Override
    public Enumeration<Locale> getLocales()
    {
        return Collections.enumeration(Collections.singletonList(Locale.getDefault()));
    }

    @Override
    public boolean isSecure()
    {
        return false;
    }

    /**
     * This stub returns null for every path, where a container returns a dispatcher for a valid
     * path.
     */
    @Override
    public RequestDispatcher getRequestDispatcher(String path)
    {
        return null;
    }

    @Override
    @Deprecated
    public String getRealPath(String path)
    {
        return null;
    }

    /**
     * This stub returns null, while the Servlet API gives the servlet context of the request.
     */
    @Override
    public ServletContext getServletContext()
    {
        return null;
    }

    @Override
    public AsyncContext startAsync()
    {
        throw new IllegalStateException("A dummy request cannot start asynchronous processing.");
    }

    @Override
    public AsyncContext startAsync(ServletRequest servletRequest, ServletResponse servletResponse)
    {
        throw new IllegalStateException("A dummy request cannot start asynchronous processing.");
    }

    @Override
    public boolean isAsyncStarted()
    {
        return false;
    }

    @Override
    public boolean isAsyncSupported()
    {
        return false;
    }

    @Override
    public AsyncContext getAsyncContext()
    {
        throw new IllegalStateException("A dummy request has no asynchronous context.");
    }

    @Override
    public DispatcherType getDispatcherType()
    {
        return DispatcherType.REQUEST;
    }

    @Override
    public String getAuthType()
    {
        return null;
    }

    @Override
    public Cookie[] getCookies()
    {
        return null;
    }

    @Override
    public long getDateHeader(String name)
    {
        return -1;
    }

    @Override
    public String getHeader(String name)
    {
        return null;
    }

    @Override
    public Enumeration<String> getHeaders(String name)
    {
        return Collections.emptyEnumeration();
    }

    @Override
    public Enumeration<String> getHeaderNames()
    {
        return Collections.emptyEnumeration();
    }

    @Override
    public int getIntHeader(String name)
    {
        return -1;
    }

    @Override
    public String getMethod()
    {
        return "GET";
    }

    @Override
    public String getPathInfo()
    {
        return null;
    }

    @Override
    public String getPathTranslated()
    {
        return null;
    }

    @Override
    public String getContextPath()
    {
        return "";
    }

    @Override
    public String getQueryString()
    {
        return null;
    }

    @Override
    public String getRemoteUser()
    {
        return null;
    }

    @Override
    public boolean isUserInRole(String role)
    {
        return false;
    }

    @Override
    public Principal getUserPrincipal()
    {
        return null;
    }

    @Override
    public String getRequestedSessionId()
    {
        return null;
    }

    @Override
    public String getRequestURI()
    {
        return "";
    }

    @Override
    public StringBuffer getRequestURL()
    {
        return new StringBuffer("http://localhost");
    }

    @Override
    public String getServletPath()
    {
        return "";
    }

    /**
     * In this stub, getSession(boolean) gives null even when create is true, unlike the Servlet
     * API, which then creates a session.
     */
    @Override
    public HttpSession getSession(boolean create)
    {
        return null;
    }

    /**
     * This stub returns null, whereas under the Servlet API getSession() creates a session when
     * the request has none.
     */
    @Override
    public HttpSession getSession()
    {
        return null;
    }

    @Override
    public String changeSessionId()
    {
        throw new IllegalStateException("A dummy request has no session.");
    }

    @Override
    public boolean isRequestedSessionIdValid()
    {
        return false;
    }

    @Override
    public boolean isRequestedSessionIdFromCookie()
    {
        return false;
    }

    @Override
    public boolean isRequestedSessionIdFromURL()
    {
        return false;
    }

    @Override
    @Deprecated
    public boolean isRequestedSessionIdFromUrl()
    {
        return false;
    }

    @Override
    public boolean authenticate(HttpServletResponse response)
    {
        return false;
    }

    /**
     * This stub accepts any user name and password and does nothing, unlike the Servlet API, which
     * throws ServletException when the login fails.
     */
    @Override
    public void login(String username, String password)
    {
    }

    @Override
    public void logout()
    {
    }

    /**
     * This stub returns an empty list, where the Servlet API throws ServletException for a request
     * that is not multipart/form-data, as this request, with no content type, is not.
     */
    @Override
    public Collection<Part> getParts()
    {
        return Collections.emptyList();
    }

    @Override
    public Part getPart(String name)
    {
        return null;
    }

    @Override
    public <T extends HttpUpgradeHandler> T upgrade(Class<T> handlerClass)
    {
        throw new IllegalStateException("A dummy request cannot be upgraded.");
    }
}
