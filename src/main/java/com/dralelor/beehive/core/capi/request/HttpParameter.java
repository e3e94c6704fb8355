package com.dralelor.beehive.core.capi.request;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.foundation.quantity.StaticDateFormat;
import com.dralelor.beehive.foundation.quantity.StaticDecimalFormat;
import com.dralelor.component.foundation.capi.localization.InputParser;

import java.math.BigDecimal;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class represents an HTTP Parameter. The values are stored as submitted;
 * getRawValue() returns the untrimmed value, while getStringValue() returns the
 * trimmed value.
 *
 * This class offers several methods for retrieving the actual parameter value as a String,
 * Date, Integer or Number. All these methods can be formatted with respect to a locale.
 * Each method that parses the value has a form, which also takes an additional default
 * value as parameter. If the actual value is empty or cannot be parsed, this default
 * value is returned.
 *
 * In case of a failed parsing operation a simple assignment of a default value may not
 * be sufficient. Additional functionality may be required by the caller. This functionality
 * can be provided by parsing the value by its own and handling the error accordingly.
 *
 * toString() is always implemented and never returns null for a submitted parameter.
 *
 */
public class HttpParameter
{
	/**
	 * The default value for string parameters
	 */
	private static final String defaultString = null;
	
	/**
	 * The default value for int parameters
	 */
	private static final Integer defaultInt = null; 
	
	/**
	 * The default value for numeric parameters
	 */
	private static final Double defaultDouble = null;
	
	/**
	 * The default value for date parameters
	 */
	private static final Date defaultDate = null;
	
	/**
	 * The default value for URL parameters
	 */
	private static final URL defaultURL = null;
	
	/**
	 * The default value for Boolean parameters
	 */
	private static final Boolean defaultBoolean = null;

    /**
     * This zone backs the UTC date getters, which parse without the site zone.
     */
    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");
	
    
	/// Members
	private String[] _value;
	/**
	 * The owning map supplies the request locale whenever no locale is given or a null locale is
	 * passed.
	 */
	private final HttpParameterMap parent;
	
	
	/**
	 * Constructor for a parameter with a single value. A null value leaves
	 * the parameter unsubmitted.
	 * 
	 * @param map	the parameter map this parameter belongs to
	 * @param value the parameter value
	 */
	public HttpParameter(HttpParameterMap map, String value)
	{
		this(map);
		// A null value leaves the array unset, so isSubmitted reports false.
		if (value != null)
		{
			_value = new String[1];
			_value[0] = value;
		}
	}

	
	/**
	 * Constructor 
	 * 
	 * @param map	the parameter map this parameter belongs to
	 * @param value the parameter values
	 */
	public HttpParameter(HttpParameterMap map, String[] value) {
		this(map);
		// The array is copied so later changes to the caller's array do not alter this parameter.
		// A null array throws NullPointerException here rather than leaving the parameter
		// unsubmitted, unlike the single-value constructor.
		_value = Arrays.copyOf(value, value.length);
	}
	
	/**
	 * Constructor 
	 * @param map the parameter map this parameter belongs to
	 */
	public HttpParameter(HttpParameterMap map)
	{
		super();
		parent=map;
	}

	/**
	 * Determines whether the parameter is empty. A parameter is considered as
	 * empty, if it is not submitted at all or it has no or only empty values.
	 * 
	 * @return TRUE if the parameter is empty, FALSE otherwise
	 */
	public boolean isEmpty()
	{
		// An unsubmitted parameter is always empty. Otherwise the parameter is non-empty as soon
		// as any trimmed value has content.
		if (!isSubmitted()) return true;
		if (length() > 0)
		{
			for (int i=0; i<length(); i++)
			{
				if (get(i).length() > 0) return false;
			}
		}
		if (get(0).length() > 0) return false;
		return true;
	}
	
	/**
	 * Determines whether the parameter was submitted to the server.
	 *  
	 * @return TRUE if the parameter was submitted, FALSE otherwise
	 */
	public boolean isSubmitted()
	{
		return (_value != null);
	}

	/**
	 * Returns the trimmed values of the parameter. If the parameter is not
	 * submitted or empty, an empty collection is returned.
	 * 
	 * @return the parameter values as Strings
	 */
	public Collection<String> getStringValues()
	{
		ArrayList<String> ar = new ArrayList<String>();
		// The isEmpty check makes a parameter whose values are all blank return an empty
		// collection instead of a list of empty strings.
		if (!isEmpty())
		{
			for (int i=0; i<length(); i++)
			{
				ar.add(get(i));
			}
		}
		return ar;
	}
	
	public Collection<String> values() {
		return getStringValues();
	}

