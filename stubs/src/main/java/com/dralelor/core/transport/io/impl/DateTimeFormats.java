// Stand-in for the transport library of the platform's service clients: the UTC date/time text
// forms used on the wire.
package com.dralelor.core.transport.io.impl;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * UTC date/time formats of the transport: "2010-01-01T10:00:00.123Z" and "2010-01-01T10:00:00Z".
 */
public final class DateTimeFormats
{
    /**
     * Parses UTC date/time text with milliseconds.
     */
    public static final DateTimeFormatter UTC_PATTERN_DECODE_MILLIS = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    .withZoneUTC();

    /**
     * Parses UTC date/time text with whole seconds.
     */
    public static final DateTimeFormatter UTC_PATTERN_DECODE_SECS = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
                    .withZoneUTC();

    /**
     * Writes UTC date/time text with milliseconds.
     */
    public static final DateTimeFormatter UTC_PATTERN_ENCODE_MILLIS = UTC_PATTERN_DECODE_MILLIS;

    private DateTimeFormats()
    {
    }
}
