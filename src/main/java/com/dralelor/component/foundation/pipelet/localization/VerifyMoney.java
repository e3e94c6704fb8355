/*
 * Builds a Money value for a given currency, either by parsing a localized string or by converting
 * a numeric Amount, then checks its value against optional bounds taken from the pipelet
 * configuration in init. CurrencyMnemonic is required on both paths. When both LocalizedString and
 * Amount are present, the string is used and Amount is ignored. MoneyValue is written once a Money
 * is built, ErrorCode is written on each failure, and the return code tells the pipeline whether
 * to continue.
 */
package com.dralelor.component.foundation.pipelet.localization;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.foundation.quantity.Money;
import com.dralelor.component.foundation.capi.localization.InputParser;

import java.math.BigDecimal;
import java.text.ParseException;

public class VerifyMoney extends Pipelet
{
	public static final String
		IO_LOCALIZEDSTRING_NAME					= "LocalizedString",
		IO_CURRENCYMNEMONIC_NAME					= "CurrencyMnemonic",
		IO_PATTERN_NAME								= "Pattern",
		IO_LOCALE_NAME								= "Locale",
		IO_MONEYVALUE_NAME						= "MoneyValue",
		IO_ERRORCODE_NAME							= "ErrorCode";

	public final String
		ERRORCODE_PARSEERROR = "ParseError",
		ERRORCODE_MINLIMITEXCEEDED = "MinLimitExceeded",
		ERRORCODE_MAXLIMITEXCEEDED = "MaxLimitExceeded";

	private String
		cfg_minValue, cfg_maxValue;

	/**
	 * The bounds are kept as Double, so each check compares the Money value after converting it to
	 * double; a null field leaves that side unchecked.
	 */
	private Double
		minValue = null, maxValue = null;

	public static final String DN_AMOUNT = "Amount";

	/** initialize the pipelet by reading and parsing configuration parameters (if any) */
	public void init() throws PipelineInitializationException, SystemException
	{
		// get configuration parameters
		this.cfg_minValue                    = (String)getConfiguration().get("MinValue");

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

		this.cfg_maxValue                    = (String)getConfiguration().get("MaxValue");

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
        // a numeric amount is accepted as an alternative to the localized string
        Double amount = (Double) dict.get(DN_AMOUNT);
		String localizedString = (String)dict.get(IO_LOCALIZEDSTRING_NAME);
		// Either source is enough; the exception is thrown only when both are missing.
		if ( localizedString == null && amount == null)
			throw new PipeletExecutionException("Mandatory input parameter '" + IO_LOCALIZEDSTRING_NAME +
												"' and '" + DN_AMOUNT + "' not available in pipeline dictionary.");

		String currencyMnemonic = (String)dict.get(IO_CURRENCYMNEMONIC_NAME);
		if ( currencyMnemonic == null )
			throw new PipeletExecutionException("Mandatory input parameter '" + IO_CURRENCYMNEMONIC_NAME +
												"' not available in pipeline dictionary.");

		String pattern             = (String)dict.get(IO_PATTERN_NAME);
		LocaleInformation locale    = (LocaleInformation)dict.get(IO_LOCALE_NAME);

		Money m;
        if(localizedString != null)
        {
            try
            {
                InputParser parser = new InputParser();
                m = parser.parseMoney(localizedString, currencyMnemonic, pattern, locale);
                dict.put(IO_MONEYVALUE_NAME, m);
            }
            catch(ParseException ex)
            {
                dict.put(IO_ERRORCODE_NAME, ERRORCODE_PARSEERROR);
                return PIPELET_ERROR;
            }
        }
        else
        {
            try
            {
                // Going through amount.toString() builds the BigDecimal from the Double's shortest
                // decimal text, so an Amount of 0.1 becomes exactly 0.1 rather than its longer
                // binary expansion. NaN or infinite amounts make the BigDecimal constructor throw,
                // and the catch below reports that as ParseError.
                m = new Money(currencyMnemonic, new BigDecimal(amount.toString()));
                dict.put(IO_MONEYVALUE_NAME, m);
            }
            catch(Exception ex)
            {
                // Any failure while building Money from Amount is mapped to the same ParseError
                // code as a failed string parse.
                dict.put(IO_ERRORCODE_NAME, ERRORCODE_PARSEERROR);
            	return PIPELET_ERROR;
            }
        }


		// verify upper and lower bounds
		if (minValue != null && minValue > m.getValue().doubleValue() )
		{
			// The limits are inclusive: a MinValue of 10 accepts an amount of exactly 10.00 and
			// rejects 9.99.
			dict.put(IO_ERRORCODE_NAME, ERRORCODE_MINLIMITEXCEEDED);
			return PIPELET_ERROR;
		}

		if (maxValue != null && maxValue < m.getValue().doubleValue() )
		{
			// This is reached only when the minimum check passed, and MoneyValue has already been
			// stored by then.
			dict.put(IO_ERRORCODE_NAME, ERRORCODE_MAXLIMITEXCEEDED);
			return PIPELET_ERROR;
		}

		return PIPELET_NEXT;
	}
}