	public boolean containsStringValue(String value)
	{
		// The comparison uses trimmed values, so " a " matches "a". The argument must not be null.
		if (!isEmpty())
		{
			for (int i=0; i<length(); i++)
			{
				if (value.equals(get(i))) return true;
			}
		}
		return false;
	}
	
	public boolean isChecked(String value) {
		return containsStringValue(value);
	}
	
	/**
	 * A box counts as checked when any submitted value is non-blank.
	 */
	public boolean isChecked() {
		return isNotEmpty();
	}
		
	public boolean isNotEmpty() {
		return !isEmpty();
	}
		
	public String value() {
		return getStringValue();
	}
	
	/**
	 * Returns the value of the parameter as a String, or an empty String if
	 * the parameter was not submitted.
	 * 
	 * @return the parameter value as a String
	 */
	public String toString()
	{
		// The empty string as default keeps toString non-null even when no value was submitted.
		return getStringValue("");
	}

	
	/**
	 * Returns the trimmed string representation of the parameter value.
	 * 
	 * @return string representation of parameter value
	 */
	public String getStringValue()
	{
		return getStringValue(defaultString);
	}
	
	/**
	 * Returns the trimmed string representation of the parameter value, or the
	 * string representation of the default value if the parameter was not submitted.
	 * 
	 * @return string representation of parameter value
	 */
	public String getStringValue(Object defaultValue)
	{
		// The trimmed first value is returned. A value made only of whitespace gives "", not the
		// default; the default applies only when nothing was submitted.
		return (isSubmitted()) ? get(0) : (defaultValue != null ? defaultValue.toString() : null);
	}
	
	/**
	 * Returns the value of the parameter as a Boolean.
	 *
	 * @return the parameter value as a Boolean
	 */
	public Boolean getBooleanValue()
	{
		return getBooleanValue(defaultBoolean);
	}
	
	/**
	 * Returns the value of the parameter as a Boolean.
	 *
	 * @param defaultValue the default value, which is returned when the parameter value
	 *					   is not submitted, empty or cannot be casted
	 * @return the parameter value as a Boolean
	 */
	public Boolean getBooleanValue(Boolean defaultValue)
	{
		try
		{
			if (isSubmitted())
			{
				// A blank first value falls back to the default. Any other text goes through
				// Boolean.valueOf, which yields true only for "true", ignoring case, and false
				// otherwise, so non-blank text never falls back to the default.
				if (get(0) == null || get(0).length() <= 0) return defaultValue;
				return Boolean.valueOf(get(0));
			}
		} catch (Exception exc) {/* ignore */}

		return defaultValue;
	}
	
	/**
	 * Returns the value of the parameter as an Integer. This method uses the
	 * default format of the request locale for parsing and formatting numeric
	 * values.
	 * 
	 * @return the parameter value as an Integer
	 */
	public Integer getIntValue()
	{
		return getIntValue(defaultInt);
	}
	
	public Integer getIntValue(int defaultValue) {
		return getIntValue(new Integer(defaultValue));
	}
	
	/**
	 * Returns the value of the parameter as an Integer. This method uses the
	 * default format of the request locale for parsing and formatting numeric
	 * values.
	 *  
	 * @param defaultValue the default value, which is returned when the parameter value
	 *					   is not submitted, empty or cannot be casted
	 * @return the parameter value as an Integer
	 */
	public Integer getIntValue(Integer defaultValue)
	{
		// The request locale of the owning map is used for parsing.
		return getIntValue(defaultValue, parent.getRequestLocale());
	}

	/**
	 * Returns the value of the parameter as an Integer. This method uses the
	 * default format of the request locale for parsing and formatting numeric
	 * values.
	 *  
	 * @param defaultValue the default value, which is returned when the parameter value
	 *					   is not submitted, empty or cannot be casted
	 * @return the parameter value as an Integer
	 */
	public Integer getIntValue(String defaultValue)
	{
		return getIntValue(defaultValue, parent.getRequestLocale());
	}
	
	/**
	 * Returns the value of the parameter as an Integer. This method uses the
	 * default format of the request locale for parsing and formatting numeric
	 * values.
	 * 
	 * @param locale the formatter of the locale is used to parse the parameter value
	 * @return the parameter value as an Integer
	 */
	public Integer getIntValue(LocaleInformation locale)
	{
		return getIntValue(defaultInt, locale);
	}
	
	public Integer getIntValue(int defaultValue, LocaleInformation locale) {
		return getIntValue(new Integer(defaultValue), locale);
	}

