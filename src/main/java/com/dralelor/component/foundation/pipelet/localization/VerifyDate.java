package com.dralelor.component.foundation.pipelet.localization;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.component.foundation.capi.localization.InputParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * This pipelet is used to validate if a String object contains a valid date format. <br>
 * If the date format <code>DatePattern</code> is set, it will be parsed according to the patterns defined in {@link SimpleDateFormat}
 * If the date format <code>DatePattern</code> is not set, it will be parsed according to application default.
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
 * <td>DatePattern</td>
 * <td>String</td>
 * <td><code>No</code></td>
 * <td>The date pattern.</td>
 * </tr>
 * <tr>
 * <td>DateString</td>
 * <td>String</td>
 * <td><code>Yes</code></td>
 * <td>Date as a string.</td>
 * </tr>
 * <tr>
 * <td>TimeString</td>
 * <td>String</td>
 * <td><code>No</code></td>
 * <td>Time as a string.</td>
 * </tr>
 * <tr>
 * <td>TimePattern</td>
 * <td>String</td>
 * <td><code>No</code></td>
 * <td></td>
 * </tr>
 * <tr>
 * <td><code>Locale</code></td>
 * <td>Locale</td>
 * <td><code>Yes</code></td>
 * <td>The locale to be used for number parsing.</td>
 * </tr>
 * <tr>
 * <td><code>TimeZone</code></td>
 * <td>String</td>
 * <td><code>No</code></td>
 * <td>The time zone description to be used for parsing. Valid values are site, instance and GMT, defaults to site.</td>
 * </tr>
 * </table>
 *
 * <strong>Dictionary Output Parameters</strong>
 * <table>
 * <tr>
 * <td>Name</td>
 * <td>Type</td>
 * <td>Mandatory</td>
 * <td>Description</td>
 * </tr>
 * <tr>
 * <td>Date</td>
 * <td>Date</td>
 * <td><code>No</code></td>
 * <td>The date value produced by the parsing operation.</td>
 * </tr>
 * <tr>
 * <td>DateIncorrect</td>
 * <td>boolean</td>
 * <td><code>No</code></td>
 * <td>Indicates whether the date to be modified was valid or not.</td>
 * </tr>
 * <tr>
 * <td>ErrorCode</td>
 * <td>String</td>
 * <td><code>No</code></td>
 * <td>An informative error code in case the date couldn't get created.</td>
 * </tr>
 * </table>
 *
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
 *
 * @dwexports Pipelets.VerifyDate
 *
 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet
 *
 */
public class VerifyDate extends Pipelet
{
	/** Dictionary parameter name for the date pattern. */
	public static final String DN_DATE_PATTERN = "DatePattern";

	/** Dictionary parameter name for the date string. */
	public static final String DN_DATE_STRING = "DateString";

	/** Dictionary parameter name for the locale object. */
	public static final String DN_LOCALE = "Locale";

	/** Dictionary parameter for the time zone. */
	public static final String DN_TIME_ZONE = "TimeZone";

	/** Dictionary parameter name for the date has errors. (return value) */
	public static final String DN_DATE_INCORRECT = "DateIncorrect";

	/** Dictionary parameter name for date which parsing was successful (return value). */
	public static final String DN_DATE = "Date";

	/** Dictionary parameter name for the error code. */
	public static final String DN_ERROR_CODE = "ErrorCode";

	/** Dictionary parameter name for the time pattern. */
	public static final String DN_TIME_PATTERN = "TimePattern";

	/** Dictionary parameter name for the time string. */
	public static final String DN_TIME_STRING = "TimeString";

	/** Configuration parameter for the minimal allowed value - lower limit. */
	private String cfg_minDate;

	/** Configuration parameter for the maximal allowed value - upper limit. */
	private String cfg_maxDate;

	/** Java definition of the maximal date. */
	private Date maximum = null;

	/** Instance based definition of the lower limit of the date. */
	private Date minValue = null;

	/** Instance based definition of the upper limit of the date. */
	private Date maxValue = null;

	/** Input format of the date (per config). */
	private final SimpleDateFormat format = new SimpleDateFormat( "yyyy.MM.dd'_at_'HH:mm:ss" );

	/**
	 * String constant for parse error detected while parsing a string into a date using the provided pattern.
	 */
	public static final String ERRORCODE_PARSEERROR = "ParseError";

	/** String constant for invalid date (e.g. 31.02.2012). */
	public static final String ERRORCODE_DATEERROR = "DateError";

	/** String constant for missing date. */
	public static final String ERRORCODE_MISSINGDATE = "MissingDate";

