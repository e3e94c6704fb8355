package com.dralelor.beehive.foundation.quantity;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;

/**
 * A simple class that wraps an extended decimal format object and delegates formatting and
 * parsing to it.
 * The wrapped extended decimal format is derived from the decimal format passed to the constructor.
 */
public class StaticDecimalFormat extends Format
{
    private static final long serialVersionUID = 1946412097L;

    /**
     * Extended decimal format object that offers the format and the parse functionality.
     */
    private ExtendedDecimalFormat decimalFormat;

    /**
     * A constructor that intitializes the static decimal format object.
     * Uses the incoming object to derive the extended decimal format.
     * 
     * @param aDecimalFormat The decimal format that is to be used by this Static deicmal format
     * @throws NullPointerException if the incoming decimal format is <null>
     */
    public StaticDecimalFormat(DecimalFormat aDecimalFormat)
        throws NullPointerException
    {
        if (aDecimalFormat == null)
        {
            throw new NullPointerException();
        }
        
        // The format is derived from the argument, so later changes to aDecimalFormat do not reach
        // this instance.
        decimalFormat = new ExtendedDecimalFormat(aDecimalFormat);
    }

    /**
     * A convenience method that formats the incoming object to string and is used when
     * the incoming object is of <double> primitive type.
     * @param aDouble The value that is to be formatted to string by the currently set format
     * @return The formatted string.
     */
    public String format(double aDouble)
    {
        return decimalFormat.format(aDouble);
    }

    /**
     * A convenience method that formats the incoming object to string and is used when
     * the incoming object is of <long> primitive type.
     * @param aLong The value that is to be formatted to string by the currently set format
     * @return The formatted string.
     */
    public String format(long aLong)
    {
        return decimalFormat.format(aLong);
    }

    /**
     * A convenience method that formats the incoming object o string and is used when
     * the incoming object is of java.lang.Double object type.
     * @param aDouble The value that is to be formatted to string by the currently set format
     * @return The formatted string.
     */
    public String format(Double aDouble)
    {
        return decimalFormat.format(aDouble);
    }

    /**
     * A convenience method that formats the incoming object o string and is used when
     * the incoming object is of java.lang.Long object type.
     * @param aLong The value that is to be formatted to string by the currently set format
     * @return The formatted string.
     */
    public String format(Long aLong)
    {
        return decimalFormat.format(aLong);
    }
    
    /**
     * A generic method that formats the incoming object o string. This is a main 
     * format method that calls the main format method of the extended decimal format.
     * @param object The object that is to be formatted.
     * @param toAppendTo The buffer that the resulting string will be appended to.
     * @param pos .
     * @return A formatted object.
     */
	public StringBuffer format(Object object, StringBuffer toAppendTo,
			FieldPosition pos) throws IllegalArgumentException {
        
        return decimalFormat.format(object, toAppendTo, pos);
		
	}

    /**
     * A generic method that parses the incoming object into a number object returned.
     * @param text The string to parse.
     * @return The number object parsed from the incoming text.
     * @throws ParseException if the parsing of the incoming string fails.
     */
    public Number parse(String text) throws ParseException
    {
        // All parse variants pass true as the second argument, so they share the same parse
        // behaviour.
        return decimalFormat.parse(text, true);
    }
    
    /**
     * Parse the given text as a long. 
     * Uses the underlying ExtendedFormat to parse the string to number, and returns the 
     * long value representation of the parsed number.
     * @param text The string that is going to be parsed and converted to
     *             the primitive long number returned by the method.
     * @return The long value of the number represented by the incoming text.
     * @throws ParseException if the parsing of the incoming string fails.
     * 
     * @see ExtendedDecimalFormat.parse
     */
    public long parseLong(String text) throws ParseException {
        // longValue truncates any fraction and wraps silently on overflow.
        return decimalFormat.parse(text, true).longValue();
    }
    
    /**
     * Parse the given text as a double. 
     * Uses the underlying ExtendedFormat to parse the string to number, and returns the 
     * double value representation of the parsed number.
     * @param text The string that is going to be parsed and converted to
     *             the primitive double number returned by the method.
     * @return The double value of the number represented by the incoming text.
     * @throws ParseException if the parsing of the incoming string fails.
     * 
     * @see ExtendedDecimalFormat.parse
     */    
    public double parseDouble(String text) throws ParseException {
        return decimalFormat.parse(text, true).doubleValue();
    }
	
	
     /**
     * Parse the given text. The method wraps the ExtendedDecimalFormat's parseObject
     * method and returns the parsed number object.
     * @param text The object to parse.
     * @param aPosition The pointer to the position at which the parse of string 
     *                  should momnetarily stop.
     * @return The parsed number object.
     */
	public Object parseObject(String text, ParsePosition aPosition) {

		return decimalFormat.parseObject(text, aPosition);
	}

    /**
     * Returns this format in the notation of ExtJS number formats: "0" for the integer digits, or
     * "0,000" if the format groups them, then "." and one "0" per fraction digit. If the format
     * writes a decimal comma, the separators are swapped and "/i" (international notation) is
     * appended, for example "0.000,00/i".
     *
     * @return the ExtJS number format
     */
    public String getExtJSDecimalPattern()
    {
        boolean grouping = decimalFormat.isGroupingUsed() && decimalFormat.getGroupingSize() > 0;
        StringBuilder pattern = new StringBuilder(grouping ? "0,000" : "0");
        int fractionDigits = decimalFormat.getMaximumFractionDigits();
        if (fractionDigits > 0)
        {
            pattern.append('.');
            for (int i = 0; i < fractionDigits; i++)
            {
                pattern.append('0');
            }
        }
        if (decimalFormat.getDecimalFormatSymbols().getDecimalSeparator() == ',')
        {
            return pattern.toString().replace(',', '_').replace('.', ',').replace('_', '.') + "/i";
        }
        return pattern.toString();
    }
}
