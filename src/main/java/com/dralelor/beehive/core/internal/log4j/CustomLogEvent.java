package com.dralelor.beehive.core.internal.log4j;

import java.io.Serializable;

/**
 * Event class for the custom logging refresh.
 * 
 */
public class CustomLogEvent implements Serializable
{
	private static final long serialVersionUID = 8190108746582622903L;
	/**
	 * Type values; only these are compared by LogConfigMgrImpl, and any other string causes
	 * nothing but a refresh.
	 */
	public static final String REFRESH_LOG_CATEGORIES = "RefreshLogCategories";
	public static final String START_DEBUG_LOGGING = "StartDebugLogging";
	public static final String STOP_DEBUG_LOGGING = "StopDebugLogging";
	public static final String START_INFO_LOGGING = "StartInfoLogging";
	public static final String STOP_INFO_LOGGING = "StopInfoLogging";
	private final String type;
	/**
	 * Channel name the manager distributes these events on.
	 */
	public final static String CUSTOM_LOG_CHANNEL = "CustomLog";

	/**
	 * Instantiates a new CustomLogEvent of the specified type.
	 * 
	 * @param type The type.
	 */
	public CustomLogEvent(String type)
	{
		this.type = type;
	}

	/**
	 * Gets the type.
	 * 
	 * @return the type
	 */
	public String getType()
	{
		return this.type;
	}
}
