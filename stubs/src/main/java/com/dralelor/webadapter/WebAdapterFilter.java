/*
 * Stand-in for the front web server (the "web adapter") that cannot be had here. Like a front web server it sends each
 * public storefront URL /on/dralelor.store/... to the request handler servlet at /on/servlet/Beehive/..., and each site
 * URL /s/<site>/... (in the root context) to /on/servlet/s/<site>/..., as a new request to this server with the
 * X-IS-* headers the server reads: session ID (kept in the "sid" cookie, new when the client has none), host, secure
 * flag, server name, port, protocol and remote address. The answer's status, headers and body go back to the client.
 * A site named by its short name (Sites-<name>-Site as <name>, as the server writes /s/ URLs) is mapped back to the
 * site by the sites of the server's configuration poll. Like a front web server it puts the answer of each URL a page
 * includes (<wainclude url="...">, written by isinclude url, isslot, iscomponent and markup text) in the include's
 * place, requesting it from this server in the page's session.
 */
package com.dralelor.webadapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends /on/dralelor.store/... to /on/servlet/Beehive/... and /s/... to /on/servlet/s/... with the front server's
 * headers, and the answers back.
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
     * The server's configuration that a front web server polls: the running servers and the sites.
     */
    public static final String CONFIGURATION_PATH = APP_CONTEXT + "/dralelor.servlet/configuration";

    /**
     * The header that tells this server's include requests how deeply they are nested.
     */
    public static final String INCLUDE_DEPTH = "x-wa-include-depth";

    /**
     * The deepest nesting of includes resolved; deeper includes are left out.
     */
    public static final int MAX_INCLUDE_DEPTH = 8;

    private static final Pattern WAINCLUDE = Pattern.compile("<wainclude\\s+url=\"([^\"]*)\"\\s*/?>");

    /**
     * Headers of one connection that are not handed on between client and server.
     */
    private static final List<String> HOP_HEADERS = Arrays.asList("host", "connection", "keep-alive", "transfer-encoding",
        "content-length", "te", "trailer", "upgrade", "expect");

    /**
     * The sites of the last configuration poll, by their name and their short name.
     */
    private volatile Map<String, String> sites = Collections.emptyMap();

    /**
     * The ID of the configuration the last poll answered.
     */
    private String configID = "";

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
        HttpServletResponse resp = (HttpServletResponse)response;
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
            resp.addCookie(cookie);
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
        String target = site ? APP_CONTEXT + "/servlet" + siteName(req, path)
            : req.getContextPath() + HANDLER_PREFIX + path.substring(STORE_PREFIX.length());
        HttpURLConnection connection = open(req, target + (req.getQueryString() == null ? "" : "?" + req.getQueryString()));
        connection.setRequestMethod(req.getMethod());
        for (String name : Collections.list(req.getHeaderNames()))
        {
            if (!HOP_HEADERS.contains(name.toLowerCase()))
            {
                for (String value : Collections.list(req.getHeaders(name)))
                {
                    connection.addRequestProperty(name, value);
                }
            }
        }
        for (Map.Entry<String, String> header : headers.entrySet())
        {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (req.getContentLengthLong() > 0 || req.getHeader("transfer-encoding") != null)
        {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream())
            {
                req.getInputStream().transferTo(out);
            }
        }
        resp.setStatus(connection.getResponseCode());
        for (int i = 1; connection.getHeaderFieldKey(i) != null; i++)
        {
            if (!HOP_HEADERS.contains(connection.getHeaderFieldKey(i).toLowerCase()))
            {
                resp.addHeader(connection.getHeaderFieldKey(i), connection.getHeaderField(i));
            }
        }
        byte[] body = read(connection);
        String type = connection.getContentType();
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
            resp.setContentLength(body.length);
            resp.getOutputStream().write(body);
        }
    }

    /**
     * Returns the path of a site URL in the application context: /s/&lt;site&gt;/..., the site named by its name, or by
     * its short name as the server writes site URLs (Sites-&lt;name&gt;-Site as &lt;name&gt;); the configuration is
     * polled again for a name the last poll did not have.
     */
    private String siteName(HttpServletRequest req, String path) throws IOException
    {
        int end = path.indexOf('/', SITE_PREFIX.length() + 1);
        String name = end < 0 ? path.substring(SITE_PREFIX.length() + 1) : path.substring(SITE_PREFIX.length() + 1, end);
        if (!this.sites.containsKey(name))
        {
            pollConfiguration(req);
        }
        String siteName = this.sites.get(name);
        return siteName == null ? path : SITE_PREFIX + "/" + siteName + (end < 0 ? "" : path.substring(end));
    }

    /**
     * Polls the server's configuration and keeps its sites, when it answers with a new one.
     */
    private synchronized void pollConfiguration(HttpServletRequest req) throws IOException
    {
        HttpURLConnection connection = open(req, CONFIGURATION_PATH + "?configID=" + this.configID);
        if (connection.getResponseCode() != HttpServletResponse.SC_OK)
        {
            read(connection);
            return;
        }
        String[] lines = new String(read(connection), StandardCharsets.ISO_8859_1).split("\n");
        // the status line: 0 (ready), 1 (master) and the configuration's ID; the sites follow their heading
        String[] status = lines.length > 1 ? lines[1].trim().split(" ") : new String[0];
        int heading = Arrays.asList(lines).indexOf("# sites");
        if (status.length < 3 || !"0".equals(status[0]) || heading < 0)
        {
            return;
        }
        Map<String, String> polled = new HashMap<>();
        for (int i = heading + 1; i < lines.length; i++)
        {
            String[] fields = lines[i].split("&");
            if (!lines[i].startsWith("#") && fields.length > 1 && fields[1].length() > 0)
            {
                String siteName = fields[1];
                polled.put(siteName, siteName);
                String shortName = siteName.startsWith("Sites-") ? siteName.substring("Sites-".length()) : siteName;
                polled.putIfAbsent(shortName.endsWith("-Site") ? shortName.substring(0, shortName.length() - "-Site".length()) : shortName, siteName);
            }
        }
        this.sites = polled;
        this.configID = status[2];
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
        HttpURLConnection connection = open(req, path);
        String cookies = req.getHeader("cookie");
        connection.setRequestProperty("cookie", SESSION_COOKIE + "=" + sessionId + (cookies == null ? "" : "; " + cookies));
        connection.setRequestProperty(INCLUDE_DEPTH, String.valueOf(depth));
        byte[] answer = read(connection);
        return connection.getResponseCode() >= 400 ? "" : new String(answer, StandardCharsets.ISO_8859_1);
    }

    /**
     * Opens a connection to a path of this server, at the address and port the client's request reached; redirects
     * are handed back, not followed.
     */
    private static HttpURLConnection open(HttpServletRequest req, String path) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection)new URL(req.getScheme(), req.getLocalAddr(), req.getLocalPort(), path)
            .openConnection();
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    /**
     * Reads the whole body of an answer, also of an error answer.
     */
    private static byte[] read(HttpURLConnection connection) throws IOException
    {
        InputStream body = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (body == null)
        {
            return new byte[0];
        }
        try (InputStream in = body)
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toByteArray();
        }
    }
}