	public Integer getIntValue(String defaultValue,
			LocaleInformation locale) {
		// This local variable shadows the class constant of the same name. It holds the parsed
		// default, not the class-wide null.
		Integer defaultInt = null;
		// A blank default counts as no default. A non-blank default that does not parse also ends
		// up as null.
		if (defaultValue != null && defaultValue.trim().length()>0) {
			if (locale == null) {
				locale = parent.getRequestLocale();
			}
			defaultInt = parseInt(defaultValue, locale);
		}
		return getIntValue(defaultInt, locale);
	}
	
	/**
	 * Returns the value of the parameter as an Integer. This method uses the
	 * default format of the request locale for parsing and formatting numeric
	 * values.
	 * 
	 * Handling of exceptions
	 * If the parameter is not submitted the default value is returned and no
	 * exception is thrown. If the value cannot be parsed with the format of
	 * the locale, the default value is returned.
	 * 
	 * @param defaultValue the default value, which is returned when the parameter value
	 *					   is not submitted, empty or cannot be casted
	 * @param locale the formatter of the locale is used to parse the parameter value
	 * @return the parameter value as an Integer
	 */
	public Integer getIntValue(Integer defaultValue, LocaleInformation locale)
	{
		if (!isSubmitted()) return defaultValue;
		if (locale == null) locale = parent.getRequestLocale();
		// The value is parsed a second time when it is valid, so parseInt must stay free of side
		// effects. Only the first value is used, and it is trimmed.
		return parseInt(get(0), locale) == null ? defaultValue : parseInt(get(0), locale);
	}

	/**
	 * Returns the values of the parameter as Integers. This method uses 
	 * the default format of the request locale for parsing and formatting numeric 
	 * values. If there is one value that could not be casted to an Integer, this
	 * value is ignored and not added to the returned collection. 
	 * 
	 * If the parameter is not submitted or empty, an empty collection is returned. 
	 * 
	 * @return the parameter values as Integers
	 */
	public Collection<Integer> getIntValues()
	{
		return getIntValues(parent.getRequestLocale());
	}
	
	/**
	 * Returns the values of the parameter as Integers. This method uses 
	 * the format of the given locale for parsing numeric values. If there is
	 * one value that could not be casted to an Integer, this value is ignored
	 * and not added to the returned collection. 
	 * 
	 * If the parameter is not submitted or empty, an empty collection is returned. 
	 * 
	 * @param locale the formatter of the locale is used to parse the parameter value
	 * @return the parameter values as Integers
	 */
	public Collection<Integer> getIntValues(LocaleInformation locale)
	{
		ArrayList<Integer> ar = new ArrayList<Integer>();
		if (locale == null) locale = parent.getRequestLocale();

		if (!isEmpty())
		{
			for (int i=0; i<length(); i++)
			{
				// Entries that do not parse are silently dropped. For {"1", "x", "3"} the result
				// is [1, 3], in submission order.
				Integer intValue = parseInt(get(i), locale);
				if (intValue != null) ar.add(intValue); 
			}
		}
		
		return ar;
	}

	/**
	 * Returns TRUE if the parameter has only valid int values. The parameter is valid, if it is not 
	 * submitted or all of its non-blank values are valid int values.
	 * 
	 * @return		TRUE if the parameter is a valid value, FALSE otherwise
	 */
	public boolean hasValidIntValues() {
		return hasValidIntValues(parent.getRequestLocale());
	}
	
	/**
	 * Returns TRUE if the parameter has only valid int values. The parameter is valid, if it is not 
	 * submitted or all of its non-blank values are valid int values.
	 * 
	 * @param locale the formatter of the locale is used to parse the values
	 * @return			TRUE if the parameter is a valid value, FALSE otherwise
	 */
	public boolean hasValidIntValues(LocaleInformation locale) {
		if (!isSubmitted()) return true;
		if (!isEmpty())
		{
			for (int i=0; i<length(); i++)
			{
				// Blank entries are skipped, so a value set such as {"5", ""} counts as valid.
				// Only non-blank entries that fail to parse make the result false.
				if (get(i) != null && get(i).trim().length()!=0 && parseInt(get(i), locale) == null) return false;
			}
		}
		
		return true;
	}

