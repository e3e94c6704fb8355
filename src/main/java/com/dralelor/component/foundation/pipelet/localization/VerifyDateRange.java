package com.dralelor.component.foundation.pipelet.localization;

import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * This pipelet is used to validate a date range, i.e. two dates.<br>
 * The dates are parsed according to the patterns defined in {@link java.text.SimpleDateFormat}.<br>
 * All given values are treated as site level values.
 * <p>
 * <strong>Dictionary Input Parameters</strong>
 * <table>
 * <tr>
 * <td>Name</td>
 * <td>Type</td>
 * <td>Mandatory</td>
 * <td>Description</td>
 * </tr>
 * <tr>
 * <td>StartDateString</td>
 * <td>String</td>
 * <td><code>No</code></td>
 * <td>The start date as a string. If no start date is provided, the date range includes all elements up to the end date.</td>
 * </tr>
 * <tr>
 * <td>StartTimeString</td>
 * <td>String</td>
 * <td><code>No</code></td>
 * <td>The start time as a string, can only be provided, if also `StartDateString` is provided.</td>
 * </tr>
 * <tr>
 * <td>EndDateString</td>
 * <td>String</td>
 * <td><code>No</code></td>
 * <td>The end date as a string. If no end date is provided, the date range includes all elements from the start date.</td>
 * </tr>
 * <tr>
 * <td>EndTimeString</td>
 * <td>String</td>
 * <td><code>No</code></td>
 * <td>The end time as a string, can only be proviede, if also `EndDateString` is provided.</td>
 * </tr>
 * <tr>
 * <td>DatePattern</td>
 * <td>String</td>
 * <td><code>Yes</code></td>
 * <td>A date pattern.</td>
 * </tr>
 * <tr>
 * <td>TimePattern</td>
 * <td>String</td>
 * <td><code>No</code></td>
 * <td>A time pattern.</td>
 * </tr>
 * <tr>
 * <td>TimeZone</td>
 * <td>String</td>
 * <td><code>No</code></td>
 * <td>The time zone description to be used for parsing. Valid values are site, instance and GMT.</td>
 * </tr>
 * <tr>
 * <td><code>Locale</code></td>
 * <td>Locale</td>
 * <td><code>Yes</code></td>
 * <td>The locale to be used for parsing.</td>
 * </tr>
 * </table>
 * </p>
 *
 * <p>
 * <strong>Dictionary Output Parameters</strong>
 * <table>
 * <tr>
 * <td>Name</td>
 * <td>Type</td>
 * <td>Mandatory</td>
 * <td>Description</td>
 * </tr>
 * <tr>
 * <td>StartDateError</td>
 * <td>String</td>
 * <td><code>No</code></td>
 * <td>Indicates an error on the start date.</td>
 * </tr>
 * <tr>
 * <td>EndDateError</td>
 * <td>String</td>
 * <td><code>No</code></td>
 * <td>Indicates an error on the end date.</td>
 * </tr>
 * <tr>
 * <td>StartTimeError</td>
 * <td>String</td>
 * <td><code>No</code></td>
 * <td>Indicates an error on the start time.</td>
 * </tr>
 * <tr>
 * <td>EndTimeError</td>
 * <td>String</td>
 * <td><code>No</code></td>
 * <td>Indicates an error on the end time.</td>
 * </tr>
 * <tr>
 * <td>StartDate</td>
 * <td>Date</td>
 * <td><code>No</code></td>
 * <td>A parsed start date.</td>
 * </tr>
 * <tr>
 * <td>EndDate</td>
 * <td>Date</td>
 * <td><code>No</code></td>
 * <td>A parsed end date.</td>
 * </tr>
 * <tr>
 * <td>ErrorCode</td>
 * <td>String</td>
 * <td><code>No</code></td>
 * <td>An informative error code in case of any error.</td>
 * </tr>
 * </table>
 * </p>
 *
 * <p>
 * <strong>Return Codes</strong>
 * <table>
 * <tr>
 * <td><code>PIPELET_NEXT</code></td>
 * <td>Success code.</td>
 * </tr>
 * <tr>
 * <td><code>PIPELET_ERROR</code></td>
 * <td>Error code.</td>
 * </tr>
 * </table>
 * </p>
 *
 * @dwexports Pipelets.VerifyDateRange
 *
 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet
 *
 */
