package com.dralelor.component.foundation.capi.localization;

import com.dralelor.beehive.core.capi.localization.LocaleConstants;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.foundation.quantity.Money;
import com.dralelor.beehive.foundation.quantity.Quantity;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

/**
 * Parses localized user input (numbers, money, quantities and dates) with the formats of a
 * locale. A pattern, where given, replaces the locale's default format; without a locale the
 * locale of the current request is used, and without a request the server's default locale.
 */
public class InputParser
{
    /**
     * Parses an integer.
     *
     * @param text the text to parse
     * @param pattern a decimal format pattern, or null for the locale's integer format
     * @param locale the locale, or null for the current one
     * @return the integer
     * @throws ParseException if the text is no number or does not fit into an int
     */
    public Integer parseInteger(String text, String pattern, LocaleInformation locale) throws ParseException
    {
        Long value = parseLong(text, pattern, locale);
        // Parsing as a long first lets out-of-range input fail with a ParseException instead of
        // wrapping around. For example, "3000000000" is rejected here, since it exceeds
        // Integer.MAX_VALUE (2147483647).
        if (value.longValue() < Integer.MIN_VALUE || value.longValue() > Integer.MAX_VALUE)
        {
            // Error offset 0, since the position of the offending digits is not tracked.
            throw new ParseException("The value " + text + " is out of the integer range.", 0);
        }
        return Integer.valueOf(value.intValue());
    }

    /**
     * Parses a long integer.
     *
     * @param text the text to parse
     * @param pattern a decimal format pattern, or null for the locale's integer format
     * @param locale the locale, or null for the current one
     * @return the number
     * @throws ParseException if the text is no number
     */
    public Long parseLong(String text, String pattern, LocaleInformation locale) throws ParseException
    {
        // checkText runs before the locale is resolved, so null or blank input fails without any
        // locale lookup.
        checkText(text);
        LocaleInformation li = resolve(locale);
        // Surrounding whitespace is trimmed before parsing. A pattern replaces the locale's
        // integer format but keeps the locale's symbols.
        return Long.valueOf((pattern == null ? li.getIntegerFormat() : li.getIntegerFormatForPattern(pattern)).parseLong(text.trim()));
    }

    /**
     * Parses a decimal number.
     *
     * @param text the text to parse
     * @param pattern a decimal format pattern, or null for the locale's decimal format
     * @param locale the locale, or null for the current one
     * @return the number
     * @throws ParseException if the text is no number
     */
    public Double parseDouble(String text, String pattern, LocaleInformation locale) throws ParseException
    {
        checkText(text);
        LocaleInformation li = resolve(locale);
        return Double.valueOf((pattern == null ? li.getDecimalFormat() : li.getDecimalFormatForPattern(pattern)).parseDouble(text.trim()));
    }

    /**
     * Parses an amount of money.
     *
     * @param text the text to parse
     * @param currencyMnemonic the currency of the amount, e.g. "USD"
     * @param pattern a money format pattern, or null for the locale's money input format
     * @param locale the locale, or null for the current one
     * @return the money
     * @throws ParseException if the text is no amount
     */
    public Money parseMoney(String text, String currencyMnemonic, String pattern, LocaleInformation locale) throws ParseException
    {
        checkText(text);
        LocaleInformation li = resolve(locale);
        // Without a pattern, the format for style MONEY_INPUT is used. currencyMnemonic is handed
        // to the format as given.
        return (pattern == null ? li.getMoneyFormatForStyle(LocaleConstants.MONEY_INPUT) : li.getMoneyFormatForPattern(pattern)).parse(text.trim(), currencyMnemonic);
    }

    /**
     * Parses a quantity.
     *
     * @param text the text to parse
     * @param unit the unit of the quantity
     * @param pattern a quantity format pattern, or null for the locale's quantity format
     * @param locale the locale, or null for the current one
     * @return the quantity
     * @throws ParseException if the text is no quantity
     */
    public Quantity parseQuantity(String text, String unit, String pattern, LocaleInformation locale) throws ParseException
    {
        checkText(text);
        LocaleInformation li = resolve(locale);
        return (pattern == null ? li.getQuantityFormat() : li.getQuantityFormatForPattern(pattern)).parse(text.trim(), unit);
    }

    /**
     * Parses a date in the server's time zone.
     *
     * @param text the text to parse
     * @param pattern a date format pattern, or null for the locale's date format
     * @param locale the locale, or null for the current one
     * @return the date
     * @throws ParseException if the text is no date
     */
    public Date parseDate(String text, String pattern, LocaleInformation locale) throws ParseException
    {
        // Reads the JVM default time zone on each call, so a changed default takes effect at once.
        return parseDate(text, pattern, locale, TimeZone.getDefault());
    }

    /**
     * Parses a date.
     *
     * @param text the text to parse
     * @param pattern a date format pattern, or null for the locale's date format
     * @param locale the locale, or null for the current one
     * @param timeZone the time zone the text is in, or null for the server's time zone
     * @return the date
     * @throws ParseException if the text is no date
     */
    public Date parseDate(String text, String pattern, LocaleInformation locale, TimeZone timeZone) throws ParseException
    {
        checkText(text);
        LocaleInformation li = resolve(locale);
        // A null time zone falls back to the JVM default, the same as the three-argument overload.
        TimeZone tz = timeZone == null ? TimeZone.getDefault() : timeZone;
        return (pattern == null ? li.getDateFormat(tz) : li.getDateFormatForPattern(pattern, tz)).parse(text.trim());
    }

    private static void checkText(String text) throws ParseException
    {
        // Whitespace-only text counts as missing, so "  " fails with offset 0, just as null does.
        if (text == null || text.trim().length() == 0)
        {
            throw new ParseException("No value to parse.", 0);
        }
    }

    /**
     * Order of precedence: the explicit locale, then the current request's locale, then the
     * LocaleMgr default. A request that has no locale falls through to the default.
     */
    private static LocaleInformation resolve(LocaleInformation locale)
    {
        if (locale != null)
        {
            return locale;
        }
        Request request = Request.getCurrent();
        if (request != null && request.getLocale() != null)
        {
            return request.getLocale();
        }
        // LocaleMgr is looked up by name on every call that reaches this point.
        return ((LocaleMgr) NamingMgr.getInstance().lookupManager("LocaleMgr")).getDefaultLocale();
    }
}