	/** String constant for date in the past (before the minimal allowed boundary). */
	public static final String ERRORCODE_MINLIMITEXCEEDED = "MinLimitExceeded";

	/** String constant for date too far away into the future (behind the upper limit of the allowed range). */
	public static final String ERRORCODE_MAXLIMITEXCEEDED = "MaxLimitExceeded";

	/**
	 * Initializes the pipelet, retrieving the optional configuration parameters.
	 *
	 * @throws PipelineInitializationException
	 * @throws SystemException
	 */
	@Override
	public void init() throws PipelineInitializationException, SystemException
	{
		// The cap is the current time on 31 December 9999, since Calendar.set does not reset the
		// time fields; month 11 is December because months are zero-based.
		final Calendar maximumCalendar = Calendar.getInstance();
		maximumCalendar.set( 9999, 11, 31 );
		// instance based maximum date
		maximum = maximumCalendar.getTime();
		// MinDate and MaxDate are only trimmed here; they are parsed on each execute, where the
		// request time zone is known.
		cfg_minDate = (String)getConfiguration().get( "MinDate" );
		if ( cfg_minDate != null )
		{
			cfg_minDate = cfg_minDate.trim();
		}
		cfg_maxDate = (String)getConfiguration().get( "MaxDate" );
		if ( cfg_maxDate != null )
		{
			cfg_maxDate = cfg_maxDate.trim();
		}
	}

	/**
	 * Parses a date from a string.
	 *
	 * Configuration Parameters:
	 * <ul>
	 * <li>MinDate (String) - The minimal date allowed as a string in format yyyy.MM.dd_at_HH:mm:ss</li>
	 * <li>MaxDate (String) - The maximal date allowed as a string in format yyyy.MM.dd_at_HH:mm:ss</li>
	 * </ul>
	 * <p>
	 * <table>
	 * <tr>
	 * <th>Name</th>
	 * <th>Type</th>
	 * <th>Mandatory</th>
	 * <th>Description</th>
	 * </tr>
	 * <tr>
	 * <td><code>DatePattern</code></td>
	 * <td>String</td>
	 * <td><code>No</code></td>
	 * <td>The date pattern.</td>
	 * </tr>
	 * <tr>
	 * <td><code>DateString</code></td>
	 * <td>String</td>
	 * <td><code>Yes</code></td>
	 * <td>Date as a string.</td>
	 * </tr>
	 * <tr>
	 * <td><code>TimeString</code></td>
	 * <td>String</td>
	 * <td><code>No</code></td>
	 * <td>Time as a string.</td>
	 * </tr>
	 * <tr>
	 * <td><code>TimePattern</code></td>
	 * <td>String</td>
	 * <td><code>No</code></td>
	 * <td></td>
	 * </tr>
	 * <tr>
	 * <td><code>Locale</code></td>
	 * <td>Locale</td>
	 * <td><code>Yes</code></td>
	 * <td>The locale to be used for number parsing.</td>
	 * </tr>
	 * <tr>
	 * <td><code>TimeZone</code></td>
	 * <td>String</td>
	 * <td><code>No</code></td>
	 * <td>The time zone description to be used for parsing.</td>
	 * </tr>
	 * </table>
	 * </p>
	 * <p>
	 * <table>
	 * <tr>
	 * <th>Name</th>
	 * <th>Type</th>
	 * <th>Mandatory</th>
	 * <th>Description</th>
	 * </tr>
	 * <tr>
	 * <td>Date</td>
	 * <td>Date</td>
	 * <td><code>No</code></td>
	 * <td>The date value produced by the parsing operation.</td>
	 * </tr>
	 * <tr>
	 * <td>DateIncorrect</td>
	 * <td>boolean</td>
	 * <td><code>No</code></td>
	 * <td>Indicates whether the date to be modified was valid or not.</td>
	 * </tr>
	 * <tr>
	 * <td><code>ErrorCode</code></td>
	 * <td>String</td>
	 * <td><code>No</code></td>
	 * <td>An informative error code in case the date couldn't get created.</td>
	 * </tr>
	 * </table>
	 * </p>
	 * <p>
	 * <table>
	 * <tr>
	 * <th>Return Code</th>
	 * <th>Connector</th>
	 * <th>Description</th>
	 * </tr>
	 * <tr>
	 * <td><code>PIPELET_ERROR</code></td>
	 * <td>error</td>
	 * <td>The date could not be parsed or is out of the allowed range.</td>
	 * </tr>
	 * <tr>
	 * <td><code>PIPELET_NEXT</code></td>
	 * <td>next</td>
	 * <td>Successfully completed.</td>
	 * </tr>
	 * </table>
	 * </p>
	 *
	 * @param dict
	 * @return returns PIPELET_ERROR or PIPELET_NEXT
	 * @throws SystemException
	 * @throws PipeletExecutionException
	 */
	@Override
	public int execute( final PipelineDictionary dict ) throws PipeletExecutionException, SystemException
	{
		// get input
		final String dateString = (String)dict.get( DN_DATE_STRING );
		// A missing DateString throws, while a present but unparseable one takes the error
		// connector with ParseError.
		if ( dateString == null )
		{
			throw new PipeletExecutionException( "Mandatory input parameter '" + DN_DATE_STRING + "' not " +
					"available in pipeline dictionary." );
		}

		final String datePattern = (String)dict.get( DN_DATE_PATTERN );
		final String timePattern = (String)dict.get( DN_TIME_PATTERN );
		final String timeString = (String)dict.get( DN_TIME_STRING );
		final LocaleInformation locale = (LocaleInformation)dict.get( DN_LOCALE );
		// The same zone is used to parse the input and the configured limits, so both are read as
		// wall-clock times in that zone.
		final TimeZone timeZone = getTimeZone( (String)dict.get( DN_TIME_ZONE ) );

		// parse the date
		final Date parsedDate = parseDateTime( dateString, timeString, datePattern, timePattern, locale, timeZone );

		// date parsing failed
		if ( parsedDate == null )
		{
			// DateIncorrect is the string "true", not a Boolean, matching how every other error
			// path in this class writes it.
			dict.put( DN_ERROR_CODE, ERRORCODE_PARSEERROR );
			dict.put( DN_DATE_INCORRECT, "true" );
			return PIPELET_ERROR;
		}

		// date parsing successful
		dict.put( DN_DATE, parsedDate );
		// Date is already in the dictionary before the range check, so a date outside the range is
		// still written out.
		return validateDateRange( dict, parsedDate, timeZone );
	}

