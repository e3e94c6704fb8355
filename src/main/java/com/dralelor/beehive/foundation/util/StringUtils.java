package com.dralelor.beehive.foundation.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * String functions of the template language (encoding for the output type of a page, padding,
 * garbling, truncating) and the encoding of string lists into one stored string.
 */
public final class StringUtils
{
    private static final char LIST_SEPARATOR = ',';
    private static final char LIST_ESCAPE = '\\';

    private StringUtils()
    {
    }

    /**
     * Encodes a string for the output type of a page.
     *
     * @param aString the string, may be null
     * @param encodingTypeIndex 0 for HTML, 1 for XML, 2 for WML, 3 for JSON; any other index
     *        leaves the string as it is
     * @return the encoded string
     */
    public static String encodeString( String aString, int encodingTypeIndex )
    {
        switch( encodingTypeIndex )
        {
            case 0:
                return stringToHtml( aString );
            case 1:
                return stringToXml( aString );
            case 2:
                return stringToWml( aString );
            case 3:
                return stringToJSON( aString );
            default:
                return aString;
        }
    }

    /**
     * @param aString the string, may be null
     * @return the string with the characters that are special in HTML written as entities
     */
    public static String stringToHtml( String aString )
    {
        return StringEscapeUtils.escapeHtml4( aString );
    }

    /**
     * @param aString the string, may be null
     * @return the string with the characters that are special in XML written as entities
     */
    public static String stringToXml( String aString )
    {
        return StringEscapeUtils.escapeXml10( aString );
    }

    /**
     * @param aString the string, may be null
     * @return the string encoded for XML, with '$' (which starts a variable in WML) doubled
     */
    public static String stringToWml( String aString )
    {
        String xml = stringToXml( aString );
        return xml == null ? null : xml.replace( "$", "$$" );
    }

    /**
     * @param aString the string, may be null
     * @return the string with the characters that are special in a JSON string escaped
     */
    public static String stringToJSON( String aString )
    {
        return StringEscapeUtils.escapeJson( aString );
    }

    /**
     * Pads a string with blanks. A positive width pads on the right (left-aligned text), a
     * negative width pads on the left (right-aligned text); a longer string is left as it is.
     *
     * @param aString the string, null counts as empty
     * @param aPaddingWidth the width to pad to
     * @return the padded string
     */
    public static String pad( String aString, int aPaddingWidth )
    {
        String text = aString == null ? "" : aString;
        if( aPaddingWidth < 0 )
        {
            return org.apache.commons.lang3.StringUtils.leftPad( text, -aPaddingWidth );
        }
        return org.apache.commons.lang3.StringUtils.rightPad( text, aPaddingWidth );
    }

    /**
     * Hides a string but for its end, as for account or card numbers: every character but the
     * last <code>aSuffixLength</code> ones is replaced.
     *
     * @param aString the string, may be null
     * @param replaceChar the replacement of each hidden character (its first character is used;
     *        null or empty gives '*')
     * @param aSuffixLength the number of characters left visible at the end
     * @return the garbled string, or null for null
     */
    public static String garble( String aString, String replaceChar, int aSuffixLength )
    {
        if( aString == null )
        {
            return null;
        }
        char replacement = ( replaceChar == null || replaceChar.isEmpty() ) ? '*' : replaceChar.charAt( 0 );
        int visible = Math.max( 0, Math.min( aSuffixLength, aString.length() ) );
        int hidden = aString.length() - visible;
        StringBuilder result = new StringBuilder( aString.length() );
        for( int i = 0; i < hidden; i++ )
        {
            result.append( replacement );
        }
        return result.append( aString, hidden, aString.length() ).toString();
    }

    /**
     * Shortens a string that is longer than a maximum length and appends a suffix to the
     * shortened string. Mode "char" cuts at the maximum length, mode "word" after the last whole
     * word within it, mode "sentence" after the last whole sentence (ending with '.', '!' or '?')
     * within it; where no such boundary exists, the string is cut at the maximum length.
     *
     * @param aString the string, may be null
     * @param aMaxLength the maximum length
     * @param mode "char", "word" or "sentence"; null counts as "char"
     * @param suffix appended to a shortened string, may be null
     * @return the string, shortened if it was too long
     */
    public static String truncate( String aString, int aMaxLength, String mode, String suffix )
    {
        if( aString == null || aString.length() <= aMaxLength )
        {
            return aString;
        }
        int max = Math.max( 0, aMaxLength );
        int cut = max;
        if( "word".equalsIgnoreCase( mode ) )
        {
            cut = wordBoundary( aString, max );
        }
        else if( "sentence".equalsIgnoreCase( mode ) )
        {
            cut = max;
            for( int i = max; i > 0; i-- )
            {
                char c = aString.charAt( i - 1 );
                if( c == '.' || c == '!' || c == '?' )
                {
                    cut = i;
                    break;
                }
            }
        }
        String result = aString.substring( 0, cut );
        return suffix == null ? result : result + suffix;
    }

    private static int wordBoundary( String aString, int max )
    {
        // the text is cut where a word ends: at a blank at or before the maximum length
        for( int i = max; i > 0; i-- )
        {
            if( Character.isWhitespace( aString.charAt( i ) ) )
            {
                int end = i;
                while( end > 0 && Character.isWhitespace( aString.charAt( end - 1 ) ) )
                {
                    end--;
                }
                return end > 0 ? end : max;
            }
        }
        return max;
    }

    /**
     * Encodes a list of strings into one string, from which {@link #decodeList(String)} gives
     * the list back: the elements are joined by ',', and ',' and '\' within them are escaped
     * with '\'.
     *
     * @param list the strings; null elements are stored as empty strings
     * @return the encoded list
     */
    public static String encodeList( List<String> list )
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for( String element : list )
        {
            if( !first )
            {
                result.append( LIST_SEPARATOR );
            }
            first = false;
            if( element == null )
            {
                continue;
            }
            for( int i = 0; i < element.length(); i++ )
            {
                char c = element.charAt( i );
                if( c == LIST_SEPARATOR || c == LIST_ESCAPE )
                {
                    result.append( LIST_ESCAPE );
                }
                result.append( c );
            }
        }
        return result.toString();
    }

    /**
     * Decodes a list encoded by {@link #encodeList(List)}.
     *
     * @param encoded the encoded list; null or empty gives an empty list
     * @return the strings of the list
     */
    public static List<String> decodeList( String encoded )
    {
        if( encoded == null || encoded.isEmpty() )
        {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<String>();
        StringBuilder element = new StringBuilder();
        for( int i = 0; i < encoded.length(); i++ )
        {
            char c = encoded.charAt( i );
            if( c == LIST_ESCAPE && i + 1 < encoded.length() )
            {
                element.append( encoded.charAt( ++i ) );
            }
            else if( c == LIST_SEPARATOR )
            {
                result.add( element.toString() );
                element.setLength( 0 );
            }
            else
            {
                element.append( c );
            }
        }
        result.add( element.toString() );
        return result;
    }
}
