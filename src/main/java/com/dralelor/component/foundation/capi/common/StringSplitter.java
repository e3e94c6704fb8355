package com.dralelor.component.foundation.capi.common;

/**
 * Splits texts in two at the first or the last occurrence of a separator.
 */
public class StringSplitter
{
    /** split at the first occurrence of the separator */
    public static final int FIRST_OCCURRENCE = 1;

    /** split at the last occurrence of the separator */
    public static final int LAST_OCCURRENCE = 2;

    private final String separator;
    private final int mode;

    /**
     * @param separator the separator
     * @param mode {@link #FIRST_OCCURRENCE} or {@link #LAST_OCCURRENCE}
     */
    public StringSplitter(String separator, int mode)
    {
        this.separator = separator;
        this.mode = mode;
    }

    /**
     * Splits a text, e.g. "a.b.c" at "." gives {"a", "b.c"} at the first and {"a.b", "c"} at the
     * last occurrence.
     *
     * @param text the text
     * @return the parts before and after the separator; without the separator the text and null
     */
    public String[] split(String text)
    {
        // Any mode other than LAST_OCCURRENCE splits at the first occurrence. A null text throws
        // NullPointerException.
        int pos = mode == LAST_OCCURRENCE ? text.lastIndexOf(separator) : text.indexOf(separator);
        if (pos < 0)
        {
            return new String[] { text, null };
        }
        // The separator is in neither part, so "a::b" at "::" gives {"a", "b"}. An empty separator
        // gives {"", text} in first mode and {text, ""} in last mode.
        return new String[] { text.substring(0, pos), text.substring(pos + separator.length()) };
    }
}
