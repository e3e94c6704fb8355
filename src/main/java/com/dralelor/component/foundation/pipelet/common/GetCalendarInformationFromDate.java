/*
 * Reads one Calendar field value, or its actual minimum or maximum, for a Date taken from the
 * pipeline dictionary, and stores it as an Integer under InformationValue. init must run first. It
 * checks RetrieveMethod and maps the TimeField name to a Calendar field constant, storing both in
 * fields that execute only reads. execute builds a GregorianCalendar, applies the optional week
 * settings, then picks the Calendar method by its configured name.
 */
package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
Pipelet that retrieves some information about the
Calendar fields. You can configure which field and which
method of the Calendar class to use.
*/

public class GetCalendarInformationFromDate extends Pipelet
{
	public static final String DN_MINIMAL_DAYS_IN_FIRST_WEEK = "MinimalDaysInFirstWeek";
	public static final String DN_FIRST_DAY_OF_WEEK          = "FirstDayOfWeek";

	public static final String CN_TIME_FIELD = "TimeField";
	public static final String CN_RETRIEVE_METHOD = "RetrieveMethod";
	
	public static final String DN_DATE = "Date";
	public static final String DN_INFORMATION_VALUE = "InformationValue";
	
	/**
	 * Holds the Calendar field constant chosen in init. For DAY_OF_MONTH it holds Calendar.DATE,
	 * which is the same constant.
	 */
	private int cfg_field;
	/**
	 * init only rejects a missing value. A name other than get, getActualMinimum or
	 * getActualMaximum passes init and then fails on each execute call.
	 */
	private String cfg_retrieveMethod;
	
	/**
	   Execute the Pipelet
	 */
	public int execute( PipelineDictionary dict_ ) throws PipeletExecutionException
	{
		Date d = (Date)dict_.get (DN_DATE);
		if (null == d)
			throw new PipeletExecutionException ("Mandatory input parameter '"+DN_DATE+"' not available in pipeline dictionary.");
		
		Integer firstDayOfWeekInput = (Integer)dict_.get(DN_FIRST_DAY_OF_WEEK);
		Integer minimalDaysInFirstWeekInput = (Integer)dict_.get(DN_MINIMAL_DAYS_IN_FIRST_WEEK);

		// The default time zone and locale set the starting first day of week and minimal days in
		// the first week. The optional inputs below override them.
		Calendar cal = new GregorianCalendar();
		cal.setTime (d);
		
		// These settings change only week-based fields such as WEEK_OF_YEAR and WEEK_OF_MONTH. The
		// Integer inputs are unboxed and must use Calendar day constants, so Monday is 2; Monday
		// with minimal days 4 gives ISO-style week numbers.
		if(null != firstDayOfWeekInput)
		{
			cal.setFirstDayOfWeek( firstDayOfWeekInput );
		}
		
		if(null != minimalDaysInFirstWeekInput)
		{
			cal.setMinimalDaysInFirstWeek( minimalDaysInFirstWeekInput );
		}
			
		int value = 0;
		
		if ("get".equals (cfg_retrieveMethod))
		{
			// get returns the raw field. MONTH is zero-based, so January gives 0, and DAY_OF_WEEK
			// gives 1 for Sunday.
			value = cal.get (cfg_field);
		}
		else if ("getActualMinimum".equals (cfg_retrieveMethod))
		{
			value = cal.getActualMinimum (cfg_field);
		}
		else if ("getActualMaximum".equals (cfg_retrieveMethod))
		{
			// The actual maximum depends on the date. For DAY_OF_MONTH it gives 29 in a leap-year
			// February, 28 in other Februaries and 31 in January.
			value = cal.getActualMaximum (cfg_field);
		}
		else
		{
			throw new PipeletExecutionException ("No or unknown retrieve method: "
			 + cfg_retrieveMethod);
		}

		dict_.put(DN_INFORMATION_VALUE, new Integer(value));
		return PIPELET_NEXT;
	}

	/**
	   See whether the pipelet is well configured.
	   If an incorrect configuration was found,
	   then the appropriate exception is thrown.
	*/
	public void init() throws PipelineInitializationException
	{
		// Configuration for <RetrieveMethod>
		cfg_retrieveMethod = ( String )getConfiguration().get( "RetrieveMethod" );
		// Only null is rejected here. An empty or misspelled method is caught later, in execute.
		if( null == cfg_retrieveMethod )
		{
			throw new PipelineInitializationException( "Mandatory attribute '"
			 + CN_RETRIEVE_METHOD + "' not found in pipelet configuration." );
		}
		String cfg_timeField = null;
		cfg_timeField = ( String )getConfiguration().get( CN_TIME_FIELD );

		// Calling equals on the constant strings gives false for a null TimeField, so the null
		// case can safely be tested after all the names.
		if ("DAY_OF_MONTH".equals (cfg_timeField))
		{
			cfg_field = Calendar.DATE;
		}
		else if ("DAY_OF_WEEK".equals (cfg_timeField))
		{
			cfg_field = Calendar.DAY_OF_WEEK;
		}
		else if ("DAY_OF_WEEK_IN_MONTH".equals (cfg_timeField))
		{
			cfg_field = Calendar.DAY_OF_WEEK_IN_MONTH;
		}
		else if ("DAY_OF_YEAR".equals (cfg_timeField))
		{
			cfg_field = Calendar.DAY_OF_YEAR;
		}
		else if ("HOUR".equals (cfg_timeField))
		{
			cfg_field = Calendar.HOUR;
		}
		else if ("HOUR_OF_DAY".equals (cfg_timeField))
		{
			cfg_field = Calendar.HOUR_OF_DAY;
		}
		else if ("MILLISECOND".equals (cfg_timeField))
		{
			cfg_field = Calendar.MILLISECOND;
		}
		else if ("MINUTE".equals (cfg_timeField))
		{
			cfg_field = Calendar.MINUTE;
		}
		else if ("MONTH".equals (cfg_timeField))
		{
			cfg_field = Calendar.MONTH;
		}
		else if ("SECOND".equals (cfg_timeField))
		{
			cfg_field = Calendar.SECOND;
		}
		else if ("WEEK_OF_MONTH".equals (cfg_timeField))
		{
			cfg_field = Calendar.WEEK_OF_MONTH;
		}
		else if ("WEEK_OF_YEAR".equals (cfg_timeField))
		{
			cfg_field = Calendar.WEEK_OF_YEAR;
		}
		else if ("YEAR".equals (cfg_timeField))
		{
			cfg_field = Calendar.YEAR;
		}
		else if ("ZONE_OFFSET".equals (cfg_timeField))
		{
			cfg_field = Calendar.ZONE_OFFSET;
		}
		else if (cfg_timeField == null)
		{
			throw new PipelineInitializationException("Mandatory attribute '"
			 + CN_TIME_FIELD + "' not found in pipelet configuration.");
		}
		else
		{
			throw new PipelineInitializationException("Attribute '"
			 + CN_TIME_FIELD + "' in pipelet configuration contains invalid value: '"
			 + cfg_timeField + "'");
		}
	}
}