	/**
	 * Parses the value to an Integer using the integer format of the locale.
	 * 
	 * @param value	the value to parse
	 * @param locale	the locale whose integer format is used
	 * @return	the int value, or null if it cannot be parsed or is out of int range
	 */
	private Integer parseInt(String value, LocaleInformation locale)
	{
		StaticDecimalFormat format = null;
        // The locale's integer format decides which grouping and sign forms are accepted.
        format = locale.getIntegerFormat();
		try
		{
			// Any parse failure, including a null value, lands in the catch block below and
			// becomes null. Callers therefore treat null as "not a valid int".
			Number number = format.parse(value);
			// Values outside the int range are rejected rather than truncated by intValue(). For
			// example, "3000000000" parses to a Long of 3000000000, which is above
			// Integer.MAX_VALUE (2147483647), so the method returns null.
			if (new Long(Integer.MIN_VALUE).longValue() > number.longValue() || number.longValue() > new Long(Integer.MAX_VALUE).longValue()) return null;
			return new Integer(number.intValue());
		} catch (Exception exc) { /* ignore */ }
		
		return null;
	}
	

	/**
	 * Returns TRUE if the parameter is not submitted or a valid int value.
	 * The value is parsed with the request locale's format method.
	 * 
	 * @return		TRUE if the parameter is not submitted or a valid value, FALSE otherwise
	 */
	public boolean isValidIntValue()
	{
		return isValidIntValue(parent.getRequestLocale());
	}
	
	/**
	 * Returns TRUE if the parameter is not submitted or a valid int value. The
	 * value is parsed with the format method of the specified locale. 
	 * 
	 * @return			TRUE if the parameter is not submitted or a valid value, FALSE otherwise
	 */
	public boolean isValidIntValue(LocaleInformation locale)			
	{
		// Passing a null default makes a null result mean "did not parse". A submitted but blank
		// value is therefore invalid here, while hasValidIntValues accepts it.
		return (isSubmitted()) ? getIntValue(defaultInt, locale) != null : true;
	}

	/**
	 * Returns the value of the parameter as an Double. This method uses the
	 * default format of the request locale for parsing and formatting numeric
	 * values.
	 * 
	 * @return the parameter value as an Double
	 */
	public Double getDoubleValue()
	{
		return getDoubleValue(defaultDouble);
	}
	
	public Double getDoubleValue(double defaultValue) {
		return getDoubleValue(new Double(defaultValue));
	}

	public Double getDoubleValue(BigDecimal defaultValue) {
		Double doubleDefaultValue = null;
		if (defaultValue != null) {
			doubleDefaultValue = defaultValue.doubleValue();
		}
		return getDoubleValue(doubleDefaultValue);
	}

	/**
	 * Returns the value of the parameter as an Double. This method uses the
	 * default format of the request locale for parsing and formatting numeric
	 * values.
	 *  
	 * @param defaultValue the default value, which is returned when the parameter value
	 *					   is not submitted, empty or cannot be casted
	 * @return the parameter value as an Double
	 */
	public Double getDoubleValue(Double defaultValue)
	{
		return getDoubleValue(defaultValue, parent.getRequestLocale());
	}
	
	/**
	 * Returns the value of the parameter as an Double. This method uses the
	 * default format of the request locale for parsing and formatting numeric
	 * values.
	 *  
	 * @param defaultValue the default value, which is returned when the parameter value
	 *					   is not submitted, empty or cannot be casted
	 * @return the parameter value as an Double
	 */
	public Double getDoubleValue(String defaultValue)
	{
		return getDoubleValue(defaultValue, parent.getRequestLocale());
	}

	/**
	 * Returns the value of the parameter as an Double. This method uses the
	 * default format of the request locale for parsing and formatting numeric
	 * values.
	 * 
	 * @param locale the formatter of the locale is used to parse the parameter value
	 * @return the parameter value as an Double
	 */
	public Double getDoubleValue(LocaleInformation locale)
	{
		return getDoubleValue(defaultDouble, locale);
	}
	
	public Double getDoubleValue(double defaultValue, LocaleInformation locale) {
		return getDoubleValue(new Double(defaultValue), locale);
	}

	public Double getDoubleValue(BigDecimal defaultValue,
			LocaleInformation locale) {
		Double doubleDefaultValue = null;
		if (defaultValue != null) {
			doubleDefaultValue = defaultValue.doubleValue();
		}
		return getDoubleValue(doubleDefaultValue, locale);
	}

	public Double getDoubleValue(String defaultValue,
			LocaleInformation locale) {
		// This local variable shadows the class constant. It holds the default parsed with the
		// same locale as the value.
		Double defaultDouble = null;
		// A blank or unparsable default text results in a null default.
		if (defaultValue != null && defaultValue.trim().length()>0) {
			if (locale == null) {
				locale = parent.getRequestLocale();
			}
			defaultDouble = parseDouble(defaultValue, locale);
		}
		return getDoubleValue(defaultDouble, locale);
	}
	