	/**
	 * Find the time zone for the desired time zone name
	 *
	 * @param timeZoneString
	 *            the string name value, "GMT" or "INSTANCE" (case insensitive); anything else selects the site time zone
	 * @return the resolved time zone
	 */
	public static final TimeZone getTimeZone( final String timeZoneString )
	{
		// The zone is read from the current session, so this needs an active request session.
		// Every value other than GMT or INSTANCE, including null, picks the site zone.
		final SessionMgr sessionMgr = (SessionMgr)NamingMgr.getInstance().lookupManager( "SessionMgr" );
		TimeZone timeZone = null;
		if ( ( timeZoneString != null ) && timeZoneString.toUpperCase().equals( "INSTANCE" ) )
		{
			timeZone = sessionMgr.getCurrentSession().getInstanceTimeZone();
		}
		else
		{
			if ( ( timeZoneString != null ) && timeZoneString.toUpperCase().equals( "GMT" ) )
			{
				timeZone = java.util.TimeZone.getTimeZone( "GMT" );
			}
			else
			{
				timeZone = sessionMgr.getCurrentSession().getSiteTimeZone();
			}
		}
		return timeZone;
	}

	/**
	 * Parses the dateString to a date object<br>
	 * <table border='2px'>
	 * <tr>
	 * <td>parameter name</td>
	 * <td>type</td>
	 * <td>mandatory</td>
	 * <td>description</td>
	 * </tr>
	 * <tr>
	 * <td>dateString</td>
	 * <td>String</td>
	 * <td><code>Yes</code></td>
	 * <td>The date part to be parsed.</td>
	 * </tr>
	 * <tr>
	 * <td>timeString</td>
	 * <td>String</td>
	 * <td><code>No</code></td>
	 * <td>Time as a string.</td>
	 * </tr>
	 * <tr>
	 * <td>datePattern</td>
	 * <td>String</td>
	 * <td><code>No</code></td>
	 * <td>The date pattern.</td>
	 * </tr>
	 * <tr>
	 * <td>timePattern</td>
	 * <td>String</td>
	 * <td><code>No</code></td>
	 * <td></td>
	 * </tr>
	 * <tr>
	 * <td>locale</td>
	 * <td>Locale</td>
	 * <td><code>Yes</code></td>
	 * <td>The locale to be used for number parsing.</td>
	 * </tr>
	 * <tr>
	 * <td>timeZone</td>
	 * <td>TimeZone</td>
	 * <td><code>Yes</code></td>
	 * <td>The time zone to be used for parsing.</td>
	 * </tr>
	 * </table>
	 * </p>
	 *
	 * @param dateString
	 *            the date part of the string to be parsed.
	 * @param timeString
	 *            the time part of the string to be parsed.
	 * @param datePattern
	 *            the date pattern to interpret the string.
	 * @param timePattern
	 *            the time pattern to interpret the string.
	 * @param locale
	 *            the locale to be used for number parsing.
	 * @param timeZone
	 *            the time zone to be used for parsing.
	 * @return null=parsing problems occurred; instance of java.util.Date=successful parsing.
	 */
	public static final Date parseDateTime( final String dateString, final String timeString, final String datePattern,
			final String timePattern, final LocaleInformation locale, final TimeZone timeZone )
	{
		// With no DatePattern the pattern stays null and InputParser applies its default.
		// TimePattern is ignored then, even when TimeString is joined on.
		String pattern = datePattern;
		String string = dateString;

		// For example "dd.MM.yyyy" and "HH:mm" become "dd.MM.yyyy,HH:mm", matching input such as
		// "31.12.2020,10:15".
		if ( StringUtils.isNotBlank( datePattern ) && StringUtils.isNotBlank( timePattern ) )
		{
			pattern += "," + timePattern;
		}

		// The time is appended whenever it is non-blank, even without a TimePattern, so the
		// combined string must still match the pattern used.
		if ( StringUtils.isNotBlank( timeString ) )
		{
			string += "," + timeString;
		}

		Date date = null;

		try
		{
			// A new parser is made per call, so this static method keeps no shared state between
			// threads.
			final InputParser parser = new InputParser();
			date = parser.parseDate( string, pattern, locale, timeZone );
		}
		catch ( final java.text.ParseException ex )
		{
			// ignore silently and just return null
		}

		// Null means a ParseException was thrown; callers turn that into their own error codes.
		return date;
	}