public class VerifyDateRange extends Pipelet
{

	/** Dictionary parameter name for the start date. */
	public static final String DN_START_DATE_STRING = "StartDateString";

	/** Dictionary parameter name for the start time of the start date. */
	public static final String DN_START_TIME_STRING = "StartTimeString";

	/** Dictionary parameter name for the end date. */
	public static final String DN_END_DATE_STRING = "EndDateString";

	/** Dictionary parameter name for the end time of the end date. */
	public static final String DN_END_TIME_STRING = "EndTimeString";

	/** Dictionary parameter name for the date pattern. */
	public static final String DN_DATE_PATTERN = "DatePattern";

	/** Dictionary parameter name for the time pattern. */
	public static final String DN_TIME_PATTERN = "TimePattern";

	/** Dictionary parameter for the time zone. */
	public static final String DN_TIME_ZONE = "TimeZone";

	/** Dictionary parameter name for the locale object. */
	public static final String DN_LOCALE = "Locale";

	/** Dictionary parameter name for the error code. */
	public static final String DN_ERROR_CODE = "ErrorCode";

	/** Dictionary parameter name for the start date, return value. */
	public static final String DN_START_DATE = "StartDate";

	/** Dictionary parameter name for the end date, return value. */
	public static final String DN_END_DATE = "EndDate";

	/** Dictionary parameter name for the error flag (<> empty if start date syntax is wrong). */
	public static final String DN_START_DATE_ERROR = "StartDateError";

	/** Dictionary parameter name for the error flag (<> empty if end date syntax is wrong). */
	public static final String DN_END_DATE_ERROR = "EndDateError";

	/** Dictionary parameter name for the error flag (<> empty if start time syntax is wrong). */
	public static final String DN_START_TIME_ERROR = "StartTimeError";

	/** Dictionary parameter name for the error flag (<> empty if end time syntax is wrong). */
	public static final String DN_END_TIME_ERROR = "EndTimeError";

	/** String constant for negative time period. */
	public static final String ERRORCODE_INVALID_TIMEPERIOD = "InvalidTimePeriod";

	/** String constant for a missing date string for either the start or the end date. */
	public static final String ERRORCODE_DATE_STRING_MISSING = "DateStringMissing";

	/** String constant for missing date strings for both, the start and the end date. */
	public static final String ERRORCODE_DATE_STRINGS_MISSING = "BothDateStringsMissing";

