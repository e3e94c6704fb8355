package dw.util;

import com.dralelor.core.script.capi.adapter.API;

/**
 * The string functions templates offer, for scripts: encoding for HTML, XML, WML and JSON, padding, garbling and
 * truncating.
 */
public class StringUtils extends API
{
    /**
     * Scripts use only the static functions, so there are no instances.
     */
    private StringUtils()
    {
    }

    /**
     * @param s a text
     * @return the text encoded for HTML
     */
    public static String stringToHtml(String s)
    {
        // The delegate has this class's simple name, so it is named in full; importing it would
        // clash. Each function passes its arguments on unchanged, so null input and the results
        // are those of the delegate.
        return com.dralelor.beehive.foundation.util.StringUtils.stringToHtml(s);
    }

    /**
     * @param s a text
     * @return the text encoded for XML
     */
    public static String stringToXml(String s)
    {
        return com.dralelor.beehive.foundation.util.StringUtils.stringToXml(s);
    }

    /**
     * @param s a text
     * @return the text encoded for WML
     */
    public static String stringToWml(String s)
    {
        return com.dralelor.beehive.foundation.util.StringUtils.stringToWml(s);
    }

    /**
     * @param s a text
     * @return the text encoded for a JSON string
     */
    public static String stringToJSON(String s)
    {
        return com.dralelor.beehive.foundation.util.StringUtils.stringToJSON(s);
    }

    /**
     * @param s a text
     * @param width the width to pad to; negative pads on the left
     * @return the padded text
     */
    public static String pad(String s, int width)
    {
        return com.dralelor.beehive.foundation.util.StringUtils.pad(s, width);
    }

    /**
     * @param s a text
     * @param replaceChar the character that replaces the garbled characters
     * @param suffixLength the number of characters at the end left as they are
     * @return the garbled text
     */
    public static String garble(String s, String replaceChar, int suffixLength)
    {
        // With suffixLength 4, only the last four characters stay readable and the rest become
        // replaceChar.
        return com.dralelor.beehive.foundation.util.StringUtils.garble(s, replaceChar, suffixLength);
    }

    /**
     * @param s a text
     * @param maxLength the maximum length
     * @param mode the truncation mode
     * @param suffix the text appended to a truncated text
     * @return the truncated text
     */
    public static String truncate(String s, int maxLength, String mode, String suffix)
    {
        return com.dralelor.beehive.foundation.util.StringUtils.truncate(s, maxLength, mode, suffix);
    }
}
