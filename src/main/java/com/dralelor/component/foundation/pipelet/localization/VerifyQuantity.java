/*
 * Parses a localized string into a Quantity with an optional unit and checks its numeric value
 * against bounds read from the pipelet configuration. init fills minValue and maxValue once, from
 * trimmed, non-blank MinValue and MaxValue entries, and execute relies on them, treating null as
 * no limit. On success QuantityValue is stored and PIPELET_NEXT is returned; each failure stores
 * an ErrorCode and returns PIPELET_ERROR.
 */
package com.dralelor.component.foundation.pipelet.localization;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.foundation.quantity.Quantity;
import com.dralelor.component.foundation.capi.localization.InputParser;

import java.text.ParseException;

public class VerifyQuantity extends Pipelet
{
	public static final String
		IO_LOCALIZEDSTRING_NAME					= "LocalizedString",
		IO_UNIT_NAME					   		= "Unit",
		IO_PATTERN_NAME								= "Pattern",
		IO_LOCALE_NAME								= "Locale",
		IO_QUANTITYVALUE_NAME					= "QuantityValue",
		IO_ERRORCODE_NAME							= "ErrorCode";

	public final String
		ERRORCODE_PARSEERROR = "ParseError",
		ERRORCODE_MINLIMITEXCEEDED = "MinLimitExceeded",
		ERRORCODE_MAXLIMITEXCEEDED = "MaxLimitExceeded";

	private String
		cfg_minValue, cfg_maxValue;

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
			throw new PipeletExecutionException("Mandatory input parameter '" + IO_LOCALIZEDSTRING_NAME +
												"' not available in pipeline dictionary.");

		String unit = (String)dict.get(IO_UNIT_NAME);
		String pattern          = (String)dict.get(IO_PATTERN_NAME);
		LocaleInformation locale = (LocaleInformation)dict.get(IO_LOCALE_NAME);

		// A missing Unit becomes the empty string and a present one is trimmed, so the parser
		// always receives a non-null unit; for example, " kg " is passed as "kg".
		if (unit == null)
			unit = "";
		else
			unit = unit.trim();

		Quantity q;
		try
		{

			InputParser parser = new InputParser();
			q = parser.parseQuantity(localizedString, unit, pattern, locale);
			// The quantity is stored before the bound checks, so one that later fails a limit is
			// still left in the dictionary.
			dict.put(IO_QUANTITYVALUE_NAME, q);
		}
		catch(ParseException ex)
		{
			dict.put(IO_ERRORCODE_NAME, ERRORCODE_PARSEERROR);
			return PIPELET_ERROR;
		}


		// verify upper and lower bounds
		if (minValue != null && minValue > q.getValue().doubleValue() )
		{
			// The value is compared after conversion to double, and the limits are inclusive: with
			// MinValue 0, a quantity of 0 passes and -0.5 ends up here.
			dict.put(IO_ERRORCODE_NAME, ERRORCODE_MINLIMITEXCEEDED);
			return PIPELET_ERROR;
		}

		if (maxValue != null && maxValue < q.getValue().doubleValue() )
		{
			// This runs only after the minimum check passes, so a value outside a reversed range
			// reports MinLimitExceeded.
			dict.put(IO_ERRORCODE_NAME, ERRORCODE_MAXLIMITEXCEEDED);
			return PIPELET_ERROR;
		}

		return PIPELET_NEXT;
	}
}
