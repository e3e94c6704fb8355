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
   This pipelet accepts a localized representation of a percentage value in the input parameter LocalizedString.
   It returns the value as a Double object and also the parsed String without the percentage sign
   ("DoubleStringValue"), if the input is valid. If a pattern is specified this is used for parsing, otherwise a
   default pattern for the specified locale will be used. An optional validation against an upper and lower bound
   of number values expressed as doubles can be configured. The percentage sign has to be '%'
*/
public class VerifyPercentage extends Pipelet
{
	public final String
		ERRORCODE_PARSEERROR = "ParseError",
		ERRORCODE_MINLIMITEXCEEDED = "MinLimitExceeded",
		ERRORCODE_MAXLIMITEXCEEDED = "MaxLimitExceeded";

	// configuration variables values
	private String
		cfg_minValue, cfg_maxValue;

	private Double
		minValue = null, maxValue = null;

	private static final char
		PERCENTAGE_SIGN = '%', EMPTY = ' ';

	public static final String
		DN_DOUBLE_STRING_VALUE = "DoubleStringValue", // value of the percentage string without the sign
		CN_MIN_VALUE = "MinValue", CN_MAX_VALUE = "MaxValue", // MinValue and MaxValue config parameters
		// constants for input and output parameters
		DN_LOCALIZED_STRING = "LocalizedString", DN_PATTERN = "Pattern", DN_LOCALE = "Locale",
		DN_DOUBLE_VALUE = "DoubleValue", DN_ERROR_CODE = "ErrorCode";

	/** initialize the pipelet by reading and parsing configuration parameters (if any) */
	public void init() throws PipelineInitializationException, SystemException
	{
		// get configuration parameters
		this.cfg_maxValue               = (String)getConfiguration().get(CN_MAX_VALUE);
		this.cfg_minValue               = (String)getConfiguration().get(CN_MIN_VALUE);

		this.cfg_minValue               = (String)getConfiguration().get(CN_MIN_VALUE);
		this.cfg_maxValue               = (String)getConfiguration().get(CN_MAX_VALUE);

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
		String localizedString  = (String)dict.get(DN_LOCALIZED_STRING);
		if ( localizedString == null )
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_LOCALIZED_STRING +
												"' not available in pipeline dictionary.");

		String pattern          = (String)dict.get(DN_PATTERN);
		LocaleInformation locale = (LocaleInformation)dict.get(DN_LOCALE);

		// The sign must be the last character; "50 %" passes, but "%50" or "50%x" is a ParseError
		// without trying to parse.
		if (!localizedString.endsWith(new Character(PERCENTAGE_SIGN).toString())) // check for percentage sign
		{
			dict.put(DN_ERROR_CODE, ERRORCODE_PARSEERROR);
			return PIPELET_ERROR;
		}


		// Replaces every '%' with a space, not only the trailing one, and the trim then strips the
		// added space; for example "12,5 %" becomes "12,5" before parsing.
		String doubleStringValue = localizedString.replace(PERCENTAGE_SIGN, EMPTY); // replace percentage sign with EMPTY
		doubleStringValue = doubleStringValue.trim();
		Double d;
		try // parse string, return validated value
		{
			// parse the string as a localized double value
			InputParser parser = new InputParser();
			// The value is parsed as written, so "50%" yields 50.0, not 0.5, and the bounds are on
			// the same scale.
			d = parser.parseDouble(doubleStringValue, pattern, locale);
			// DoubleValue is set before the bound checks and survives a limit error, whereas
			// DoubleStringValue is written only on success.
			dict.put(DN_DOUBLE_VALUE, d);
		}
		catch(ParseException ex)
		{
			dict.put(DN_ERROR_CODE, ERRORCODE_PARSEERROR);
			return PIPELET_ERROR;
		}

		// verify upper and lower bounds
		if (minValue != null && minValue.compareTo(d) > 0)
		{
			dict.put(DN_ERROR_CODE, ERRORCODE_MINLIMITEXCEEDED);
			return PIPELET_ERROR;
		}

		if (maxValue != null && maxValue.compareTo(d) < 0)
		{
			dict.put(DN_ERROR_CODE, ERRORCODE_MAXLIMITEXCEEDED);
			return PIPELET_ERROR;
		}
		dict.put(DN_DOUBLE_STRING_VALUE, doubleStringValue); // return string also (without percentage sign)
		return PIPELET_NEXT;
	}
}
