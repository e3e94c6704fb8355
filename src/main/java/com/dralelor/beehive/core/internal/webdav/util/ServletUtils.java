/*
 * Writes one debug log entry for an incoming request, building the whole text in memory first so
 * the request appears in a single log call.
 */
package com.dralelor.beehive.core.internal.webdav.util;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * Servlet helpers of the WebDAV servlet.
 */
public final class ServletUtils
{
    private ServletUtils()
    {
    }

    /**
     * Logs a request at debug level: method, URI, query, remote address and all headers.
     *
     * @param request the request
     */
    public static void dumpServletRequest(HttpServletRequest request)
    {
        StringBuilder sb = new StringBuilder(512);
        sb.append(request.getMethod()).append(' ').append(request.getRequestURI());
        if (request.getQueryString() != null)
        {
            sb.append('?').append(request.getQueryString());
        }
        sb.append(" from ").append(request.getRemoteAddr());
        // The null check covers containers that return null for header names when they deny access
        // to them; the loop then logs only the request line.
        for (Enumeration<String> names = request.getHeaderNames(); names != null && names.hasMoreElements();)
        {
            String name = names.nextElement();
            // A header sent several times yields one indented line per value.
            for (Enumeration<String> values = request.getHeaders(name); values.hasMoreElements();)
            {
                sb.append("\n  ").append(name).append(": ").append(values.nextElement());
            }
        }
        Logger.log(LogScope.DEBUG, "core", ServletUtils.class, "core.StdInfo1", sb.toString());
    }
}
