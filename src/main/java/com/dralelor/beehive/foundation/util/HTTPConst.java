package com.dralelor.beehive.foundation.util;

/**
 * Common interface for constants used with HTTP
 *
 */
public interface HTTPConst
{
	/**
	 * Header names are held in lowercase.
	 */
	String HEADER_USER_AGENT = "user-agent";
	String IS_HEADER_HOST = "x-is-host";

}