	/**
	 * Checks whether the parsed date is within the allowed time period.
	 *
	 * @param dict
	 * @param date
	 * @param timeZone
	 * @return PipeletConstants.PIPELET_NEXT (valid date) or PipeletConstants.PIPELET_ERROR (invalid date)
	 * @throws PipeletExecutionException
	 */
	private synchronized int validateDateRange( final PipelineDictionary dict, final Date date, final TimeZone timeZone )
			throws PipeletExecutionException
	{
		// initialize define min and max dates for instance and site
		format.setTimeZone( timeZone );

		// override if min/max dates have been defined in the pipelet configs
		if ( cfg_minDate != null )
		{
			// An empty or whitespace-only MinDate was trimmed to "" in init and is skipped, so no
			// lower limit applies.
			if ( cfg_minDate.length() > 0 )
			{
				try
				{
					// minValue and maxValue are instance fields that keep their last value between
					// calls; format is a shared SimpleDateFormat whose time zone is changed on
					// every call, so this method is synchronized.
					minValue = format.parse( cfg_minDate );
				}
				catch ( final ParseException ex )
				{
					// A malformed limit is a configuration fault, so it throws instead of flagging
					// the user's date.
					throw new PipeletExecutionException( "Invalid MinDate" );
				}
			}
		}
		if ( cfg_maxDate != null )
		{
			if ( cfg_maxDate.length() > 0 )
			{
				try
				{
					maxValue = format.parse( cfg_maxDate );
				}
				catch ( final ParseException ex )
				{
					throw new PipeletExecutionException( "Invalid MaxDate" );
				}
			}
		}

		// perform the min/max checks
		// correct max value if invalid
		if ( ( maxValue == null ) || maxValue.after( maximum ) )
		{
			// A missing MaxDate, or one later than the 9999 cap, is clamped to that cap, so an
			// upper limit always applies.
			maxValue = maximum;
		}

		// lower limit (min date)
		if ( minValue != null )
		{
			// The bounds are inclusive: a date equal to MinDate or MaxDate passes.
			if ( minValue.after( date ) )
			{
				dict.put( DN_ERROR_CODE, ERRORCODE_MINLIMITEXCEEDED );
				dict.put( DN_DATE_INCORRECT, "true" );
				return PIPELET_ERROR;
			}
		}
		// upper limit (max date)
		if ( maxValue != null )
		{
			if ( maxValue.before( date ) )
			{
				dict.put( DN_ERROR_CODE, ERRORCODE_MAXLIMITEXCEEDED );
				dict.put( DN_DATE_INCORRECT, "true" );
				return PIPELET_ERROR;
			}
		}
		return 1;
	}
}
