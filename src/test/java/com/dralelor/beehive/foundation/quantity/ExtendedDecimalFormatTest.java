/*
 * Tests ExtendedDecimalFormat parsing in strict and lenient mode, its copy constructor from a
 * DecimalFormat, the ExtJS number patterns StaticDecimalFormat derives from a format, and
 * StaticQuantityFormat, which puts a quantity's unit into a pattern. The test builds each format
 * with explicit Locale.US or Locale.GERMANY symbols so the results do not depend on the default
 * locale of the machine.
 */
package com.dralelor.beehive.foundation.quantity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

import org.junit.Test;

/**
 * Strict parsing and copying of number formats, as the money and quantity formats use them, and
 * their notation for the ExtJS widgets of the business manager.
 */
public class ExtendedDecimalFormatTest
{
    @Test
    public void strictParsingRefusesTrailingText() throws Exception
    {
        ExtendedDecimalFormat format = new ExtendedDecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // In strict mode the trailing blank is still accepted: "1,234.50 " parses to 1234.5.
        assertEquals(1234.5, format.parse("1,234.50 ", true).doubleValue(), 0.0);
        // In lenient mode parsing stops at 'x' and returns 12.
        assertEquals(12L, format.parse("12x", false).longValue());
        try
        {
            format.parse("12x", true);
            fail("text follows the number");
        }
        catch (ParseException expected)
        {
            // The error offset is 2, the index of 'x' in "12x", where the number ends and the
            // extra text begins.
            assertEquals(2, expected.getErrorOffset());
        }
        try
        {
            // Even in lenient mode the text must start with a number.
            format.parse("x12", false);
            fail("no number at the start");
        }
        catch (ParseException expected)
        {
        }
    }

    @Test
    public void aCopyChangesWithoutTheOriginal()
    {
        // German symbols use ',' as the decimal separator, so 1.5 is formatted as "1,50".
        DecimalFormat original = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.GERMANY));
        String pattern = original.toPattern();
        ExtendedDecimalFormat copy = new ExtendedDecimalFormat(original);
        assertEquals("1,50", copy.format(1.5));
        // Applying pattern "0" to the copy makes it round 1.5 to "2", while the original keeps its
        // pattern and still prints "1,50", so the copy shares no pattern state with it.
        copy.applyPattern("0");
        assertEquals("2", copy.format(1.5));
        assertEquals(pattern, original.toPattern());
        assertEquals("1,50", original.format(1.5));
    }

    @Test
    public void extJSPatternFollowsGroupingFractionAndDecimalSeparator()
    {
        DecimalFormat us = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // "#,##0.00" with US symbols becomes "0,000.00": grouping as ",000" and the two fraction
        // digits as "00".
        assertEquals("0,000.00", new StaticDecimalFormat(us).getExtJSDecimalPattern());
        DecimalFormat de = new DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(Locale.GERMANY));
        // With German symbols the separators are swapped, the three optional fraction digits
        // become "000", and "/i" is appended, which the US case does not have.
        assertEquals("0.000,000/i", new StaticDecimalFormat(de).getExtJSDecimalPattern());
        DecimalFormat integer = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
        // Without grouping or fraction digits the pattern is just "0".
        assertEquals("0", new StaticDecimalFormat(integer).getExtJSDecimalPattern());
    }

    @Test
    public void aQuantityFormatsWithItsUnitThroughTheGenericFormat()
    {
        DecimalFormat us = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // The unit placeholder stands after the number in the pattern, so 1234.5 kg is formatted
        // as "1,234.50 kg".
        StaticQuantityFormat format = new StaticQuantityFormat(us, "#,##0.00 " + StaticQuantityFormat.UNIT_PLACEHOLDER);
        assertEquals("1,234.50 kg", format.format(new Quantity("1234.5", "kg")));
        // The cast to Object selects the generic Format.format(Object) overload, which must give
        // the same text as the typed call.
        assertEquals("1,234.50 kg", format.format((Object) new Quantity("1234.5", "kg")));
        try
        {
            // Only the unit, with no number before it, cannot be parsed.
            format.parseObject("kg");
            fail("no number");
        }
        catch (ParseException expected)
        {
        }
    }
}
