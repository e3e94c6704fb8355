package com.dralelor.beehive.core.internal.localization;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * This is a centralized class to convert date formats to various expected formats in dwInline with consistent logic.
 * The usage of this formatter is where we get the date format in jvm form, and views expect various formats.
 */
public class DateFormatConverter
{

	/*
	 * Key - Search pattern String.
	 * Value - Corresponding the value in the Dynarch Calendar format.
	 */
	private static Map<String, String> dynarchCalendarReplacementMap = new LinkedHashMap<String, String>();
	/*
	 * Key - Search pattern String.
	 * Value - Corresponding the value in the ExtJS format.
	 */
	private static Map<String, String> extCalendarReplacementMap;

	/**
	 * Insertion order matters: process takes the first key that matches, so longer tokens must
	 * come before their prefixes ("yyyy" before "yy", "MMMM" before "MM", "dd" before "d").
	 */
	static
	{
		dynarchCalendarReplacementMap.put("yyyy", "%Y");
		dynarchCalendarReplacementMap.put("yy", "%y");
		dynarchCalendarReplacementMap.put("MMMM", "%B");
		dynarchCalendarReplacementMap.put("MMM", "%b");
		dynarchCalendarReplacementMap.put("MM", "%m");
		dynarchCalendarReplacementMap.put("dd", "%d");
		dynarchCalendarReplacementMap.put("d", "%e");

		extCalendarReplacementMap = new LinkedHashMap<String, String>();
		extCalendarReplacementMap.put("yyyy", "Y");
		extCalendarReplacementMap.put("yy", "y");
		extCalendarReplacementMap.put("MMMM", "F");
		extCalendarReplacementMap.put("MMM", "M");
		extCalendarReplacementMap.put("MM", "m");
		extCalendarReplacementMap.put("dd", "d");
		extCalendarReplacementMap.put("d", "j");
		// Only the ExtJS map knows time tokens; with the Dynarch map, hours, minutes and "a" are
		// copied through unchanged.
		extCalendarReplacementMap.put("HH", "G");
		extCalendarReplacementMap.put("hh", "h");
		extCalendarReplacementMap.put("h", "g");
		extCalendarReplacementMap.put("mm", "i");
		extCalendarReplacementMap.put("ss", "s");
		extCalendarReplacementMap.put("a", "a");
	}

	/**
	 * Returns the date pattern passed in Java date pattern convention to dynarch calendar format.
	 *
	 * @param pattern - in java date time format convention.
	 *
	 * @return the dynarch calendar pattern, if pattern came in is null/empty return null
	 */
	public static String getDynarchCalendarDatePattern(String pattern)
	{

		return process(pattern, dynarchCalendarReplacementMap);
	}

	/**
	 * Returns the date pattern passed in Java date pattern convention to ExtJS format.
	 *
	 * @param pattern - in java date time format convention.
	 *
	 * @return the ExtJS pattern, if pattern came in is null/empty return null
	 */
	public static String getExtJSDatePattern(String pattern)
	{
		return process(pattern, extCalendarReplacementMap);
	}

	/*
	 * A utility method to process the date format using the input pattern replacement.
	 */
	private static String process(String pattern, Map<String, String> patternReplacementMap)
	{
		// A null or empty input gives null, not an empty string.
		if (StringUtils.isEmpty(pattern))
		{
			return null;
		}

		StringBuilder sb = new StringBuilder();
		int currentPos = 0;

		// Greedy scan from left to right: at each position, replace the first map key that
		// matches, else copy one character. For example "dd.MM.yyyy" gives "%d.%m.%Y" in Dynarch
		// form and "d.m.Y" in ExtJS form.
		while (currentPos < pattern.length())
		{
			Map.Entry<String, String> current = null;
			for (Map.Entry<String, String> search : patternReplacementMap.entrySet())
			{
				if (pattern.startsWith(search.getKey(), currentPos))
				{
					current = search;
					break;
				}
			}

			if (current != null)
			{
				sb.append(current.getValue());
				currentPos += current.getKey().length();
			}
			else
			{
				// Characters without a mapping, quoted literals included, are copied unchanged. A
				// quote is never handled as an escape, so letters inside quotes can still be
				// replaced.
				sb.append(pattern.charAt(currentPos));
				currentPos++;
			}
		}
		return sb.toString();
	}
}
