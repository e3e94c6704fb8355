/*
 * Maps HTTP and WebDAV status codes to their reason phrases for status lines and multistatus
 * bodies. The static initializer fills the table once when the class loads, and afterwards it is
 * only read through getStatusText, which turns any code not listed into "Unknown".
 */
package com.dralelor.beehive.core.internal.webdav;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * The HTTP status codes of WebDAV (RFC 4918) and their reason phrases.
 */
public final class WebdavStatus
{
    /** 207 Multi-Status: the body holds one status per resource */
    public static final int SC_MULTI_STATUS = 207;

    /**
     * Keyed by the boxed status code, it holds one entry per code put below, and nothing writes to
     * it after the static initializer.
     */
    private static final Map<Integer, String> TEXTS = new HashMap<Integer, String>();

    static
    {
        TEXTS.put(HttpServletResponse.SC_OK, "OK");
        TEXTS.put(HttpServletResponse.SC_CREATED, "Created");
        TEXTS.put(HttpServletResponse.SC_ACCEPTED, "Accepted");
        TEXTS.put(HttpServletResponse.SC_NO_CONTENT, "No Content");
        TEXTS.put(HttpServletResponse.SC_MOVED_PERMANENTLY, "Moved Permanently");
        TEXTS.put(HttpServletResponse.SC_MOVED_TEMPORARILY, "Moved Temporarily");
        TEXTS.put(HttpServletResponse.SC_NOT_MODIFIED, "Not Modified");
        TEXTS.put(HttpServletResponse.SC_BAD_REQUEST, "Bad Request");
        TEXTS.put(HttpServletResponse.SC_UNAUTHORIZED, "Unauthorized");
        TEXTS.put(HttpServletResponse.SC_FORBIDDEN, "Forbidden");
        TEXTS.put(HttpServletResponse.SC_NOT_FOUND, "Not Found");
        TEXTS.put(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "Method Not Allowed");
        TEXTS.put(HttpServletResponse.SC_CONFLICT, "Conflict");
        TEXTS.put(HttpServletResponse.SC_PRECONDITION_FAILED, "Precondition Failed");
        TEXTS.put(HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE, "Request Entity Too Large");
        TEXTS.put(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, "Unsupported Media Type");
        TEXTS.put(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE, "Requested Range Not Satisfiable");
        TEXTS.put(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Internal Server Error");
        TEXTS.put(HttpServletResponse.SC_NOT_IMPLEMENTED, "Not Implemented");
        TEXTS.put(HttpServletResponse.SC_BAD_GATEWAY, "Bad Gateway");
        TEXTS.put(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "Service Unavailable");
        TEXTS.put(SC_MULTI_STATUS, "Multi-Status");
        // 422, 423, 424 and 507 come from WebDAV rather than the servlet constants, so they are
        // entered as plain numbers.
        TEXTS.put(422, "Unprocessable Entity");
        TEXTS.put(423, "Locked");
        TEXTS.put(424, "Failed Dependency");
        TEXTS.put(507, "Insufficient Storage");
    }

    /**
     * No instances are made, because the class offers only the static lookup.
     */
    private WebdavStatus()
    {
    }

    /**
     * @param status an HTTP status code
     * @return its reason phrase, or "Unknown" for a code not listed
     */
    public static String getStatusText(int status)
    {
        // The int is boxed for the lookup. For example, 423 finds "Locked", while a code with no
        // entry such as 418 gets null and falls through to "Unknown".
        String text = TEXTS.get(status);
        return text == null ? "Unknown" : text;
    }
}
