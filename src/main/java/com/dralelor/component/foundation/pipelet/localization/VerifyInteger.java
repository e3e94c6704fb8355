package com.dralelor.component.foundation.pipelet.localization;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.capi.localization.InputParser;

import java.text.ParseException;

/*
This pipelet accepts a localized representation of an integer in the input parameter LocalizedString. It returns
the integer as a Long object, if the input is valid. If a pattern is specified this is used for parsing,
otherwise a default pattern for the specified locale will be used. An optional validation against an upper
and lower bound of integers can be configured.
*/
public class VerifyInteger extends Pipelet
{
	// constants
	public static final String DN_LOCALIZED_STRING		= "LocalizedString";
	public static final String DN_PATTERN					= "Pattern";
	public static final String DN_LOCALE					= "Locale";
	public static final String DN_INTEGER_VALUE			= "IntegerValue";
	public static final String DN_ERROR_CODE 				= "ErrorCode";
	public static final String DN_INTEGER_OBJECT			= "IntegerObject";

	public static final String CFG_MIN_VALUE				= "MinValue";
	public static final String CFG_MAX_VALUE				= "MaxValue";

	public static final String
		ERRORCODE_PARSEERROR = "ParseError",
		ERRORCODE_MINLIMITEXCEEDED = "MinLimitExceeded",
		ERRORCODE_MAXLIMITEXCEEDED = "MaxLimitExceeded";

	// configuration variables values
	private String
		cfg_minValue, cfg_maxValue;

	/**
	 * Bounds are held as Long, so a configured value with a fraction such as "1.5" fails
	 * initialization.
	 */
	private Long
		minValue = null, maxValue = null;

	// constants for minimum and maximum value in Java integer data types
	private static final Long
		minInt = new Long(-2147483648), maxInt = new Long(2147483647);


	/** initialize the pipelet by reading and parsing configuration parameters (if any) */
	public void init() throws PipelineInitializationException, SystemException
	{
		// get configuration parameters
		this.cfg_minValue                    = (String)getConfiguration().get(CFG_MIN_VALUE);
		this.cfg_maxValue                    = (String)getConfiguration().get(CFG_MAX_VALUE);

		if (cfg_minValue != null && cfg_minValue.trim().length() > 0)
		{
			try
			{
				// Trimming allows surrounding whitespace in the configuration; any other
				// non-integer text raises an initialization error.
				minValue = new Long(cfg_minValue.trim());
			}
			catch(NumberFormatException ex)
			{
				throw new PipelineInitializationException("Invalid MinValue");
			}
		}

		if (cfg_maxValue != null && cfg_maxValue.trim().length() > 0)
		{
			try
			{
				maxValue = new Long(cfg_maxValue.trim());
			}
			catch(NumberFormatException ex)
			{
				throw new PipelineInitializationException("Invalid MaxValue");
			}
		}
	}


	/** execute method of the pipelet, reads input from the dictionary and writes results to the dictionary */
	public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
	{
		// read input from pipeline dictionary
		String localizedString = (String)dict.get(DN_LOCALIZED_STRING);
		if ( localizedString == null )
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_LOCALIZED_STRING +
												"' not available in pipeline dictionary.");

		String pattern          = (String)dict.get(DN_PATTERN);
		LocaleInformation locale = (LocaleInformation)dict.get(DN_LOCALE);

		Long l = null;
		try
		{
			// parse the string as a localized integer
			InputParser parser = new InputParser();
			l = parser.parseLong(localizedString, pattern, locale);
			// IntegerValue is written before the range and bound checks, so it survives a later
			// limit error.
			dict.put(DN_INTEGER_VALUE, l);
		}
		catch(ParseException ex)
		{
			dict.put(DN_ERROR_CODE, ERRORCODE_PARSEERROR);
			return PIPELET_ERROR;
		}


		// IntegerObject is set only when the parsed Long fits the Java int range, for example
		// 3000000000 yields IntegerValue alone. This happens before the bound checks, so both
		// outputs can be present on a limit error.
		if (l != null && l.compareTo(minInt) >= 0 && l.compareTo(maxInt) <= 0) // return this as an Integer
			dict.put(DN_INTEGER_OBJECT, new Integer(l.intValue()));

		// verify upper and lower bounds
		if (minValue != null && minValue.compareTo(l) > 0)
		{
			dict.put(DN_ERROR_CODE, ERRORCODE_MINLIMITEXCEEDED);
			return PIPELET_ERROR;
		}

		if (maxValue != null && maxValue.compareTo(l) < 0)
		{
			dict.put(DN_ERROR_CODE, ERRORCODE_MAXLIMITEXCEEDED);
			return PIPELET_ERROR;
		}

		return PIPELET_NEXT;
	}
}
