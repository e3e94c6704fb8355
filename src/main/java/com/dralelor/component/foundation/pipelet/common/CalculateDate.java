/*
 * Shifts a supplied Date by fixed amounts of milliseconds, seconds, minutes, hours and days, and
 * writes the shifted Date back to the pipeline dictionary. init reads one default per unit and a
 * sign from the configuration once, and execute runs per call. Each amount given in the dictionary
 * overrides the matching default. The arithmetic runs in a Calendar set to the site, instance or
 * UTC time zone, so day and hour steps follow local calendar rules.
 */
package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

import java.util.Calendar;
import java.util.Date;

/**
 * Calculate a Date object. Uses as a reference the date contained in 'Date' and adds the values provided as long/Integer values in Milliseconds, Seconds, Minutes, Hours and Days.
 * If the 'Date' parameters is not specified a PipeletExecutionException is thrown. 
 * The result is placed in the date parameter 'CalculatedDate'.
 * 
 * @environment Server
 * @see java.util.Date
 */
public class CalculateDate extends Pipelet
{
	public static final String IO_DATE_NAME = "Date";
	public static final String IO_MILLISECONDS_NAME = "Milliseconds";
	public static final String IO_SECONDS_NAME = "Seconds";
	public static final String IO_MINUTES_NAME = "Minutes";
	public static final String IO_HOURS_NAME = "Hours";
	public static final String IO_DAYS_NAME = "Days";
	public static final String IO_CALCULATEDDATE_NAME = "CalculatedDate";
    
	private String cfg_calculationMethod;
	private long cfg_defaultMilliseconds;
	private int cfg_defaultSeconds;
		private int cfg_defaultMinutes;
	private int cfg_defaultHours;
	private int cfg_defaultDays;
	/**
	 * Sign applied to every amount in execute: -1 turns every addition into a subtraction, and +1
	 * leaves the amounts as they are.
	 */
	private long method = 1;    

	/**
	 * Initialize method. Reads the calculation method and the default values from the configuration.
	 */
	public void init()
	{
		cfg_calculationMethod = (String)this.getConfiguration().get("CalculationMethod");
		try
			{
			// A missing or non-numeric value falls back to 0, so that unit leaves the date
			// unchanged unless the dictionary supplies it. The same pattern repeats for each unit
			// below.
			cfg_defaultSeconds = Integer.valueOf((String)this.getConfiguration().get("DefaultSeconds")).intValue();
			}
		catch (NumberFormatException ex)
			{
			cfg_defaultSeconds = 0;
			}
		catch (NullPointerException ex)
			{
			cfg_defaultSeconds = 0;
			}

		try
			{
			cfg_defaultMinutes = Integer.valueOf((String)this.getConfiguration().get("DefaultMinutes")).intValue();
			}
		catch (NumberFormatException ex)
			{
			cfg_defaultMinutes = 0;
			}
		catch (NullPointerException ex)
			{
			cfg_defaultMinutes = 0;
			}

		try
			{
			cfg_defaultHours = Integer.valueOf((String)this.getConfiguration().get("DefaultHours")).intValue();
			}
		catch (NumberFormatException ex)
			{
			cfg_defaultHours = 0;
			}
			catch (NullPointerException ex)
			{
			cfg_defaultHours = 0;
			}

		try
			{
			cfg_defaultDays = Integer.valueOf((String)this.getConfiguration().get("DefaultDays")).intValue();
			}
			catch (NumberFormatException ex)
			{
			cfg_defaultDays = 0;
			}
			catch (NullPointerException ex)
			{
			cfg_defaultDays = 0;
			}
		try
			{
			// Milliseconds is the only default read as a long, and it matches the Long expected in
			// the dictionary.
			cfg_defaultMilliseconds = Long.valueOf((String)this.getConfiguration().get("DefaultMilliseconds")).longValue();
			}
			catch (NumberFormatException ex)
			{
			cfg_defaultMilliseconds = 0;
			}
			catch (NullPointerException ex)
			{
			cfg_defaultMilliseconds = 0;
			}
		// Only the exact string "Subtract" selects subtraction; a null, misspelled or differently
		// cased value adds.
		if ("Subtract".equals(cfg_calculationMethod))
		{
			method = -1;
		}
		else
			method = 1;
			}
            

