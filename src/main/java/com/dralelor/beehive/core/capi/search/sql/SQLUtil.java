/*
 * Builds Oracle-style date and timestamp SQL fragments and escapes strings for SQL literals and
 * LIKE patterns. Dates are written as text in the pattern dd-MM-yyyy HH:mm:ss, mostly in GMT, and
 * the Oracle format masks repeat that pattern field by field so the same text can be read by
 * TO_DATE or produced by TO_CHAR.
 */
package com.dralelor.beehive.core.capi.search.sql;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * This is a collection of common methods used by SQL builders.
 *
 */
public class SQLUtil {

    private static final String SIMPLE_DATE_FORMAT_STRING = "dd-MM-yyyy HH:mm:ss";
	private static final String SIMPLE_DATE_FORMAT_STRING_FF = "dd-MM-yyyy HH:mm:ss:SSSS";
    /**
     * The mask carries its own single quotes so it can be spliced straight into SQL.
     */
    private static final String ORACLE_FORMAT_STRING = "'DD-MM-YYYY HH24:MI:SS'";
    /**
     * The ? is a JDBC placeholder meant to be bound to text such as the result of
     * convDate2GMTDateString.
     */
    private static final String TO_DATE_FORMAT_STRING = "TO_DATE(?, " + ORACLE_FORMAT_STRING + ")";
    private static final String ORACLE_FORMAT_STRING_FF = "'DD-MM-YYYY HH24:MI:SS:FF4'";
    private static final String TO_DATE_FORMAT_STRING_FF = "TO_TIMESTAMP(?, " + ORACLE_FORMAT_STRING_FF + ")";

    /**
     * Inlines the date as a literal instead of a placeholder, giving TO_DATE('dd-MM-yyyy
     * HH:mm:ss','DD-MM-YYYY HH24:MI:SS') with the date formatted in GMT.
     */
    public static StringBuilder convDate(Date date) {
        SimpleDateFormat sdf = getNewDateFormatter();
        StringBuilder str = new StringBuilder(50);
        str.append("TO_DATE('");
        str.append(sdf.format(date));
        str.append("','DD-MM-YYYY HH24:MI:SS')");
        return str;
    }

    /**
     * Parses the text as GMT; on a ParseException the trace is printed and null is returned, so
     * callers must check for null.
     */
    public static Date convertString(String dateString) {
        Date date = null;
        SimpleDateFormat sdf = getNewDateFormatter();
        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Creates a new formatter for the format dd-MM-yyyy HH:mm:ss in GMT.
     *
     * @return the new formatter
     */
    private static SimpleDateFormat getNewDateFormatter() {
        // A new formatter is built on every call because SimpleDateFormat keeps mutable state and
        // is not thread-safe.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(SIMPLE_DATE_FORMAT_STRING);
       	dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormatter;
    }

    private static SimpleDateFormat getNewDateFormatterFractionalSeconds() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(SIMPLE_DATE_FORMAT_STRING_FF);
       	dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormatter;
    }

    /**
     * For the column X this yields "TO_CHAR(X, 'DD-MM-YYYY HH24:MI:SS') as X", so the result keeps
     * the column's name.
     */
    public static String getToCharFormatString(String columnName) {
        return new StringBuilder().append("TO_CHAR(").append(columnName).append(", ").append(ORACLE_FORMAT_STRING).append(") as ").append(columnName).toString();
    }

    public static String getToCharFormatStringFractionalSeconds(String columnName) {
        return new StringBuilder().append("TO_CHAR(").append(columnName).append(", ").append(ORACLE_FORMAT_STRING_FF).append(") as ").append(columnName).toString();
    }

    public static String getDateFormatString() {
        return TO_DATE_FORMAT_STRING;
    }

    public static String getDateFormatFractionalSecondsString() {
        return TO_DATE_FORMAT_STRING_FF;
    }

    /**
     * Formats in the JVM's default time zone, unlike convDate2GMTDateString.
     */
    public static String convDate2DateString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(SIMPLE_DATE_FORMAT_STRING);
        return sdf.format(date);
    }

    public static String convDate2GMTDateString(Date date) {
        SimpleDateFormat sdf = getNewDateFormatter();
        return sdf.format(date);
    }

    public static String convDate2GMTDateStringFractionalSeconds(Date date) {
        SimpleDateFormat sdf = getNewDateFormatterFractionalSeconds();
        return sdf.format(date);
    }

    /**
     * escQuote wraps the value in quotes and doubles each quote; escPattern puts a backslash
     * before %, _ and \. For "a'b%" with both flags set, the result is 'a''b\%'.
     */
    public static StringBuilder convString(String value, boolean escQuote, boolean escPattern) {
        StringBuilder str = new StringBuilder(value.length() + 20);
        if (escQuote) {
            str.append('\'');
        }
        int l = value.length();
        char c;
        for (int i = 0; i < l; i++) {
            c = value.charAt(i);
            if (escQuote && c == '\'') {
                str.append('\'');
                str.append(c);
            } else if (escPattern && (c == '%' || c == '_' || c == '\\')) {
                str.append('\\');
                str.append(c);
            } else if (escPattern && c == '\'') {
                str.append('\'');
                str.append(c);
            } else {
                str.append(c);
            }
        }
        if (escQuote) {
            str.append('\'');
        }
        return str;
    }

    /**
     * For "50%_off" this returns 50\%\_off, with no surrounding quotes.
     */
    public static String escapeString(String s) {
        return convString(s, false, true).toString();
    }
}
