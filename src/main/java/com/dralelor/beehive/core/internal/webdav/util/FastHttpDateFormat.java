package com.dralelor.beehive.core.internal.webdav.util;

import java.text.DateFormat;

/**
 * Formats dates for HTTP headers (RFC 1123, GMT) with a cache of recent results; the servlet
 * container's formatter does the work.
 */
public final class FastHttpDateFormat
{
    private FastHttpDateFormat()
    {
    }

    /**
     * Formats a time for an HTTP header.
     *
     * @param value the time in milliseconds since the epoch
     * @param format a format to use instead of the HTTP date format, or null
     * @return the formatted date, e.g. "Sun, 06 Nov 1994 08:49:37 GMT"
     */
    @SuppressWarnings("deprecation")
    public static String formatDate(long value, DateFormat format)
    {
        // The container's method is marked deprecated; the annotation above keeps that warning to
        // this one call. A null format selects the HTTP date format.
        return org.apache.tomcat.util.http.FastHttpDateFormat.formatDate(value, format);
    }
}
