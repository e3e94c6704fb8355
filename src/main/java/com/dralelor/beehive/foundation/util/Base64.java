package com.dralelor.beehive.foundation.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 encoding and decoding (RFC 4648, standard alphabet with padding) of binary data for XML
 * documents, SOAP messages and stored secrets; the work is done by {@link java.util.Base64}.
 * Decoding ignores white space (line breaks of wrapped encodings).
 */
public final class Base64
{
    /**
     * The padding character is in the set, so inCharacterSet accepts "QQ==". White space is not in
     * it, so wrapped text fails that check even though decode accepts it.
     */
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

    private Base64()
    {
    }

    /**
     * @param data the bytes to encode
     * @return the encoded form, without line breaks
     */
    public static String encode( byte[] data )
    {
        // The basic encoder writes no line breaks, whatever the length of the data.
        return java.util.Base64.getEncoder().encodeToString( data );
    }

    /**
     * @param encoded the encoded form; white space in it is ignored
     * @return the decoded bytes
     * @throws IllegalArgumentException if the text is not valid Base64
     */
    public static byte[] decode( String encoded )
    {
        // White space is removed first, because the basic decoder rejects any character outside
        // the alphabet.
        return java.util.Base64.getDecoder().decode( stripWhitespace( encoded ) );
    }

    /**
     * @param encoded the encoded form as (ASCII) bytes; white space in it is ignored
     * @return the decoded bytes
     * @throws IllegalArgumentException if the text is not valid Base64
     */
    public static byte[] decode( byte[] encoded )
    {
        // ISO-8859-1 maps each byte to the one char of the same value, so no byte is dropped or
        // merged before decoding.
        return decode( new String( encoded, StandardCharsets.ISO_8859_1 ) );
    }

    /**
     * @param text a text
     * @return true if every character of the text belongs to the Base64 alphabet (letters,
     *         digits, '+', '/' and the padding '=')
     */
    public static boolean inCharacterSet( String text )
    {
        // An empty text has no character outside the set and gives true.
        for( int i = 0; i < text.length(); i++ )
        {
            if( ALPHABET.indexOf( text.charAt( i ) ) < 0 )
            {
                return false;
            }
        }
        return true;
    }

    /**
     * @param encoded an encoded form as (ASCII) bytes
     * @return true if the number of its characters, white space not counted, is a multiple of
     *         four, as a padded Base64 encoding must be
     */
    public static boolean validRealLength( byte[] encoded )
    {
        int length = 0;
        for( byte b : encoded )
        {
            // The mask reads the byte as 0 to 255, so a negative byte does not become a negative
            // char value.
            if( !Character.isWhitespace( (char)( b & 0xff ) ) )
            {
                length++;
            }
        }
        // Example: "QQ==" counts 4 and passes; "QQ=" counts 3 and fails. An empty array counts 0
        // and passes.
        return length % 4 == 0;
    }

    private static String stripWhitespace( String text )
    {
        StringBuilder result = new StringBuilder( text.length() );
        for( int i = 0; i < text.length(); i++ )
        {
            char c = text.charAt( i );
            if( !Character.isWhitespace( c ) )
            {
                result.append( c );
            }
        }
        return result.toString();
    }
}
