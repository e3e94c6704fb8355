/*
 * Formats a Date from the pipeline dictionary with a SimpleDateFormat pattern, in an optional
 * Locale, and stores the text under FormattedDate. Date and Pattern are mandatory. If
 * SimpleDateFormat rejects the pattern, FormattedDate is left unset and the pipelet still returns
 * PIPELET_NEXT.
 */
package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatDate extends Pipelet
{
	public static final String DN_DATE_NAME = "Date";
	public static final String DN_PATTERN   = "Pattern";
	public static final String DN_LOCALE    = "Locale";
	public static final String DN_FORMATTED_DATE = "FormattedDate";

	/**
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(PipelineDictionary)
	 */
	public int execute(PipelineDictionary dict_) throws PipeletExecutionException, SystemException
	{
		// get the input
		Date date = (Date)dict_.get(DN_DATE_NAME);
		if (date == null)
			throw new PipeletExecutionException ("Mandatory input parameter '"+DN_DATE_NAME+"' not available in pipeline dictionary.");
		String pattern = (String)dict_.get(DN_PATTERN);
		if (pattern == null)
			throw new PipeletExecutionException ("Mandatory input parameter '"+DN_PATTERN+"' not available in pipeline dictionary.");
		// Locale is optional. Without it, the one-argument constructor below uses the JVM's
		// default format locale, so month and day names follow the server's settings.
		Locale locale = (Locale)dict_.get(DN_LOCALE);
		// do the output
		try
		{
			// An invalid pattern makes the SimpleDateFormat constructor throw
			// IllegalArgumentException. The catch below then skips both the formatting and the
			// put.
			DateFormat dateFormat = locale == null ? new SimpleDateFormat(pattern) : new SimpleDateFormat(pattern, locale);
			String formattedDate = dateFormat.format (date);
			dict_.put (DN_FORMATTED_DATE, formattedDate);
		} catch (IllegalArgumentException iae) {
			// ignore exception, return 1 for "next"
		}
		return PIPELET_NEXT; 
	}
}
