package com.dralelor.beehive.core.capi.crypt;

import org.apache.commons.lang3.CharUtils;
import org.apache.commons.lang3.StringUtils;

public class EncryptedAttributeDisplayUtils
{
    private static final char DEFAULT_MASK = '*';
    
    /**
     * @param str string to display
     * @param count count of trailing characters to return
     * @return get last characters for string
     */
    public static
    String last( final String str, final int count )
    {
        if ( count < 0 ) throw new IllegalArgumentException( "Argument cannot be a negative number." );
        // Null and empty input are returned unchanged.
        if ( StringUtils.isEmpty( str ) ) return str;
        // A count larger than the length returns the whole string, for example "1234" with 9 gives
        // "1234".
        return StringUtils.right( str, count );
    }
    
    /**
     * @param str string to display
     * @param ignore count of trailing characters left unmasked
     * @return mask characters from the beginning
     */
    public static 
    String mask( final String str, final int ignore ) 
    {
        return mask( str, ignore, DEFAULT_MASK );
    }
    
    
    /**
     * @param str string to mask
     * @param ignore count of trailing characters left unmasked
     * @param mask mask character to use
     * @return mask characters from the beginning
     */
    public static 
    String mask( final String str, final int ignore, final char mask ) 
    {
        if ( ignore < 0 ) throw new IllegalArgumentException( "Argument cannot be a negative number." );
        // Null, empty or whitespace-only input is returned unmasked.
        if ( StringUtils.isBlank( str ) ) return str;
        final int len = str.length();
        // Example: "12345678" with ignore 4 gives position 4, so "****5678"; ignore at or above
        // the length leaves nothing masked.
        final int position = Math.max( 0, len - ignore );
        return StringUtils.repeat( CharUtils.toString( mask ), position ) + str.substring( position );
    }
}