	/**
	 * Returns the value of the parameter as an Double. This method uses the
	 * default format of the request locale for parsing and formatting numeric
	 * values.
	 * 
	 * Handling of exceptions
	 * If the parameter is not submitted the default value is returned and no
	 * exception is thrown. If the value cannot be parsed with the format of
	 * the locale, the default value is returned.
	 * 
	 * @param defaultValue the default value, which is returned when the parameter value
	 *					   is not submitted, empty or cannot be casted
	 * @param locale the formatter of the locale is used to parse the parameter value
	 * @return the parameter value as an Double
	 */
	public Double getDoubleValue(Double defaultValue, LocaleInformation locale)
	{
		if (!isSubmitted()) return defaultValue;
		if (locale == null) locale = parent.getRequestLocale();
		// This uses the same double-parse pattern as getIntValue. Only the trimmed first value is
		// considered, and an unparsable value yields the default.
		return parseDouble(get(0), locale) == null ? defaultValue : parseDouble(get(0), locale);
	}
	

	/**
	 * Returns the values of the parameter as Doubles. This method uses 
	 * the default format of the request locale for parsing and formatting numeric 
	 * values. If there is one value that could not be casted to a Double, this
	 * value is ignored and not added to the returned collection. 
	 * 
	 * If the parameter is not submitted or empty, an empty collection is returned. 
	 * 
	 * @return the parameter values as Doubles
	 */
	public Collection<Double> getDoubleValues()
	{
		return getDoubleValues(parent.getRequestLocale());
	}

	/**
	 * Returns the values of the parameter as Doubles. This method uses 
	 * the format of the given locale for parsing numeric values. If there is
	 * one value that could not be casted to a Double, this value is ignored
	 * and not added to the returned collection. 
	 * 
	 * If the parameter is not submitted or empty, an empty collection is returned. 
	 * 
	 * @param locale the formatter of the locale is used to parse the parameter value
	 * @return the parameter values as Doubles
	 */
	public Collection<Double> getDoubleValues(LocaleInformation locale)
	{
		ArrayList<Double> ar = new ArrayList<Double>();
		if (locale == null) locale = parent.getRequestLocale();
		if (!isEmpty())
		{
			for (int i=0; i<length(); i++)
			{
				// Entries that do not parse are dropped, and the order of the remaining values is
				// kept.
				Double doubleValue = parseDouble(get(i), locale);
				if (doubleValue != null) ar.add(doubleValue); 
			}
		}
		return ar;
	}

	/**
	 * Returns TRUE if the parameter has only valid Double values. The parameter is valid, if it is not 
	 * submitted or all of its non-blank values are valid Double values.
	 * 
	 * @return		TRUE if the parameter is a valid value, FALSE otherwise
	 */
	public boolean hasValidDoubleValues() {
		return hasValidDoubleValues(parent.getRequestLocale());
	}
	
	/**
	 * Returns TRUE if the parameter has only valid Double values. The parameter is valid, if it is not 
	 * submitted or all of its non-blank values are valid Double values.
	 * 
	 * @param locale the formatter of the locale is used to parse the values
	 * @return			TRUE if the parameter is a valid value, FALSE otherwise
	 */
	public boolean hasValidDoubleValues(LocaleInformation locale) {
		if (!isSubmitted()) return true;
		if (!isEmpty())
		{
			for (int i=0; i<length(); i++)
			{
				// Blank entries are skipped here too; only a non-blank entry that does not parse
				// as a double makes the set invalid.
				if (get(i) != null && get(i).trim().length()!=0 && parseDouble(get(i), locale) == null) return false;
			}
		}
		return true;
	}

	/**
	 * Parses the value to a Double using the decimal format of the locale.
	 * 
	 * @param value	the value to parse
	 * @param locale	the locale whose decimal format is used
	 * @return	the double value, or null if it cannot be parsed or is out of double range
	 */
	private Double parseDouble(String value, LocaleInformation locale)
	{
		StaticDecimalFormat format = null;
        // The locale's decimal format decides which decimal separator is accepted.
        format = locale.getDecimalFormat();
		try
		{
			Number number = format.parse(value); 
			// A non-zero result is accepted only if its magnitude lies between Double.MIN_VALUE
			// and Double.MAX_VALUE. Infinity and NaN fail this test and give null. An exact zero
			// is allowed through explicitly, because Math.abs(0) is below Double.MIN_VALUE.
			if (number.doubleValue()!=0 && !(Double.MIN_VALUE<=Math.abs(number.doubleValue()) && Math.abs(number.doubleValue())<=Double.MAX_VALUE)) return null;
			return number.doubleValue();
		} catch (Exception exc) { /* ignore */ }
		
		return null;
	}
	

