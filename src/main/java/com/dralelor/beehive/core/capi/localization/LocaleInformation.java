package com.dralelor.beehive.core.capi.localization;

import com.dralelor.beehive.core.capi.currency.StaticMoneyFormat;
import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.foundation.quantity.StaticDateFormat;
import com.dralelor.beehive.foundation.quantity.StaticDecimalFormat;
import com.dralelor.beehive.foundation.quantity.StaticQuantityFormat;

import java.util.Locale;
import java.util.TimeZone;

/**
 * A locale together with its regional settings. Format lookups try this locale, then its fallback,
 * then ICU formats.
 */
public interface LocaleInformation extends AVContext
{
    // marks this locale as being "active"
    void setActiveSafe(boolean active);

    /**
     * @return the resource locale associated with this object.
     */
    public Locale getJavaLocale();

    /**
     * @return the iso language
     */
    public String getLanguage();

    /**
     * @return the iso country
     */
    public String getCountry();

    /**
     * @return the iso 639-2/T Alpha-3 code portion of the locale, consisting of three lower-case letters
     */
    public String getISO3Language();

    /**
     * @return the iso 3166-1 Alpha-3 code portion of the locale, consisting of three upper-case letters
     */
    public String getISO3Country();

    /**
     * @return XML locale ID (IETF ID), using "-" as delimiter.
     */
    public String getXMLLocaleID();

    /**
     * Stores a regional attribute with a given name and value for this locale. The name of the regional attribute must
     * be convertible to a valid XML identifier.
     * 
     * @param attribute Name of attribute to set. Shall not be null or empty.
     * @param value Value of the regional attribute. Shall be unlocalized.
     * 
     * @throws IllegalArgumentException If the given regional name is not convertible to a valid XML identifier.
     */
    public void setRegionalAttribute(String attribute, String value);

    /**
     * <p>
     * Return a Currency format for this locale, maintaining defined precedence rule, in case of missing formats,
     * fallback locale is used
     * 
     * <ol>
     * <li>regional settings for this locale
     * <li>regional settings for this locales fallback
     * <li>formats provided by ICU classes
     * </ol>
     * </p>
     * 
     * @return a currency format instance for this locale
     */
    public StaticMoneyFormat getMoneyFormat();

    /**
     * Return a Currency format for the given style and this locale. Refer to {@link #getMoneyFormat()} for more details
     * for the format determination.
     * 
     * @param style Style of currency format. Must be one of the following: MONEY_SHORT, MONEY_LONG, MONEY_INPUT
     * 
     * @return a currency format instance for this locale
     */
    public StaticMoneyFormat getMoneyFormatForStyle(int style);

    /**
     * Return a Currency format for the given pattern and this locale.
     * 
     * @param basePattern The pattern for the MoneyFormat which consists of a positive and negative part separated by
     *            ";".
     * @return a currency format instance for this locale
     */
    public StaticMoneyFormat getMoneyFormatForPattern(String basePattern);

    /**
     * @return the money decimal separator
     */
    public String getMoneyDecimalSeparator();

    /**
     * Return a Date format for this locale, localized to the specified timezone, maintaining defined precedence rule,
     * in case of missing formats, fallback locale is used.
     * 
     * precedence rules are
     * 
     * <ol>
     * <li>regional settings for this locale
     * <li>regional settings for this locales fallback
     * <li>formats provided by ICU classes
     * </ol>
     * 
     * @param timezone The time zone to localize the format to
     * 
     * @return a date format instance for this locale
     */
    public StaticDateFormat getDateFormat(TimeZone timezone);

    /**
     * Return a Date format for the given style and this locale. Refer to {@link #getDateFormat(TimeZone)} for more
     * details for the format lookup.
     * 
     * @param style Style of date format. Must be one of the following: DATE_SHORT, DATE_LONG, DATE_TIME, DATE_INPUT,
     *            TIME_INPUT, DATE_TIME_INPUT
     * @param timezone The time zone to localize the format to
     * @return a date format instance for this locale
     */
    public StaticDateFormat getDateFormatForStyle(int style, TimeZone timezone);

    /**
     * Return a Date format for the given pattern and this locale.
     * 
     * @param pattern The pattern for the DateFormat
     * @param timezone The time zone to localize the format to
     * @return a date format instance for this locale
     */
    public StaticDateFormat getDateFormatForPattern(String pattern, TimeZone timezone);

