/*
 * Stand-in for the host's (Apache Tomcat's) dummy response, which Tomcat 9 no longer has. The server creates it by
 * name through the host's common class loader (TomcatDummyHelper) for requests without a client (jobs, back-office
 * requests, mails, template compilation): it accepts what is set and written and discards it.
 */
package org.apache.catalina.core;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * A response without a client: headers are ignored and the body is discarded.
 */
public class DummyResponse implements HttpServletResponse
{
    private String characterEncoding = "ISO-8859-1";

    private String contentType;

    private Locale locale = Locale.getDefault();

    private int status = SC_OK;

    @Override
    public void addCookie(Cookie cookie)
    {
    }

    @Override
    public boolean containsHeader(String name)
    {
        return false;
    }

    @Override
    public String encodeURL(String url)
    {
        return url;
    }

    @Override
    public String encodeRedirectURL(String url)
    {
        return url;
    }

    @Override
    @Deprecated
    public String encodeUrl(String url)
    {
        return url;
    }

    @Override
    @Deprecated
    public String encodeRedirectUrl(String url)
    {
        return url;
    }

    @Override
    public void sendError(int sc, String msg)
    {
        this.status = sc;
    }

    @Override
    public void sendError(int sc)
    {
        this.status = sc;
    }

    /**
     * This stub does nothing, unlike the Servlet API, which sets status 302 and a Location header;
     * getStatus keeps its earlier value.
     */
    @Override
    public void sendRedirect(String location)
    {
    }

    @Override
    public void setDateHeader(String name, long date)
    {
    }

    @Override
    public void addDateHeader(String name, long date)
    {
    }

    /**
     * This stub drops the header, so getHeader and containsHeader answer as if none was set,
     * unlike the Servlet API.
     */
    @Override
    public void setHeader(String name, String value)
    {
    }

    @Override
    public void addHeader(String name, String value)
    {
    }

    @Override
    public void setIntHeader(String name, int value)
    {
    }

    @Override
    public void addIntHeader(String name, int value)
    {
    }

    @Override
    public void setStatus(int sc)
    {
        this.status = sc;
    }

    @Override
    @Deprecated
    public void setStatus(int sc, String sm)
    {
        this.status = sc;
    }

    @Override
    public int getStatus()
    {
        return this.status;
    }

    @Override
    public String getHeader(String name)
    {
        return null;
    }

    @Override
    public Collection<String> getHeaders(String name)
    {
        return Collections.emptyList();
    }

    @Override
    public Collection<String> getHeaderNames()
    {
        return Collections.emptyList();
    }

    @Override
    public String getCharacterEncoding()
    {
        return this.characterEncoding;
    }

    @Override
    public String getContentType()
    {
        return this.contentType;
    }

    @Override
    public ServletOutputStream getOutputStream() throws IOException
    {
        return new ServletOutputStream()
        {
            @Override
            public void write(int b)
            {
            }

            @Override
            public boolean isReady()
            {
                return true;
            }

            @Override
            public void setWriteListener(WriteListener writeListener)
            {
            }
        };
    }

    @Override
    public PrintWriter getWriter() throws IOException
    {
        return new PrintWriter(OutputStream.nullOutputStream());
    }

    @Override
    public void setCharacterEncoding(String charset)
    {
        this.characterEncoding = charset;
    }

    @Override
    public void setContentLength(int len)
    {
    }

    @Override
    public void setContentLengthLong(long len)
    {
    }

    @Override
    public void setContentType(String type)
    {
        this.contentType = type;
    }

    @Override
    public void setBufferSize(int size)
    {
    }

    @Override
    public int getBufferSize()
    {
        return 0;
    }

    @Override
    public void flushBuffer()
    {
    }

    @Override
    public void resetBuffer()
    {
    }

    /**
     * This stub stays false even after sendError or a flush, which commit a response under the
     * Servlet API, so reset never throws IllegalStateException here.
     */
    @Override
    public boolean isCommitted()
    {
        return false;
    }

    @Override
    public void reset()
    {
    }

    @Override
    public void setLocale(Locale loc)
    {
        this.locale = loc;
    }

    @Override
    public Locale getLocale()
    {
        return this.locale;
    }
}