	/**
	 * Returns TRUE if the parameter is not submitted or a valid double value.
	 * The value is parsed with the request locale's format method.
	 * 
	 * @return		TRUE if the parameter is not submitted or a valid value, FALSE otherwise
	 */
	public boolean isValidDoubleValue()
	{
		return isValidDoubleValue(parent.getRequestLocale());
	}
	
	/**
	 * Returns TRUE if the parameter is not submitted or a valid double value.
	 * The value is parsed with the format method of the specified locale.
	 * 
	 * @return		TRUE if the parameter is not submitted or a valid value, FALSE otherwise
	 */
	public boolean isValidDoubleValue(LocaleInformation locale)			
	{
		// A null default is used here as well, so a null result marks an unparsable or blank
		// submitted value.
		return (isSubmitted()) ? getDoubleValue(locale) != null : true;
	}

	/**
	 * Returns the value of the parameter as a Date. This method uses the
	 * default format of the request locale for casting a String to a Date.
	 * 
	 * @return the parameter value as a Date
	 */
	public Date getDateValue()
	{
		return getDateValue(defaultDate);
	}
	
	/**
	 * Returns the value of the parameter as a Date. This method uses the
	 * default format of the request locale for casting a String to a Date.
	 * 
	 * Handling of exceptions
	 * If the parameter is not submitted the default value is returned. 
	 * 
	 * @param defaultValue the default value, which is returned when the parameter value
	 *					   is not submitted or cannot be parsed
	 * @return the parameter value as a Date
	 */
	public Date getDateValue(Date defaultValue)
	{
		return getDateValue(defaultValue, parent.getRequestLocale());
	}
	
	/**
	 * Returns the value of the parameter as a Date. This method uses the
	 * default format of the request locale for casting a String to a Date.
	 * 
	 * @param locale the formatter of the locale is used to parse the parameter value
	 * @return the parameter value as a Date
	 */
	public Date getDateValue(LocaleInformation locale)
	{
		return getDateValue(defaultDate, locale);
	}

	public Date getDateValue(Date defaultValue, LocaleInformation locale){
		return getDateValue(defaultValue, locale, true);
	}

	/**
	 * Returns the value of the parameter as a Date. This method uses the
	 * default format of the request locale for casting a String to a Date.
	 * 
	 * @return the parameter value as a Date with 00 GMT.
	 */
	public Date getUTCDateValue()
	{
		return getUTCDateValue(defaultDate);
	}

	/**
	 * Returns the value of the parameter as a Date. This method uses the
	 * default format of the request locale for casting a String to a Date.
	 *
	 * @param defaultValue the default value, which is returned when the parameter value
	 *  is not submitted or cannot be parsed
	 * @return the parameter value as a Date with 00 GMT.
	 */
	public Date getUTCDateValue(Date defaultValue)
	{
		return getUTCDateValue(defaultValue, parent.getRequestLocale());
	}

	/**
	 * Returns the value of the parameter as a Date. This method uses the
	 * default format of the request locale for casting a String to a Date.
	 *
	 * @param locale the formatter of the locale is used to parse the parameter value
	 * @return the parameter value as a Date with 00 GMT.
	 */
	public Date getUTCDateValue(LocaleInformation locale)
	{
		return getUTCDateValue(defaultDate, locale);
	}

	/**
	 * Returns the value of the parameter as a Date. This method uses the
	 * default format of the request locale for casting a String to a Date.
	 *
	 * @param defaultValue the default value, which is returned when the parameter value
	 *  is not submitted or cannot be parsed
	 * @param locale the formatter of the locale is used to parse the parameter value
	 * @return the parameter value as a Date with 00 GMT.
	 */
	public Date getUTCDateValue(Date defaultValue, LocaleInformation locale){
		return getDateValue(defaultValue, locale, false);
	}

	/**
	 * Returns the value of the parameter as a Date. This method uses the
	 * date format of the locale for casting a String to a Date and falls
	 * back to the InputParser if that fails.
	 *  
	 * Handling of exceptions
	 * If the parameter is not submitted the default value is returned. If
	 * the value cannot be parsed, the default value is returned.
	 * 
	 * @param defaultValue the default value, which is returned when the parameter value
	 *					   is not submitted or cannot be parsed
	 * @param locale the formatter of the locale is used to parse the parameter value
	 * @param timezoned TRUE to parse in the site time zone, FALSE to parse in GMT
	 * @return the parameter value as a Date
	 */
	private Date getDateValue(Date defaultValue, LocaleInformation locale, boolean timezoned)
	{
		if (!isSubmitted()) return defaultValue;
		if (locale == null) locale = parent.getRequestLocale();

        TimeZone timeZone = null;

        if(timezoned){
            // The time-zoned variant depends on a current request with a session. The GMT variant
            // needs neither.
            timeZone = Request.getCurrent().getSession().getSiteTimeZone();
        }else{
            timeZone = GMT;
        }

		// The date format is bound to the chosen zone. The same text therefore maps to different
		// instants for the site zone and for GMT.
		StaticDateFormat format = locale.getDateFormat(timeZone);
		try
		{
			return format.parse(get(0)); 
		} catch (Exception exc) 
		{
			// If the locale's date format rejects the text, the InputParser gets a second chance
			// with the same locale and zone. Only a ParseException from this fallback maps to the
			// default; any other exception propagates to the caller.
			try {
				return new InputParser().parseDate(get(0), null, locale, timeZone);
			} catch (ParseException pe) {
				return defaultValue;
			}
		}
	}

