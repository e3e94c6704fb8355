/*
 * Parses a localized number string from the pipeline dictionary into a Double and checks it
 * against optional bounds that are read once from the pipelet configuration. init must run before
 * execute, because execute reads the minValue and maxValue fields that init fills; a null field
 * means that side has no limit. execute writes DoubleValue as soon as parsing succeeds and writes
 * ErrorCode on each failure, then returns PIPELET_ERROR or PIPELET_NEXT.
 */
package com.dralelor.component.foundation.pipelet.localization;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.capi.localization.InputParser;

import java.text.ParseException;

public class VerifyDouble extends Pipelet
{
	public static final String
		IO_LOCALIZEDSTRING_NAME					= "LocalizedString",
		IO_PATTERN_NAME								= "Pattern",
		IO_LOCALE_NAME								= "Locale",
		IO_DOUBLEVALUE_NAME						= "DoubleValue",
		IO_ERRORCODE_NAME							= "ErrorCode";

	public final String
		ERRORCODE_PARSEERROR = "ParseError",
		ERRORCODE_MINLIMITEXCEEDED = "MinLimitExceeded",
		ERRORCODE_MAXLIMITEXCEEDED = "MaxLimitExceeded";

	private String
		cfg_minValue, cfg_maxValue;

	/**
	 * Each field stays null unless its configuration value is non-blank; a value such as " 2.5 "
	 * is trimmed and becomes 2.5, while text that Double cannot parse stops initialization.
	 */
	private Double
		minValue = null, maxValue = null;

	/** initialize the pipelet by reading and parsing configuration parameters (if any) */
	public void init() throws PipelineInitializationException, SystemException
	{
		// get configuration parameters
		this.cfg_minValue                    = (String)getConfiguration().get("MinValue");
		this.cfg_maxValue                    = (String)getConfiguration().get("MaxValue");

		if (cfg_minValue != null && cfg_minValue.trim().length() > 0)
		{
			try
			{
				minValue = new Double(cfg_minValue.trim());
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
				maxValue = new Double(cfg_maxValue.trim());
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
		String localizedString = (String)dict.get(IO_LOCALIZEDSTRING_NAME);
		if ( localizedString == null )
			throw new PipeletExecutionException("Mandatory input parameter '" + IO_LOCALIZEDSTRING_NAME + "' not available in pipeline dictionary.");

		String pattern          = (String)dict.get(IO_PATTERN_NAME);
		LocaleInformation locale = (LocaleInformation)dict.get(IO_LOCALE_NAME);

		Double d;
		try
		{
			InputParser parser = new InputParser();
			d = parser.parseDouble(localizedString, pattern, locale);
			// DoubleValue is stored before the bound checks, so it stays in the dictionary even
			// when a limit check later returns PIPELET_ERROR.
			dict.put(IO_DOUBLEVALUE_NAME, d);
		}
		catch(ParseException ex)
		{
			dict.put(IO_ERRORCODE_NAME, ERRORCODE_PARSEERROR);
			return PIPELET_ERROR;
		}

		// verify upper and lower bounds
		if (minValue != null && minValue.compareTo(d) > 0)
		{
			// The bounds are inclusive: with MinValue 1.5, an input of 1.5 gives compareTo 0 and
			// passes, while 1.0 gives a positive result and ends up here.
			dict.put(IO_ERRORCODE_NAME, ERRORCODE_MINLIMITEXCEEDED);
			return PIPELET_ERROR;
		}

		// This runs only after the minimum check passes, so when MinValue is greater than MaxValue
		// and both checks fail, only MinLimitExceeded is reported.
		if (maxValue != null && maxValue.compareTo(d) < 0)
		{
			dict.put(IO_ERRORCODE_NAME, ERRORCODE_MAXLIMITEXCEEDED);
			return PIPELET_ERROR;
		}

		return PIPELET_NEXT;
	}
}
