package com.dralelor.beehive.core.capi.scenario;

import com.dralelor.beehive.core.capi.common.TimePeriod;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.foundation.quantity.StaticDateFormat;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A time of day schedule filter. The effective time period is all times of
 * the day beginning at the start hour/minutes and ending at the end
 * hour/minutes. If the end time lies before the start time, the filter's
 * effect wraps around the midnight hour.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ScenarioScheduleTimeOfDayFilter extends ScenarioScheduleTimeFilter
{
	/** the start hour */
	@XmlElement(name = "start-hour")
	private int startHour = 0;
	
	/** the start minutes */
	@XmlElement(name = "start-minutes")
	private int startMinutes = 0;

	/** the end hour */
	@XmlElement(name = "end-hour")
	private int endHour = 0;
	
	/** the end minutes */
	@XmlElement(name = "end-minutes")
	private int endMinutes = 0;
	/**
	 * @see ScenarioScheduleTimeFilter#evaluate(Date)
	 */
	@Override
    public boolean evaluate(Date date)
	{
		// Each getCalendar call is used as a fresh instance below; the three calendars are set
		// independently, so they must not share state.
		Calendar calendar = this.getCalendar();
		calendar.setTime(date);

		// Seconds are set to zero but milliseconds keep whatever the calendar held, so the start
		// boundary can carry a sub-second offset.
		Calendar startCalendar = this.getCalendar();
		startCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
		                .get(Calendar.DAY_OF_MONTH), startHour, startMinutes, 0);

		// Times before today's start can only match a period that crosses midnight and began
		// yesterday, so the start is then moved back one day.
		if (calendar.before(startCalendar))
		{
			if (!(endHour < startHour || (endHour == startHour && endMinutes < startMinutes)))
				return false;
			startCalendar.add(Calendar.DATE, -1);
		}

		Calendar endCalendar = this.getCalendar();
		endCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
		                .get(Calendar.DAY_OF_MONTH), endHour, endMinutes, 0);

		// An end before the start means the period crosses midnight; moving the end one day
		// forward makes 22:00-02:00 end at 02:00 tomorrow.
		if (endCalendar.before(startCalendar))
			endCalendar.add(Calendar.DATE, 1);

		// Both boundaries are inclusive: a time exactly at the start or the end evaluates true.
		if (calendar.after(endCalendar))
			return false;

		return true;
	}
	
	/**
	 * @see ScenarioScheduleTimeFilter#isUpcoming(TimePeriod)
	 */
	@Override
	public boolean isUpcoming(TimePeriod period)
	{
		// The period's from time is treated as the current moment when testing whether the filter
		// is active or will become active.
		Date now = period.getFromTime();
		Date to = period.getToTime();
		
		// set up the calendar for the current time, start time, and end time of 'now'.
		Calendar nowCalendar = this.getCalendar();
		nowCalendar.setTime(now);
		
		// start time of 'now'
		Calendar startCalendar = this.getCalendar();
		startCalendar.set(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DATE), 
						startHour, startMinutes, 0);
		
		// end time of 'now'
		Calendar endCalendar = this.getCalendar();
		endCalendar.set(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DATE), 
						endHour, endMinutes, 0);
		
		// a period crossing midnight either began yesterday or ends tomorrow
		if (endCalendar.before(startCalendar))
		{
			if (nowCalendar.before(endCalendar))
				startCalendar.add(Calendar.DATE, -1);
			else
				endCalendar.add(Calendar.DATE, 1);
		}
		
		// if we're within the 'now' time period, then by definition, it's 'upcoming'
		if (startCalendar.getTime().before(now) && endCalendar.getTime().after(now))
			return true;
		
		// see if the start time of 'now' is before the current time; if so, add one day,
		// since it must be an upcoming period
		if (startCalendar.before(nowCalendar))
			startCalendar.add(Calendar.DATE, 1);
		
		// if the start time of 'now' is earlier than the 'to' time, then this must be an upcoming timeframe...
		if (startCalendar.getTime().before(to))
			return true;
		
		return false;
	}
	
	/**
	 * @see ScenarioScheduleTimeFilter#getEffectivePeriods(Date,Date)
	 */
	@Override
    public ArrayList<TimePeriod> getEffectivePeriods(Date from, Date to)
	{
		// Later days are clipped to this range, so periods never extend outside from..to.
		TimePeriod range = new TimePeriod(from, to);
		ArrayList<TimePeriod> ret = new ArrayList<TimePeriod>();

		Calendar fromTime = this.getCalendar();
		fromTime.setTime(range.getFromTime());

		Calendar toTime = this.getCalendar();
		toTime.setTime(range.getToTime());

		// Iteration starts at midnight of the first day so a period that began before 'from' on
		// that day is still found and then clipped.
		Calendar time = getDayStart(fromTime);
		while (time.before(toTime))
		{
			TimePeriod entireDay = calculateEntireDayTimePeriod(time);
			// The day's bounds are cut to the requested range first, so the first and last days
			// yield only the overlapping part.
			TimePeriod narrowedDay = range.getResultingTimePeriod(entireDay);

			List<TimePeriod> singleDayPeriods = calculateSingleDayTimePeriods(time);
			for (TimePeriod singleDayPeriod : singleDayPeriods)
			{
				TimePeriod period = narrowedDay.getResultingTimePeriod(singleDayPeriod);
				// A null result or a zero-length period means no overlap, and such results are
				// skipped.
				if (period != null && !period.isTimePoint())
				{
					ret.add(period);
				}
			}

			// Each step advances by one calendar day, not 24 hours, so days of differing length
			// still start at midnight.
			time.add(Calendar.DATE, 1);
		}

		return ret;
	}

	/**
	 * Calculates a single day's time periods for this time-of-day filter. If
	 * the period crosses midnight, the resulting time periods will contain
	 * two time periods representing the period ending at midnight and the
	 * period beginning at midnight. Otherwise the resulting list will contain
	 * a single time period.
	 * 
	 * @param time the calendar of the day for which to produce the time periods
	 * @return the list of single-day time periods
	 */
	private List<TimePeriod> calculateSingleDayTimePeriods(Calendar time)
	{
		List<TimePeriod> timePeriods = new ArrayList<TimePeriod>();

		// Same comparison as in evaluate: an end before the start means the period crosses
		// midnight and is split into two parts for the day.
		if (endHour < startHour || (endHour == startHour && endMinutes < startMinutes))
		{
			// handles day start-time to midnight for the filter
			Calendar startTime = getDayStart(time);
			// Calendar.HOUR is the 12-hour field; on a day start, where AM_PM is AM, an hour of 13
			// rolls over into the afternoon in lenient mode.
			startTime.set(Calendar.HOUR, startHour);
			startTime.set(Calendar.MINUTE, startMinutes);

			// The late part ends at the next midnight, so 22:00-02:00 gives 22:00-24:00 here.
			TimePeriod endAtMidnight = new TimePeriod(startTime.getTime(), getDayEnd(time).getTime());

			// handles midnight to day end-time for the filter
			Calendar endTime = getDayStart(time);
			endTime.set(Calendar.HOUR, endHour);
			endTime.set(Calendar.MINUTE, endMinutes);

			// The early part of the same day runs from midnight to the end time, so 22:00-02:00
			// gives 00:00-02:00.
			TimePeriod startAtMidnight = new TimePeriod(getDayStart(time).getTime(), endTime.getTime());

			// Zero-length parts are left out, which happens for example when the end time is
			// 00:00.
			if (!endAtMidnight.isTimePoint())
				timePeriods.add(endAtMidnight);

			if (!startAtMidnight.isTimePoint())
				timePeriods.add(startAtMidnight);
		}
		else
		{
			// Here the start is not after the end; equal start and end times give a time point,
			// which is skipped below.
			Calendar startTime = getDayStart(time);
			startTime.set(Calendar.HOUR, startHour);
			startTime.set(Calendar.MINUTE, startMinutes);

			Calendar endTime = getDayStart(time);
			endTime.set(Calendar.HOUR, endHour);
			endTime.set(Calendar.MINUTE, endMinutes);

			TimePeriod period = new TimePeriod(startTime.getTime(), endTime.getTime());
			if (!period.isTimePoint())
				timePeriods.add(period);
		}

		return timePeriods;
	}

	/**
	 * Returns the start time of the given day.
	 * 
	 * @param time the time
	 * 
	 * @return the start of the day
	 */
	private Calendar getDayStart(Calendar time)
	{
		Calendar dayStart = this.getCalendar();
		dayStart.setTime(time.getTime());
		// Setting the fields again through year, month and date drops the hour, minute and second.
		dayStart.set(dayStart.get(Calendar.YEAR), dayStart.get(Calendar.MONTH), dayStart.get(Calendar.DATE),
		                0, 0, 0);
		// Milliseconds are cleared separately because set(...) with six arguments leaves them as
		// they are.
		dayStart.set(Calendar.MILLISECOND, 0);

		return dayStart;
	}

	/**
	 * Produces the day end (=midnight) for the given time
	 * 
	 * @param time the time
	 * 
	 * @return the end of the day
	 */
	private Calendar getDayEnd(Calendar time)
	{
		Calendar dayEnd = getDayStart(time);
		// Adding one calendar day keeps the result at midnight even across a daylight saving
		// change.
		dayEnd.add(Calendar.DATE, 1);
		return dayEnd;
	}

	/**
	 * Returns the entire day for the given date.
	 * 
	 * @param time the time to return the entire day for
	 * 
	 * @return the entire day
	 */
	private TimePeriod calculateEntireDayTimePeriod(Calendar time)
	{
		return new TimePeriod(getDayStart(time).getTime(), getDayEnd(time).getTime());
	}

	/**
	 * Sets the start time.
	 */
	public void setStartTime(int startHour, int startMinutes)
	{
		this.startHour = startHour;
		this.startMinutes = startMinutes;
	}

	/**
	 * Sets the end time.
	 */
	public void setEndTime(int endHour, int endMinutes)
	{
		this.endHour = endHour;
		this.endMinutes = endMinutes;
	}

	/**
	 * Returns the end hour.
	 * 
	 * @return the end hour (0 - 23)
	 */
	public int getEndHour()
	{
		return this.endHour;
	}

	/**
	 * Returns the end minutes.
	 * 
	 * @return the end minutes (0 - 59)
	 */
	public int getEndMinutes()
	{
		return this.endMinutes;
	}

	/**
	 * Returns the start hour.
	 * 
	 * @return the start hour (0 - 23)
	 */
	public int getStartHour()
	{
		return this.startHour;
	}

	/**
	 * Returns the start minutes.
	 * 
	 * @return the start minutes (0 - 59)
	 */
	public int getStartMinutes()
	{
		return this.startMinutes;
	}
	
	/**
	 * @see ScenarioScheduleTimeFilter#getTextVersion()
	 */
	@Override
	public String getTextVersion()
	{
		StringBuffer buf = new StringBuffer();
		// With a current request the times are formatted for its locale; without one a fixed
		// 24-hour HH:mm form is used.
		Request request = Request.getCurrent(); 
		
		if (request != null)
		{
			// The formatter gets the filter calendar's time zone so the times shown match the
			// times getTimeOfDay builds in that zone.
			StaticDateFormat formatter = request.getLocale().getDateFormatForStyle(DateFormat.MEDIUM,
								this.getCalendar().getTimeZone());
		
			buf.append(formatter.format(getTimeOfDay(getStartHour(), getStartMinutes())));
			buf.append(" - ");
			buf.append(formatter.format(getTimeOfDay(getEndHour(), getEndMinutes())));			
		}
		else
		{
			// The "00" pattern pads to two digits, so 9 and 5 print as 09:05.
			DecimalFormat f = new DecimalFormat("00");
			buf.append(f.format(getStartHour()));
			buf.append(':');
			buf.append(f.format(getStartMinutes()));
			buf.append(" - ");
			buf.append(f.format(getEndHour()));
			buf.append(':');
			buf.append(f.format(getEndMinutes()));
		}
		
		return buf.toString();
	}
	
	/**
	 * Returns a Date object representing the specified hour and minute of
	 * today.
	 * 
	 * @return the Date object with the time of day
	 */
	private Date getTimeOfDay(int hour, int minute)
	{
		Calendar calendar = this.getCalendar();
		// Only the time fields are set, so the date is whatever getCalendar holds; only the time
		// part is meant to be shown.
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		
		return calendar.getTime();
	}
	
	/**
	 * Returns whether this filter represent an 'all times' period.
	 * 
	 * @return true of an 'all times' filter, false if not
	 */
	public boolean isAllTimes()
	{
		if (this.startHour != 0)
			return false;
		
		if (this.startMinutes != 0)
			return false;
		
		// 'All times' is recognised only as 00:00-23:59 exactly; other spans that cover the whole
		// day do not count.
		if (this.endHour != 23)
			return false;
		
		if (this.endMinutes != 59)
			return false;
		
		return true;
	}
	
	/**
	 * @see ScenarioScheduleTimeFilter#equals(Object)
	 */
	@Override
    public boolean equals(Object other)
	{
		if (!(other instanceof ScenarioScheduleTimeOfDayFilter))
			return false;
		
		ScenarioScheduleTimeOfDayFilter s = (ScenarioScheduleTimeOfDayFilter)other;
		return this.startHour == s.startHour && this.startMinutes == s.startMinutes &&
			this.endHour == s.endHour && this.endMinutes == s.endMinutes;
	}
	
	/**
	 * @see ScenarioScheduleTimeFilter#hashCode()
	 */
	@Override
    public int hashCode()
	{
		// The seed comes from ScenarioScheduleDayOfWeekFilter, not from this class; the result
		// only has to agree with equals, which compares the four fields.
		int hashCode = ScenarioScheduleDayOfWeekFilter.class.hashCode();
		// Each step rotates the hash left by 5 bits and then adds the next field, so the order of
		// the fields changes the result.
		hashCode = (hashCode << 5) | (hashCode >>> 27); hashCode += this.startHour;
		hashCode = (hashCode << 5) | (hashCode >>> 27); hashCode += this.startMinutes;
		hashCode = (hashCode << 5) | (hashCode >>> 27); hashCode += this.endHour;
		hashCode = (hashCode << 5) | (hashCode >>> 27); hashCode += this.endMinutes;
		
		return hashCode;
	}

}