	/**
	 * Returns TRUE if the parameter is not submitted or a valid date value. 
	 * The value is parsed with the request locale's format method.
	 * 
	 * @return		TRUE if the parameter is not submitted or a valid value, FALSE otherwise
	 */
	public boolean isValidDateValue()
	{
		return isValidDateValue(parent.getRequestLocale());
	}
	
	/**
	 * Returns TRUE if the parameter is not submitted or a valid date value. 
	 * The value is parsed with the format method of the specified locale.
	 *  
	 * @return			TRUE if the parameter is not submitted or a valid value, FALSE otherwise
	 */
	public boolean isValidDateValue(LocaleInformation locale)
	{
		// The date is parsed in the site time zone. The validity check therefore needs a current
		// session whenever the parameter is submitted.
		return (isSubmitted()) ? getDateValue(locale) != null : true;
	}
	
	/**
	 * Returns the value of the parameter as an URL.
	 * 
	 * @return the parameter value as a URL
	 */
	public URL getURLValue()
	{
		return getURLValue(defaultURL);
	}
	
	/**
	 * Returns the value of the parameter as a URL.
	 *  
	 * @param defaultValue the default value, which is returned when the parameter value
	 *					   is not submitted or not a valid URL
	 * @return the parameter value as a URL
	 */
	public URL getURLValue(URL defaultValue)
	{
		if (!isSubmitted()) return defaultValue;
		try
		{
			return new URL(get(0));
		}
		catch (Exception ex)
		{
			return defaultValue;
		}
	}
	
	/**
	 * Returns TRUE if the parameter is submitted and a valid URL value. 
	 *  
	 * @return			TRUE if the parameter is a valid URL value, FALSE otherwise
	 */
	public boolean isValidURLValue()
	{
		// Unlike the other validity checks, a parameter that was not submitted counts as invalid
		// here, because the default URL is null.
		return getURLValue() != null;
	}
	
	/**
	 * Returns the untrimmed value of the parameter as a String.
	 * 
	 * @return the untrimmed parameter value as a String
	 */
	public String getRawValue()
	{
		// Only the first value is returned, exactly as submitted, without trimming.
		return (isSubmitted()) ? getRaw(0) : null;
	}
	
	/**
	 * Returns the untrimmed values of the parameter as Strings.
	 * 
	 * @return the untrimmed parameter values as Strings
	 */
	public Collection<String> getRawValues()
	{
		ArrayList<String> ar = new ArrayList<String>();
		// Even though raw values are returned, emptiness is judged on trimmed values. A parameter
		// submitted only as whitespace therefore yields an empty collection.
		if (!isEmpty())
		{
			for (int i=0; i<length(); i++)
			{
				ar.add(getRaw(i));
			}
		}
		return ar;
	}
	
	/**
	 * Returns the object representation of this parameter using the specified
	 * attribute definition (with its datatype info) and the request locale.
	 * 
	 * @return object value for this request parameter
	 * @throws MetaDataException on unsupported value type
	 */
	public Object getValue(ObjectAttributeDefinition attrDef)
	{
		return getValue(attrDef, parent.getRequestLocale());
	}
	
	/**
	 * Returns the object representation of this parameter using the specified
	 * attribute definition (with its datatype info) and the specified locale.
	 * 
	 * @return object value for this request parameter
	 * @throws MetaDataException on unsupported value type
	 */
	public Object getValue(ObjectAttributeDefinition attrDef, LocaleInformation locale)
	{
		return getValue(attrDef, null, locale);
	}

