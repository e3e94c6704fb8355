package com.dralelor.beehive.core.rapi.common;

/**
  *  Interface for common constants used by the RAPI objects.
  *  
  */
public interface DCommonConstants
{

	/**
	 * Combination modes for conditions, held as plain strings.
	 */
	public static final String MODE_AND = "AND";
	public static final String MODE_OR  = "OR";

	/**
	 * Sort direction values, held as plain strings.
	 */
	public static final String ASCENDING = "ASCENDING";
	public static final String DESCENDING = "DESCENDING";
}
