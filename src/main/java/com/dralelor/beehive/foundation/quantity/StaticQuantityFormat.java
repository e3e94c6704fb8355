package com.dralelor.beehive.foundation.quantity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;

/**
 * A simple class that wraps an extended decimal format object and uses it to format and parse
 * quantities. The unit of a quantity is inserted at the place of the unit placeholder of the
 * format pattern.
 */
public class StaticQuantityFormat extends Format implements Cloneable
{
    private static final long serialVersionUID = 1946412097L;

    /**
     * The special character that will be used to indicate the place where in the format pattern the
     * unit of measure will be inserted when the format is going to be applied.
     */
    public static final String UNIT_PLACEHOLDER = "*";
    
    /**
     * Extended decimal format object that offers the format and the parse functionality.
     */
    private ExtendedDecimalFormat decimalFormat = null;

    /**
     * A constructor that intitializes the static quantity format object. Uses the incoming object to
     * derive the extended decimal format applies the pattern string incoming to it in order to be
     * ready for format and parse operations.
     * 
     * @param aDecimalFormat The decimal format that is to be used by this quantity format.
     * @param aPattern The pattern that is going to be applied to the extended decimal format
     * @throws NullPointerException if the incoming decimal format or pattern are <code>null</code>
     */
    public StaticQuantityFormat(DecimalFormat aDecimalFormat, String aPattern)
    {
        
        if (aDecimalFormat == null || aPattern == null)
        {
            throw new NullPointerException();
        }

        decimalFormat = new ExtendedDecimalFormat(aDecimalFormat);
        // The pattern replaces the one in the copied format, and it may contain the unit
        // placeholder.
        decimalFormat.applyPattern(aPattern);
    }
    
    /**
     * A generic method that formats the incoming quantity object to string.
     * 
     * @param aQuantity
     *            the quantity object to be formatted
     * 
     * @return A formatted quantity.
     */
    public String format(Quantity aQuantity)
    {
        // The value goes through double, so digits beyond double precision can be lost before
        // formatting.
        String result = this.format(aQuantity.getValue().doubleValue(), aQuantity.getUnit());
        
        // Trimming removes spaces around the unit, such as the trailing space left when the unit
        // is empty.
        return result.trim();
    }    

    /**
     * A generic method that formats the incoming quantity object to string.
     * 
     * @param aValue
     *            the value to be formatted.
     * @param aUnit
     *            the unit to be formatted.
     * 
     * @return a formatted quantity.
     */
    private String format( double aValue, String aUnit )
    {
        String formated = decimalFormat.format(aValue);
        
        return replaceString (formated, UNIT_PLACEHOLDER, aUnit);
    }
        
    /**
     * A generic method that formats the incoming quantity object and appends it to the given
     * StringBuffer. The result is returned in a new StringBuffer.
     * 
     * @param object
     *            The actual quantity to be formatted. Must be an instance of Quantity.
     * @param toAppendTo
     *            The buffer that the resulting string will be appended to.
     * @param position    
     *            A FieldPosition identifying a field in the formatted text            
     * 
     * @return A formatted quantity object.
     * 
     * @throws ClassCastException if the incoming Object is not a quantity
     */
    public StringBuffer format( Object object, StringBuffer toAppendTo, FieldPosition position )
        throws ClassCastException
    {
        // Get the quantity value and convert it to double.
        double quantity = ( (Quantity) object ).getValue().doubleValue();

        // Format the quantity
        StringBuffer formated = decimalFormat.format(quantity, new StringBuffer(), position);
        
        // Replace the placeholder with the unit.
        return toAppendTo.append(replaceString(formated.toString(), UNIT_PLACEHOLDER, ((Quantity)object).getUnit()));
    }

	
    /**
	 * Performs generic string replacement without using regular expressions.
	 * 
	 * @param formatString
	 *            the String whereon the replacements will be executed
	 * @param search
	 *            the string to be replaced
	 * @param replacement
	 *            the string replacing the search string.
	 * 
	 * @return the transformed string
	 */
    private String replaceString( String formatString, String search, String replacement )
    {
        // An empty search string would match at every index and never advance, so it returns the
        // input unchanged.
        if (formatString == null || search == null || replacement == null || search.length() < 1)
        {
            return formatString;
        }

        StringBuilder buffer = new StringBuilder( 100 );
        int idx = 0;
        int searchIdx = 0;
        int lengthSearch = search.length();

        while ( ( idx = formatString.indexOf( search, idx ) ) != -1 )
        {
            buffer.append( formatString.substring( searchIdx, idx ) ).append( replacement );
            // Matches are found left to right without overlap, so replacing "aa" in "aaa" changes
            // only the first pair.
            idx += lengthSearch;
            searchIdx = idx;
        }

        if ( searchIdx < formatString.length() )
        {
            buffer.append( formatString.substring( searchIdx ) );
        }

        return buffer.toString();
    }

