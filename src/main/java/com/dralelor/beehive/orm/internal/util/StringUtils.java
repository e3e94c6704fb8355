package com.dralelor.beehive.orm.internal.util;

/**
 * String helpers for SQL values.
 */
public final class StringUtils
{
    private StringUtils()
    {
    }

    /**
     * Truncates a string to the length of a VARCHAR column (in characters).
     *
     * @param value the string, may be null
     * @param maxLength the column length
     * @return the string, shortened to at most maxLength characters
     */
    public static String sqlTruncateString(String value, int maxLength)
    {
        // maxLength must not be negative; substring would throw for a negative end.
        if (value == null || value.length() <= maxLength)
        {
            return value;
        }
        int end = maxLength;
        // A surrogate pair is never cut in half, so the result may be one character shorter.
        // Example: maxLength 3 with a pair at positions 2 and 3 gives 2 characters.
        if (end > 0 && Character.isHighSurrogate(value.charAt(end - 1)))
        {
            end--;
        }
        return value.substring(0, end);
    }
}
