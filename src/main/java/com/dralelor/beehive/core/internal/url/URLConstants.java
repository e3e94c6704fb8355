/*
 * Shared constants for building and cleaning URLs: schemes, default ports, separators, a session
 * ID marker and the leading path prefixes that cleansers strip.
 */
package com.dralelor.beehive.core.internal.url;

import com.dralelor.core.web.DispatcherServlet;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public interface URLConstants
{
    //  =================  internal use only, do not change  ============

    public static final int HTTP_PORT  = 80;

    public static final int HTTPS_PORT = 443;

    public static final String HTTP    = "http";

    public static final String HTTPS   = "https";

    public static final String PROTOCOL_SUFFIX = "://";

    public static final String SEPARATOR = "/";

    public static final String SLASH = "/";

    public static final char SLASH_CHAR = '/';

    public static final String SESSION_ID_MARKER   = ";sid=";

    /**
     * Reserved prefixes for appserver
     */
    public static List<String> APPSERVER_RESERVED_URL_PREFIX = Arrays.asList("h", "_h", "n", "_n");
    /**
     * Union of the dispatcher prefixes and the list above; a prefix listed once in each appears
     * only once.
     */
    public static Collection<String> RESERVED_URL_PREFIX = CollectionUtils.union(DispatcherServlet.DW_PREFIX, APPSERVER_RESERVED_URL_PREFIX);
}