	/**
	 * Returns the object representation of this parameter using the specified
	 * attribute definition (with its datatype info) and the specified locale. Default values
	 * are casted conform to datatype.
	 *
	 * @return object value for this request parameter, or null if the default value
	 *         does not fit the datatype
	 * @throws MetaDataException on unsupported value type
	 */
	public Object getValue(ObjectAttributeDefinition attrDef, Object defaultValue, LocaleInformation locale)
	{
		if (!isSubmitted()) return defaultValue;
		try {
			switch (attrDef.getValueTypeCode())
			{
				case MetaDataConstants.VALUE_TYPE_BOOLEAN:
					// A default of any type other than Boolean is dropped, and the no-default form
					// is used instead.
					return (defaultValue instanceof Boolean) ? getBooleanValue((Boolean)defaultValue) : getBooleanValue();
				case MetaDataConstants.VALUE_TYPE_INT:
					// A default that is not an Integer is turned into text and parsed with the
					// locale. A null default becomes the text "null", which normally fails to
					// parse, so the effective default is null.
					return (defaultValue instanceof Integer) ? getIntValue((Integer)defaultValue, locale) : getIntValue(String.valueOf(defaultValue), locale);
				case MetaDataConstants.VALUE_TYPE_DOUBLE:
					return (defaultValue instanceof Double) ? getDoubleValue((Double)defaultValue, locale) : getDoubleValue(String.valueOf(defaultValue), locale);
				case MetaDataConstants.VALUE_TYPE_DATE:
					// A non-Date default makes this cast throw ClassCastException. The catch below
					// turns that into a null result.
					return getDateValue((Date)defaultValue, locale);
				case MetaDataConstants.VALUE_TYPE_STRING:
				case MetaDataConstants.VALUE_TYPE_TEXT:
				case MetaDataConstants.VALUE_TYPE_EMAIL:
				case MetaDataConstants.VALUE_TYPE_PASSWORD:
					return getStringValue(defaultValue);
				case MetaDataConstants.VALUE_TYPE_SET_OF_INT:
					return getIntValues(locale);
				case MetaDataConstants.VALUE_TYPE_SET_OF_DOUBLE:
					return getDoubleValues(locale);
				case MetaDataConstants.VALUE_TYPE_SET_OF_STRING:
					return getStringValues();
				case MetaDataConstants.VALUE_TYPE_ENUM_OF_INT:
					// With multiple selection the whole collection is returned and the default is
					// ignored. Otherwise this behaves like the single int case.
					return (attrDef.isSelectMultiple()) ? getIntValues(locale) : (defaultValue instanceof Integer) ? getIntValue((Integer)defaultValue, locale) : getIntValue(String.valueOf(defaultValue), locale);
				case MetaDataConstants.VALUE_TYPE_ENUM_OF_STRING:
					// With multiple selection all trimmed values are returned; otherwise only the
					// first value, or the default.
					return (attrDef.isSelectMultiple()) ? getStringValues() : getStringValue(defaultValue);
				default:
					// Any other type code is not handled and is reported as a MetaDataException.
					// isValidValue lets this exception propagate.
					throw new MetaDataException("Unsupported value type '"+attrDef.getValueTypeName()+"' in HttpParameter implementation.isValidValue().");
			}
		} catch (ClassCastException e) {
			return null;
		}

	}
	
	/**
	 * Returns TRUE if the parameter value is valid for a given attribute. The
	 * locale's format method is used to parse the value. Datatype and 
	 * multiselection flag are considered from the attribute definition.
	 * 
	 * @param attrDef attribute definition for the parameter
	 * @return TRUE if the parameter is valid for the given attribute definition
	 */
	public boolean isValidValue(ObjectAttributeDefinition attrDef)
	{
		return isValidValue(attrDef, parent.getRequestLocale());
	}

	/**
	 * Returns TRUE if the parameter value is valid for a given attribute. The
	 * locale's format method is used to parse the value. Datatype and 
	 * multiselection flag are considered from the attribute definition.
	 * 
	 * @param attrDef attribute definition for the parameter
	 * @param locale the locale to interpret any culture specific content, like numbers and dates
	 * @return TRUE if the parameter is valid for the given attribute definition
	 */
	public boolean isValidValue(ObjectAttributeDefinition attrDef, LocaleInformation locale)
	{
		// A submitted value is valid when conversion yields non-null. For the collection types
		// this is always true, even when every entry failed to parse, because an empty collection
		// is not null.
		return (isSubmitted()) ? getValue(attrDef, locale) != null : true;
	}

	private int length() {
		// Callers must first make sure the parameter was submitted; on an unsubmitted parameter
		// the array is null.
		return _value.length;
	}
	
	private String getRaw(int n) {
		return _value[n];
	}
	
	private String get(int n) {
		String value = _value[n];
		// Null entries stay null instead of failing on trim().
		return value!=null ? value.trim() : null;
	}


}
