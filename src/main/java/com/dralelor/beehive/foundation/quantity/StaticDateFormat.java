package com.dralelor.beehive.foundation.quantity;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.TimeZone;

/**
 * A simple decoration class for date formatters that delegates all formatting and parsing to a
 * wrapped date format instance.
 */
public class StaticDateFormat extends Format
{
    /**
     * Format is Serializable, but the wrapped DateFormat field is what gets serialized with it.
     */
    private static final long serialVersionUID = 1946412097L;
    
    /**
     * The decorated DateFormat object.
     */
    private DateFormat dateFormat;

    /**
     * Creates a new StaticDateFormat wrapping the specified date format.     
     * 
     * @param aDateFormat the formatter instance to wrap.
     * @throws NullPointerException if aDateFormat is null.
     */
    public StaticDateFormat(DateFormat aDateFormat)
        throws NullPointerException
    {
        if (aDateFormat != null)
        {
            this.dateFormat = aDateFormat;
        }
        else
            throw new NullPointerException();
    }

    /**
     * Sets the time zone of the wrapped date format instance.
     * 
     * @param timeZone  the timezone to set.
     */
    public void setTimeZone(TimeZone timeZone) 
    {
        // This mutates the shared wrapped formatter, which affects every user of this instance.
        dateFormat.setTimeZone(timeZone);
    }
    
    /**
     * Formats the specified date.
     * 
     * @param aDate the date to format.
     * @return The formatted date as a string.
     */
    public String format(Date aDate)
    {
        return dateFormat.format(aDate);
    }
    
    /**
     * Formats the specified object.
     *
     * @param object The object (which must be a Date) to format.
     * @param toAppendTo The buffer that the resulting string will be appended to.
     * @param position .
     * @return The formatted date as a string. 
     * @throws IllegalArgumentException if object is not an instance of Date
     * 
     * @see DateFormat.format(Object object, StringBuffer toAppendTo, FieldPosition position) 
     */
    public StringBuffer format(Object object, 
                               StringBuffer toAppendTo, 
                               FieldPosition position)
        throws IllegalArgumentException
    {

        // DateFormat accepts Date and Number objects and throws IllegalArgumentException for other
        // types.
        return dateFormat.format(object, toAppendTo, position);
    }
    
    /**
     * Parses the given text as a date using this parser's own date format.
     * 
     * @param text  the string to parse.
     * @return The date represented by the given string.
     * @throws ParseException if parsing of the string is not successful. 
     * 
     * @see DateFormat.parse
     */
    public Date parse(String text)
        throws ParseException
    {
        return dateFormat.parse(text);
    }
    
    /**
     * Parses the given text as a date using this parser's own date format.
     * 
     * @param text the string to parse.
     * @param aPosition the parse position tracking object.
     * @return The date represented by the given string.
     * 
     * @see DateFormat.parseObject
     */
    public Object parseObject(String text, ParsePosition aPosition)
    {
        return dateFormat.parseObject(text, aPosition);       
    }
    
    /**
     * Returns a copy of the wrapped date format.
     * 
     * @return The cloned date format instance.
     * 
     * @see DateFormat.clone
     */
    public Object clone()
    {
        // The clone is a copy of the wrapped DateFormat, not a StaticDateFormat, so callers must
        // cast accordingly.
        return dateFormat.clone();
    }

}
