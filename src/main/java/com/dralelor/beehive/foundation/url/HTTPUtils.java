package com.dralelor.beehive.foundation.url;

/**
 * Helpers for writing HTTP URLs.
 */
public final class HTTPUtils
{
    /**
     * The class only holds static helpers, so it cannot be created.
     */
    private HTTPUtils()
    {
    }

    /**
     * Appends a text to a URL being written, encoded (UTF-8, a blank as "%20") so that it can
     * stand as one path segment or as a parameter name or value.
     *
     * @param value the text; null appends nothing
     * @param buffer the URL being written
     */
    public static void encodePathInfo( String value, StringBuilder buffer )
    {
        // Without this check a null would be appended as the text "null".
        if( value != null )
        {
            buffer.append( URLCoder.encode( value, false ) );
        }
    }
}
