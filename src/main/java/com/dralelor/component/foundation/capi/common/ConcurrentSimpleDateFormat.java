/*
 * Adapts DateFormat so one instance can be shared across threads: formatting goes to a
 * FastDateFormat, which is thread-safe, while parsing and mutable settings go to a
 * SimpleDateFormat guarded by this object's monitor. Both delegates are built from the same
 * pattern, and the setters that change the time zone or calendar replace the FastDateFormat, since
 * it cannot be altered, so the two stay aligned.
 */
package com.dralelor.component.foundation.capi.common;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * ConcurrentSimpleDateformat uses {@link org.apache.commons.lang3.time.FastDateFormat} for formating dates, and {@link java.text.SimpleDateFormat} for parsing. Since FastDateFormat is thread-safe
 * and performs much faster than SimpleDateFormat, but doesn't implement parsing methods, ConcurrentSimpleDateFormat employs synchronization rules at method level to ensure thread-safety and
 * maximize performance.
 */
public class ConcurrentSimpleDateFormat extends DateFormat {

    private static final long serialVersionUID = 706428190249860524L;

    /**
     * SimpleDateFormat is not thread-safe, so the parse methods, setters and most getters that
     * reach it are synchronized.
     */
    private SimpleDateFormat simple;

    private FastDateFormat fast;



    public ConcurrentSimpleDateFormat() {
        simple = new SimpleDateFormat();
        fast = FastDateFormat.getInstance();
    }



    public ConcurrentSimpleDateFormat(String pattern) {
        // A null locale makes FastDateFormat use the default locale; SimpleDateFormat then takes
        // fast's resolved locale so formatting and parsing use the same symbols.
        fast = FastDateFormat.getInstance(pattern, (Locale)null);
        simple = new SimpleDateFormat(pattern, fast.getLocale());
    }



    public ConcurrentSimpleDateFormat(String pattern, TimeZone timeZone) {
        fast = FastDateFormat.getInstance(pattern, timeZone);
        // Here simple is built from the pattern alone, so it uses the default locale, and only a
        // non-null time zone is copied onto it.
        simple = new SimpleDateFormat(pattern);
        if (timeZone != null) {
            simple.setTimeZone(timeZone);
        }
    }



    public ConcurrentSimpleDateFormat(String pattern, Locale locale) {
        fast = FastDateFormat.getInstance(pattern, (TimeZone)null, locale);
        simple = new SimpleDateFormat(pattern, fast.getLocale());
    }



    public ConcurrentSimpleDateFormat(String pattern, TimeZone timeZone, Locale locale) {
        fast = FastDateFormat.getInstance(pattern, timeZone, locale);
        simple = new SimpleDateFormat(pattern, fast.getLocale());
        if (timeZone != null) {
            simple.setTimeZone(timeZone);
        }
    }



    /**
     * Creates an instance with no delegates; used only by clone, which fills both fields itself.
     */
    private ConcurrentSimpleDateFormat(boolean dummy) {
    }



    public ConcurrentSimpleDateFormat clone() {
        ConcurrentSimpleDateFormat f = new ConcurrentSimpleDateFormat(false);

        // Each delegate is cloned so the copy does not share the mutable SimpleDateFormat with
        // this instance.
        f.fast = (FastDateFormat)fast.clone();
        f.simple = (SimpleDateFormat)simple.clone();

        return f;
    }



    /**
     * Left unsynchronized because it only reads the thread-safe FastDateFormat.
     */
    public StringBuffer format(Date date, StringBuffer stringBuffer, FieldPosition fieldPosition) {
        return fast.format(date, stringBuffer, fieldPosition);
    }



    public synchronized Object parseObject(String text) throws ParseException {
        return simple.parseObject(text);
    }



    public synchronized Object parseObject(String text, ParsePosition pos) {
        return simple.parseObject(text, pos);
    }



    public boolean equals(Object o) {
        if (!(o instanceof ConcurrentSimpleDateFormat)) {
            return false;
        }

        ConcurrentSimpleDateFormat f = (ConcurrentSimpleDateFormat)o;

        // Only this instance's lock is held, so the other format's fields are read without its
        // lock.
        synchronized (this) {
            return simple.equals(f.simple) && fast.equals(f.fast);
        }
    }



    public synchronized int hashCode() {
        return simple.hashCode() + fast.hashCode();
    }



    public StringBuffer format(Date date, StringBuffer buf) {
        return fast.format(date, buf);
    }



    public String format(long millis) {
        return fast.format(millis);
    }



    public StringBuffer format(long millis, StringBuffer buf) {
        return fast.format(millis, buf);
    }



    public synchronized Date parse(String source) throws ParseException {
        return simple.parse(source);
    }



    public synchronized Date parse(String text, ParsePosition pos) {
        return simple.parse(text, pos);
    }



    public String toPattern() {
        return simple.toPattern();
    }



    public TimeZone getTimeZone() {
        return fast.getTimeZone();
    }



    public Locale getLocale() {
        return fast.getLocale();
    }



    public int getMaxLengthEstimate() {
        return fast.getMaxLengthEstimate();
    }



    public synchronized void setTimeZone(TimeZone zone) {
        // Pattern and locale are read before fast is replaced, because getLocale reads fast; the
        // new FastDateFormat keeps both and changes only the zone.
        String pattern = toPattern();
        Locale locale = getLocale();
        fast = FastDateFormat.getInstance(pattern, zone, locale);
        simple.setTimeZone(zone);
    }



    public synchronized boolean isLenient() {
        return simple.isLenient();
    }



    public synchronized void setLenient(boolean lenient) {
        simple.setLenient(lenient);
    }



    public synchronized Calendar getCalendar() {
        return simple.getCalendar();
    }



    public synchronized void setCalendar(Calendar calendar) {
        String pattern = toPattern();
        Locale locale = getLocale();
        // The new FastDateFormat takes the calendar's time zone so formatting matches the zone
        // simple parses with; a null calendar throws here before simple is changed.
        fast = FastDateFormat.getInstance(pattern, calendar.getTimeZone(), locale);
        simple.setCalendar(calendar);
    }



    @Deprecated
    public synchronized NumberFormat getNumberFormat() {
        return simple.getNumberFormat();
    }



    @Deprecated
    public synchronized void setNumberFormat(NumberFormat newNumberFormat) {
        simple.setNumberFormat(newNumberFormat);
    }



    public synchronized String toString() {
        return ConcurrentSimpleDateFormat.class.getName() + "[fast=" + fast.toString() + ",simple=" + simple.toString() + "]";
    }
}
