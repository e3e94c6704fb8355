/*
 * Names three time-zone types and maps a string to one of them by a case-insensitive match on its
 * ID.
 */
package com.dralelor.beehive.core.internal.localization;

import org.apache.commons.lang3.StringUtils;

public enum TimeZoneType
{
	SITE("SITE"),
	INSTANCE("INSTANCE"),
	UTC("UTC");
	
	private String id = null;
	
	private TimeZoneType(String id)
	{
		this.id = id;
	}
	
	public String getID()
	{
		return id;
	}
	
	/**
	 * Null, empty or unknown input gives null; for example, "utc" gives UTC.
	 */
	public static TimeZoneType getType(String type)
	{
		TimeZoneType result = null;
		if (!StringUtils.isEmpty(type))
		{
			for (TimeZoneType t : TimeZoneType.values())
			{
				if (t.id.equalsIgnoreCase(type))
				{
					return t;
				}
			}
		}
		return result;
	}
}