	/**
	 * Calculate a Date object. Uses as a reference the date contained in <code>Date</code> and adds the values provided
	 * as long/Integer values in <code>Milliseconds</code>, <code>Seconds</code>, <code>Minutes</code>, <code>Hours</code> 
	 * and <code>Days</code>. Parameter <code>Date</code> is mandatory.
	 * The result is placed in the date parameter <code>CalculatedDate</code>.
	 */
	public int execute(PipelineDictionary dict) throws PipeletExecutionException,SystemException
	{
		// get mandatory input value
		Date date = (Date)dict.get(IO_DATE_NAME);
		if (date == null)
		{
			throw new PipeletExecutionException("Mandatory input parameter '" + IO_DATE_NAME + "' not available in pipeline dictionary.");
		}

		Long milliseconds = null;
		try
		{
			// Milliseconds must be a Long and the other units an Integer. A value of another type
			// throws ClassCastException here, which is logged, and the configured default is then
			// used instead of failing the pipelet.
			milliseconds = (Long)dict.get(IO_MILLISECONDS_NAME);
		}
		catch(Exception e)
		{
			milliseconds = null;
			Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Value " + IO_MILLISECONDS_NAME + " in dictionary not an Long. Taking default from pipelet config.", e);
		}
		Integer seconds = null;
		try
		{
			seconds = (Integer)dict.get(IO_SECONDS_NAME);
		}
		catch(Exception e)
		{
			seconds = null;
			Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Value " + IO_SECONDS_NAME + " in dictionary not an Integer. Taking default from pipelet config.", e);
		}
        
		Integer minutes = null;
		try
		{
			minutes = (Integer)dict.get(IO_MINUTES_NAME);
		}
		catch(Exception e)
		{
			minutes = null;
			Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Value " + IO_MINUTES_NAME + " in dictionary not an Integer. Taking default from pipelet config.", e);
		}

		Integer hours = null;
		try
		{
			hours = (Integer)dict.get(IO_HOURS_NAME);
		}
		catch(Exception e)
		{
			hours = null;
			Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Value " + IO_HOURS_NAME + " in dictionary not an Integer. Taking default from pipelet config.", e);
		}
        
		Integer days = null;
		try
		{
			days = (Integer)dict.get(IO_DAYS_NAME);
		}
		catch(Exception e)
		{
			days = null;
			Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Value " + IO_DAYS_NAME + " in dictionary not an Integer. Taking default from pipelet config.", e);
		}
		// A null at this point means the value was absent or of the wrong type; either way the
		// configuration default from init is used.
		milliseconds = milliseconds != null ? milliseconds : new Long(cfg_defaultMilliseconds);
		seconds = seconds != null ? seconds : new Integer(cfg_defaultSeconds);
		minutes = minutes !=null? minutes : new Integer(cfg_defaultMinutes);
		hours = hours != null ? hours : new Integer(cfg_defaultHours);
		days = days != null ? days : new Integer(cfg_defaultDays);
		// UTC is the last fallback. It stays in effect if the lookups below throw, because their
		// exceptions are swallowed.
		java.util.TimeZone tz = java.util.TimeZone.getTimeZone(com.dralelor.beehive.core.capi.timezone.TimeZoneHelper.UTC.getID());
		com.dralelor.beehive.core.capi.domain.Domain site = com.dralelor.beehive.core.capi.domain.DomainProvider.getInstance().getSiteDomain();
		// With a site domain the site's zone wins; otherwise the instance-wide zone is tried.
		if (site != null)
		{
			try
			{
				tz = java.util.TimeZone.getTimeZone(com.dralelor.beehive.core.capi.timezone.TimeZoneHelper.getSiteTimeZone(site));
			}
			catch (Exception e){}
		}
		else
		{
			try
			{
				tz = java.util.TimeZone.getTimeZone(com.dralelor.beehive.core.capi.timezone.TimeZoneHelper.getInstanceTimeZone());
			}
			catch (Exception e){}
		}
		// The Calendar carries the chosen zone, so adding days keeps the local clock time across a
		// daylight-saving change rather than adding exactly 24 hours.
		Calendar calendar = Calendar.getInstance(tz);
	    calendar.setTime(date);
		calendar.setLenient(true);
				    
	    // Each amount is scaled by the sign and cast to int, because Calendar.add takes an int.
	    // For example, with method -1 and Hours 2, the HOUR step below becomes add(HOUR, -2).
	    // Calendar.add carries overflow into larger fields, so 90 minutes moves the time by 1 hour
	    // 30 minutes.
	    calendar.add(Calendar.MILLISECOND, (int)(method * milliseconds.longValue()));
	    calendar.add(Calendar.SECOND, (int)(method * seconds.longValue()));
	    calendar.add(Calendar.MINUTE, (int)(method * minutes.longValue()));
	    calendar.add(Calendar.HOUR, (int)(method * hours.longValue()));
	    calendar.add(Calendar.DAY_OF_YEAR, (int)(method * days.longValue()));
		// The original Date object is left unchanged; a new Date from the calendar is stored under
		// CalculatedDate.
		dict.put(IO_CALCULATEDDATE_NAME, calendar.getTime());            
		return PIPELET_NORMAL;
	}
}
