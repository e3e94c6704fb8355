package com.dralelor.beehive.core.internal.job;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds information about a timer event: its time and the timer granularity.
 */
public class TimeEvent implements Serializable
{
	/**
	 * Generated Serial Version UID
	 */
	private static final long serialVersionUID = 1946412097L;
	/**
	 * Epoch milliseconds; getTime wraps the value in a new Date on each call, so callers cannot
	 * change this event.
	 */
	private final long        time;
	private final long        timerGranularity;

	public TimeEvent(long aTime, long aGranularity)
	{
		time = aTime;
		timerGranularity = aGranularity;
	}

	public long getTimerGranularity()
	{
		return timerGranularity;
	}

	public Date getTime()
	{
		return new Date(time);
	}

	public long getTimeMillis()
	{
		return time;
	}
}
