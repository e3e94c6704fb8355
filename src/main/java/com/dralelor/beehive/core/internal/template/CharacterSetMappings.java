package com.dralelor.beehive.core.internal.template;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;

/**
 * Maps the character set names used in HTTP headers to Java character set names.
 */
public final class CharacterSetMappings
{
    /** the character set of HTTP when a header names none */
    public static final String HTTP_DEFAULT_CHARSET = StandardCharsets.ISO_8859_1.name();

    private CharacterSetMappings()
    {
    }

    /**
     * Returns the Java name of an HTTP character set, for example "utf-8" gives "UTF-8" and
     * "latin1" gives "ISO-8859-1". A missing or unknown character set gives ISO-8859-1, the
     * default of HTTP.
     *
     * @param httpCharset the character set name from an HTTP header, may be null
     * @return the Java character set name
     */
    public static String mapHttpToCharset(String httpCharset)
    {
        if (httpCharset == null)
        {
            return HTTP_DEFAULT_CHARSET;
        }
        String name = httpCharset.trim();
        // A header may send the value in quotes, so one surrounding pair is removed: a value of
        // "utf-8", quotes included, becomes utf-8. The length check leaves a single quote
        // character unchanged.
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
        {
            name = name.substring(1, name.length() - 1);
        }
        try
        {
            // An empty name, from "" or plain whitespace, gives the default. A malformed name
            // makes isSupported() throw IllegalCharsetNameException, and the catch below also
            // turns that into the default.
            if (name.length() > 0 && Charset.isSupported(name))
            {
                return Charset.forName(name).name();
            }
        }
        catch (IllegalCharsetNameException e)
        {
            // falls back to the default below
        }
        return HTTP_DEFAULT_CHARSET;
    }
}
