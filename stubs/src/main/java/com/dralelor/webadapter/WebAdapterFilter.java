/*
 * Stand-in for the front web server (the "web adapter") that cannot be had here. It maps the public storefront URLs
 * /on/dralelor.store/... to the request handler servlet at /servlet/Beehive/..., the site URLs /s/<site>/... (in
 * the root context) to /on/servlet/s/<site>/..., and adds the X-IS-* headers the server reads: session ID (kept in
 * the "sid" cookie, new when the client has none), host, secure flag, server name, port, protocol and remote
 * address. Like a front web server it puts the answer of each URL a page includes (<wainclude url="...">, written by
 * isinclude url, isslot, iscomponent and markup text) in the include's place, requesting it from this server in the
 * page's session.
 */
package com.dralelor.webadapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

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

    /**
     * The header that tells this server's include requests how deeply they are nested.
     */
    public static final String INCLUDE_DEPTH = "x-wa-include-depth";

    /**
     * The deepest nesting of includes resolved; deeper includes are left out.
     */
    public static final int MAX_INCLUDE_DEPTH = 8;

    private static final Pattern WAINCLUDE = Pattern.compile("<wainclude\\s+url=\"([^\"]*)\"\\s*/?>");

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
        BufferResponse page = new BufferResponse((HttpServletResponse)response);
        if (site)
        {
            req.getServletContext().getContext(APP_CONTEXT).getRequestDispatcher("/servlet" + path)
                .forward(new HeaderRequest(req, headers), page);
        }
        else
        {
            String target = HANDLER_PREFIX + path.substring(STORE_PREFIX.length());
            req.getRequestDispatcher(target).forward(new HeaderRequest(req, headers), page);
        }
        byte[] body = page.getBytes();
        String type = response.getContentType();
        if (type == null || type.startsWith("text/"))
        {
            // the included answers' bytes are put in as they come: ISO-8859-1 keeps every byte as one character
            String text = new String(body, StandardCharsets.ISO_8859_1);
            if (text.contains("<wainclude"))
            {
                body = resolveIncludes(req, text, sessionId).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        if (body.length > 0)
        {
            response.setContentLength(body.length);
            response.getOutputStream().write(body);
        }
    }

    /**
     * Puts the answer of each included URL in the place of its include element.
     */
    private static String resolveIncludes(HttpServletRequest req, String text, String sessionId) throws IOException
    {
        int depth = req.getHeader(INCLUDE_DEPTH) == null ? 0 : Integer.parseInt(req.getHeader(INCLUDE_DEPTH));
        StringBuffer result = new StringBuffer();
        Matcher include = WAINCLUDE.matcher(text);
        while (include.find())
        {
            String answer = depth < MAX_INCLUDE_DEPTH ? request(req, include.group(1).replace("&amp;", "&"), sessionId, depth + 1) : "";
            include.appendReplacement(result, Matcher.quoteReplacement(answer));
        }
        return include.appendTail(result).toString();
    }

    /**
     * Requests a URL of this server (its path, a host is dropped) in the page's session; an error answer includes
     * nothing.
     */
    private static String request(HttpServletRequest req, String url, String sessionId, int depth) throws IOException
    {
        String path = url.contains("://") ? url.substring(url.indexOf('/', url.indexOf("://") + 3)) : url;
        HttpURLConnection connection = (HttpURLConnection)new URL(req.getScheme(), req.getServerName(), req.getLocalPort(), path)
            .openConnection();
        String cookies = req.getHeader("cookie");
        connection.setRequestProperty("cookie", SESSION_COOKIE + "=" + sessionId + (cookies == null ? "" : "; " + cookies));
        connection.setRequestProperty(INCLUDE_DEPTH, String.valueOf(depth));
        if (connection.getResponseCode() >= 400)
        {
            connection.disconnect();
            return "";
        }
        try (InputStream in = connection.getInputStream())
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0;)
            {
                bytes.write(chunk, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    /**
     * The server's answer, kept until its includes are resolved; its length is set when it is sent.
     */
    private static class BufferResponse extends HttpServletResponseWrapper
    {
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        private ServletOutputStream stream;

        private PrintWriter writer;

        BufferResponse(HttpServletResponse response)
        {
            super(response);
        }

        @Override
        public ServletOutputStream getOutputStream()
        {
            if (stream == null)
            {
                stream = new ServletOutputStream()
                {
                    @Override
                    public void write(int b)
                    {
                        buffer.write(b);
                    }

                    @Override
                    public void write(byte[] b, int off, int len)
                    {
                        buffer.write(b, off, len);
                    }

                    @Override
                    public boolean isReady()
                    {
                        return true;
                    }

                    @Override
                    public void setWriteListener(WriteListener listener)
                    {
                    }
                };
            }
            return stream;
        }

        @Override
        public PrintWriter getWriter() throws UnsupportedEncodingException
        {
            if (writer == null)
            {
                String charset = getCharacterEncoding();
                writer = new PrintWriter(new OutputStreamWriter(buffer, charset == null ? StandardCharsets.ISO_8859_1.name() : charset));
            }
            return writer;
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
        public void flushBuffer()
        {
            if (writer != null)
            {
                writer.flush();
            }
        }

        @Override
        public void resetBuffer()
        {
            super.resetBuffer();
            flushBuffer();
            buffer.reset();
        }

        @Override
        public void reset()
        {
            super.reset();
            flushBuffer();
            buffer.reset();
        }

        byte[] getBytes()
        {
            flushBuffer();
            return buffer.toByteArray();
        }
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
