package com.dralelor.beehive.foundation.url;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * URL encoding and decoding of parts of URLs (path segments, parameter names and values) in
 * UTF-8; the work is done by {@link URLEncoder} and {@link URLDecoder}. A blank is encoded as
 * {@link #PLUS_CHARACTER} (form encoding) or as {@link #URL_ENCODED_SPACE} (path encoding), as the caller chooses.
 */
public final class URLCoder
{
    /**
     * The character that stands for a blank in form encoding.
     */
    public static final char PLUS_CHARACTER = '+';

    /**
     * The escape that stands for a blank in path encoding.
     */
    public static final String URL_ENCODED_SPACE = "%20";

    /**
     * The class only holds static helpers, so it cannot be created.
     */
    private URLCoder()
    {
    }

    /**
     * Encodes a text in UTF-8.
     *
     * @param value the text, may be null
     * @param plus true to encode a blank as '+', false to encode it as "%20"
     * @return the encoded text, or null for null
     */
    public static String encode( String value, boolean plus )
    {
        if( value == null )
        {
            return null;
        }
        String encoded = URLEncoder.encode( value, StandardCharsets.UTF_8 );
        // URLEncoder writes a blank as '+' and a literal '+' as "%2B", so every '+' left stands
        // for a blank. Example: "a b+c" gives "a+b%2Bc", then "a%20b%2Bc".
        return plus ? encoded : encoded.replace( "+", URL_ENCODED_SPACE );
    }

    /**
     * Decodes a text encoded in UTF-8.
     *
     * @param value the encoded text, may be null
     * @param plus true to decode '+' as a blank, false to keep it as '+'
     * @return the decoded text, or null for null
     * @throws IllegalArgumentException if the text holds an incomplete or invalid escape
     */
    public static String decode( String value, boolean plus )
    {
        if( value == null )
        {
            return null;
        }
        // Escaping '+' first keeps URLDecoder from turning it into a blank, so "a+b" decodes to
        // "a+b".
        String text = plus ? value : value.replace( "+", "%2B" );
        return URLDecoder.decode( text, StandardCharsets.UTF_8 );
    }

    /**
     * Decodes a form encoded text ('+' is a blank) in the given character encoding.
     *
     * @param value the encoded text, may be null
     * @param encoding the name of the character encoding
     * @return the decoded text, or null for null
     * @throws UnsupportedEncodingException if the encoding is not supported
     * @throws IllegalArgumentException if the text holds an incomplete or invalid escape
     */
    public static String decode( String value, String encoding ) throws UnsupportedEncodingException
    {
        if( value == null )
        {
            return null;
        }
        // Here a '+' always decodes to a blank, unlike decode with plus set to false.
        return URLDecoder.decode( value, encoding );
    }
}
