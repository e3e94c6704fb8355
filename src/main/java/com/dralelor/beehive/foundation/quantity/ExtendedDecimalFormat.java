package com.dralelor.beehive.foundation.quantity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.ParsePosition;

/**
 * A {@link DecimalFormat} that can be made as a copy of another one and that can parse strictly,
 * refusing a text with anything after the number.
 */
public class ExtendedDecimalFormat extends DecimalFormat
{
    private static final long serialVersionUID = 1946412097L;

    /**
     * Create a format with a pattern and the symbols of the default locale.
     *
     * @param pattern the pattern, as for {@link DecimalFormat}
     */
    public ExtendedDecimalFormat( String pattern )
    {
        super( pattern );
    }

    /**
     * Create a format with a pattern and symbols.
     *
     * @param pattern the pattern, as for {@link DecimalFormat}
     * @param symbols the symbols
     */
    public ExtendedDecimalFormat( String pattern, DecimalFormatSymbols symbols )
    {
        super( pattern, symbols );
    }

    /**
     * Create a copy of a format: its pattern, symbols, currency, rounding and parse settings.
     * Changing the copy leaves the original as it is.
     *
     * @param source the format to copy
     */
    public ExtendedDecimalFormat( DecimalFormat source )
    {
        // The pattern and symbols are applied first. The settings below come after, because a
        // format built from a pattern starts with the default values for them.
        super( source.toPattern(), source.getDecimalFormatSymbols() );
        setCurrency( source.getCurrency() );
        setRoundingMode( source.getRoundingMode() );
        setParseBigDecimal( source.isParseBigDecimal() );
        setParseIntegerOnly( source.isParseIntegerOnly() );
        setDecimalSeparatorAlwaysShown( source.isDecimalSeparatorAlwaysShown() );
    }

    /**
     * Parses a number from the beginning of a text.
     *
     * @param text the text
     * @param strict true to demand that nothing but blanks follow the number
     * @return the number
     * @throws ParseException if the text does not begin with a number, or if, being strict,
     *         anything but blanks follows it
     */
    public Number parse( String text, boolean strict ) throws ParseException
    {
        ParsePosition position = new ParsePosition( 0 );
        // This overload does not throw on failure. It returns null and sets the error index.
        Number result = parse( text, position );
        if( result == null )
        {
            throw new ParseException( "Unparseable number: \"" + text + "\"", position.getErrorIndex() );
        }
        // Non-strict, "12 kg" gives 12. Strict rejects it with the offset of " kg". "12 " passes
        // because trim drops trailing blanks and control characters.
        if( strict && !text.substring( position.getIndex() ).trim().isEmpty() )
        {
            throw new ParseException( "Unparseable number: \"" + text + "\"", position.getIndex() );
        }
        return result;
    }
}
