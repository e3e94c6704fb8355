/*
 * Converts between comma- or whitespace-separated strings and string arrays; join writes a form
 * that split reads back when elements hold no separators.
 */
package com.dralelor.beehive.core.rapi.common;

import java.util.StringTokenizer;
import java.util.Vector;

/**
  *  Utility class for common functions used by the RAPI objects.
  *  
  */
public class DCommonUtils 
{
	/**
	 * Splits on commas, spaces, tabs and line breaks and drops empty tokens: "a, b\tc" gives
	 * {"a","b","c"}; null input, or input with no tokens such as " , ", gives null.
	 */
	public static String[] split(String someWhiteSpaceSeparatedValues)
	{
		if (someWhiteSpaceSeparatedValues == null) return(null);

		Vector  vector  = null;
		StringTokenizer strtok = new StringTokenizer(someWhiteSpaceSeparatedValues, ", \t\r\n");

		while (strtok.hasMoreTokens())
		{
			String component = strtok.nextToken();
			if (vector == null)
			{
				vector = new Vector<String>();
			}

			vector.addElement(component);
		}	

		if (vector == null) return(null);

		String result[] = new String[vector.size()];
				
		for (int i = 0; i < vector.size(); i++)
		{
			result[i] = (String)vector.elementAt(i);
		}
		return(result);
	}

	/**
	 * Joins the non-null elements with ", ": {"a", null, "b"} gives "a, b"; a null array, or one
	 * holding only nulls, gives null.
	 */
	public static String join(String[] someStringValues)
	{
		if (someStringValues == null) return(null);

		StringBuilder buff = null;
		
		for (int i = 0; i < someStringValues.length; i++)
		{
			String component = someStringValues[i];
			if (component != null)
			{
				if (buff == null)
				{
					buff = new StringBuilder(component);
				}
				else
				{
					buff.append(", ");
					buff.append(component);
				}
			}
		}
		return(buff == null ? null : buff.toString());
	}
}