    /**
     * Return a Decimal format for this locale, maintaining defined precedence rule, in case of missing formats,
     * fallback locale is used.
     * 
     * <ol>
     * <li>regional settings for this locale
     * <li>regional settings for this locales fallback
     * <li>formats provided by ICU classes
     * </ol>
     * 
     * @return a decimal format instance for this locale
     */
    public StaticDecimalFormat getDecimalFormat();

    /**
     * Return a decimal format for the given style and this locale. Refer to {@link #getDecimalFormat()} for
     * implementation details
     * 
     * @param style Style of decimal format. Must be one of the following: DECIMAL, DECIMAL_INPUT
     * @return a decimal format instance for this locale
     */
    public StaticDecimalFormat getDecimalFormatForStyle(int style);

    /**
     * Return a decimal format for the given pattern and this locale. Refer to {@link #getDecimalFormat()} for
     * implementation details
     * 
     * @param pattern pattern for the decimal format
     * 
     * @return a decimal format instance for this locale
     */
    public StaticDecimalFormat getDecimalFormatForPattern(String pattern);

    /**
     * Return an Integer format for this locale, maintaining defined precedence rule, in case of missing formats,
     * fallback locale is used.
     * 
     * <ol>
     * <li>regional settings for this locale
     * <li>regional settings for this locales fallback
     * <li>formats provided by ICU classes
     * </ol>
     * 
     * @return a decimal format instance for this locale
     */
    public StaticDecimalFormat getIntegerFormat();

    /**
     * Return an integer format for the given style and this locale.
     * 
     * @param style Style of integer format. Must be one of the following: INTEGER, INTEGER_INPUT
     * @return a integer format instance for this locale
     */
    public StaticDecimalFormat getIntegerFormatForStyle(int style);

    /**
     * Return an integer format for the given pattern and this locale. Refer to {@link #getIntegerFormat()} for
     * implementation details
     * 
     * @param pattern pattern for the integer format
     * 
     * @return a decimal format instance for this locale
     */
    public StaticDecimalFormat getIntegerFormatForPattern(String pattern);

    /**
     * Return a Quantity format for this locale, maintaining defined precedence rule, in case of missing formats,
     * fallback locale is used.
     * 
     * <ol>
     * <li>regional settings for this locale
     * <li>regional settings for this locales fallback
     * <li>formats provided by ICU classes
     * </ol>
     * 
     * @return a quantity format instance for this locale
     */
    public StaticQuantityFormat getQuantityFormat();

    /**
     * Return a quantity format for the given style and this locale. Refer to {@link #getQuantityFormat()} for
     * implementation details
     * 
     * @param style Style of quantity format. Must be one of the following: QUANTITY_SHORT, QUANTITY_LONG,
     *            QUANTITY_INPUT
     * @return a quantity format instance for this locale
     */
    public StaticQuantityFormat getQuantityFormatForStyle(int style);

    /**
     * Return a quantity format for the given pattern and this locale. Refer to {@link #getQuantityFormat()} for
     * implementation details
     * 
     * @param pattern pattern for the quantity format
     * 
     * @return a quantity format instance for this locale
     */
    public StaticQuantityFormat getQuantityFormatForPattern(String pattern);

    /**
     * Return a regional attribute for this locale with a given name, or <code>null</code> if that attribute is not set
     * on this locale or the fallback of this locale. The name of the regional attribute must be convertible to a valid
     * XML identifier.
     * 
     * @param attribute Name of attribute to retrieve. Shall not be empty.
     * 
     * @return the value of the regional attribute, or <code>null</code> if this value is not set in locale or fallback
     */
    public String getRegionalAttribute(String attribute);

    /**
     * @return the name of this locale, localized for the given locale
     */
    public String getDisplayName(LocaleInformation languageLocale);

    /**
     * @return the language identifier
     */
    public String getLocaleLanguageID();

    /**
     * @return the country identifier
     */
    public String getLocaleCountryID();

    /**
     * @return the locale id
     */
    public String getLocaleID();

    /**
     * @return <code>true</code> if the locale is the default one, <code>false</code> if not
     */
    public boolean isDefaultLocale();

    /**
     * @return Java language key for this locale.
     */
    public String getJavaLanguageKey();

    /**
     * @return Java country key for this locale.
     */
    public String getJavaCountryKey();

    /**
     * Global activation. Non-storefront contexts accept only locales where this is true.
     */
    public boolean isActive();

    public void setActive(boolean isActive);

    /**
     * Get the locale fall back. If this method return null then no fall back is available
     * 
     * @return the configured fall back locale or null if no fall back is configured
     */
    public LocaleInformation getFallback();
}