    /**
	 * Performs generic string replacement of non-numerical strings. If the string to be replaced
     * contains at least one non-numerical char, replaceString is used. Otherwise the string to be
     * replaced will remain.
	 * 
     * @param formatString
	 *            the String whereon the replacements will be executed
	 * @param search
	 *            the string to be replaced
	 * @param replacement
	 *            the string replacing the search string.
	 * 
	 * @return the transformed string
	 */
    private String replaceNonNumericalString( String formatString, String search, String replacement )
    {
        if (search != null)
        {
            final int length = search.length();
            for (int i = 0; i < length; i++)
            {
                // A unit made only of digits is not replaced, because it would collide with the
                // digits of the number itself.
                if (!Character.isDigit( search.charAt( i ) ))
                {
                    return replaceString(formatString, search, replacement);
                }
            }
            // An empty unit has no non-digit characters, so it also leaves the string unchanged.
            return formatString;
        }
        else
        {
            return formatString;
        }
    }

    
	/**
	 * Parse the given string as quantity.
	 *
	 * @param  parseString The string to parse.
     * @param  aUnit The unit to be expected after parsing.
	 * @return The quantity object.
	 * @throws ParseException if the string cannot be parsed
	 */
    public Quantity parse(final String parseString, final String aUnit)
            throws ParseException
    {
        final String replacedString =
            replaceNonNumericalString(parseString, aUnit, UNIT_PLACEHOLDER);
        // The unit placeholder in the pattern has to match the text where the unit stood;
        // otherwise parse throws a ParseException.
        final double quantity = decimalFormat.parse(replacedString).doubleValue();
        // Double.toString keeps the short decimal form of the parsed double rather than its binary
        // expansion.
        return new Quantity(new BigDecimal(Double.toString(quantity)), aUnit);
    }
    
    /**
     * Parse the given text for quantity.
     * 
     * @param  text the text to parse.
     * @param  aPosition the position of the string to parse.
     * @return the parsed quantity.
     */
    public Object parseObject(String text, ParsePosition aPosition)
    {
        // The parse may fail without throwing and return null, which is passed on to the caller.
        Number parsed = decimalFormat.parse(text, aPosition);
        if (parsed == null)
        {
            return null;
        }
        double quantity = parsed.doubleValue();

        // Quantities parsed here always get an empty unit, because the text's unit is not known.
        return new Quantity(new BigDecimal(Double.toString(quantity)), "");
    }
    
    /**
     * Clones this format instance and returns the copy.
     * 
     * @return The cloned format instance.
     */
    public Object clone()
    {
        // The copy is built from the current pattern, so the wrapped format is derived once more
        // and not shared.
        return new StaticQuantityFormat(this.decimalFormat, this.decimalFormat.toPattern());
    }
    
    /**
     * Returns the wrapped decimal format.
     * @return The wrapped decimal format.
     */
    public DecimalFormat getDecimalFormat()
    {
        // The live wrapped format is returned, so changes to it affect this instance.
        return this.decimalFormat;
    }
}