	/**
	 * Validates and parses the start and end date given in the dictionary.
	 *
	 * @param dict
	 */
	@Override
	public int execute( final PipelineDictionary dict )
	{
		final LocaleInformation locale = (LocaleInformation)dict.get( DN_LOCALE );
		final String timeZoneString = (String)dict.get( DN_TIME_ZONE );
		final String timePattern = (String)dict.get( DN_TIME_PATTERN );
		final String datePattern = (String)dict.get( DN_DATE_PATTERN );
		final String endTimeString = (String)dict.get( DN_END_TIME_STRING );
		final String endDateString = (String)dict.get( DN_END_DATE_STRING );
		final String startTimeString = (String)dict.get( DN_START_TIME_STRING );
		final String startDateString = (String)dict.get( DN_START_DATE_STRING );
		boolean error = false;

		// check that if the end / start time strings are not blank, the end / start date string exist

		if ( StringUtils.isNotBlank( startTimeString ) && StringUtils.isBlank( startDateString ) )
		{
			// Both missing-date checks run before returning, so start and end errors can be
			// flagged together; the second ErrorCode write overwrites the first with the same
			// value.
			dict.put( DN_START_DATE_ERROR, ERRORCODE_DATE_STRING_MISSING );
			dict.put( DN_ERROR_CODE, VerifyDate.ERRORCODE_MISSINGDATE );
			error = true;
		}
		if ( StringUtils.isNotBlank( endTimeString ) && StringUtils.isBlank( endDateString ) )
		{
			dict.put( DN_END_DATE_ERROR, ERRORCODE_DATE_STRING_MISSING );
			dict.put( DN_ERROR_CODE, VerifyDate.ERRORCODE_MISSINGDATE );
			error = true;
		}
		if ( error )
		{
			return PIPELET_ERROR;
		}

		// at least one date string must be set!
		if ( StringUtils.isBlank( startDateString ) && StringUtils.isBlank( endDateString ) )
		{
			// Blank means null, empty or whitespace only. A single date is enough, giving an
			// open-ended range on the other side.
			dict.put( DN_ERROR_CODE, ERRORCODE_DATE_STRINGS_MISSING );
			return PIPELET_ERROR;
		}


		// check the syntax of each date and time string on its own
		final TimeZone timeZone = VerifyDate.getTimeZone( timeZoneString );

		// The || short-circuits, so checking stops at the first failure and only that field gets
		// its error flag.
		error = error || !validateDate( startDateString, datePattern, locale, timeZone, dict, DN_START_DATE_ERROR );
		// Each part is parsed alone with its own pattern. A time string with no time pattern is
		// therefore parsed with the default date pattern.
		error = error || !validateDate( startTimeString, timePattern, locale, timeZone, dict, DN_START_TIME_ERROR );
		error = error || !validateDate( endDateString, datePattern, locale, timeZone, dict, DN_END_DATE_ERROR );
		error = error || !validateDate( endTimeString, timePattern, locale, timeZone, dict, DN_END_TIME_ERROR );

		if ( error )
		{
			return PIPELET_ERROR;
		}

		// validate date range
		final Date startDate = parseDate( startDateString, startTimeString, datePattern, timePattern, locale, timeZone,
				dict, DN_START_DATE_ERROR );
		// After the checks above, at least one date string is non-blank and every part parsed
		// alone, but the joined string can still fail here.
		final Date endDate = parseDate( endDateString, endTimeString, datePattern, timePattern, locale, timeZone, dict,
				DN_END_DATE_ERROR );

		// A null date for a side whose date string was given means the joined parse failed;
		// parseDate has already set the error codes.
		if ( ( ( startDate == null ) && StringUtils.isNotBlank( startDateString ) )
				|| ( ( endDate == null ) && StringUtils.isNotBlank( endDateString ) ) )
		{
			return PIPELET_ERROR;
		}

		// correct value
		if ( ( startDate != null ) && ( endDate != null ) && ( startDate.getTime() >= endDate.getTime() ) )
		{
			dict.put( DN_ERROR_CODE, ERRORCODE_INVALID_TIMEPERIOD );
			return PIPELET_ERROR;
		}

		// An open side is written as null, marking an unbounded end of the range.
		dict.put( DN_START_DATE, startDate );
		dict.put( DN_END_DATE, endDate );
		return PIPELET_NEXT;
	}

	/**
	 * Parses the given date and time strings and sets the given error code in the dictionary if parsing fails.
	 */
	private Date parseDate( final String dateString, final String timeString, final String datePattern,
			final String timePattern, final LocaleInformation locale, final TimeZone timeZone,
			final PipelineDictionary dict, final String errorCode )
	{
		// A blank date string gives null without setting any error; callers treat that as "side
		// not given".
		Date date = null;
		if ( StringUtils.isNotBlank( dateString ) )
		{
			date = VerifyDate.parseDateTime( dateString, timeString, datePattern, timePattern, locale, timeZone );
			if ( date == null )
			{
				dict.put( errorCode, VerifyDate.ERRORCODE_PARSEERROR );
				dict.put( DN_ERROR_CODE, VerifyDate.ERRORCODE_DATEERROR );
			}
		}
		return date;
	}

	/**
	 * Validates the given date and time strings. The result is stored in the `errorCode` field of the dictionary.
	 */
	private boolean validateDate( final String dateString, final String datePattern, final LocaleInformation locale,
			final TimeZone timeZone, final PipelineDictionary dict, final String errorCode )
	{
		// A blank part counts as valid, since absent parts were checked for consistency before.
		if ( StringUtils.isNotBlank( dateString ) )
		{
			return parseDate( dateString, null, datePattern, null, locale, timeZone, dict, errorCode ) != null;
		}
		return true;
	}

}
