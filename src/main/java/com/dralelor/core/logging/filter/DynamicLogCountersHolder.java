package com.dralelor.core.logging.filter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the log message counters of the dynamic log settings: how many messages each counter
 * (for example a realm) may still log, as they were last read from the data grid.
 */
public final class DynamicLogCountersHolder
{
    /**
     * volatile so that every thread sees a replaced map. Readers always get either the whole old
     * map or the whole new one.
     */
    private static volatile Map<String, Integer> counters = Collections.emptyMap();

    private DynamicLogCountersHolder()
    {
    }

    /**
     * Replaces all counters.
     *
     * @param newCounters the counters by name; null or empty for none
     */
    public static void set(Map<String, Integer> newCounters)
    {
        // Copied before wrapping, so later changes to the caller's map do not show. Callers of get
        // cannot change the result.
        counters = newCounters == null || newCounters.isEmpty() ? Collections.<String, Integer>emptyMap()
                        : Collections.unmodifiableMap(new HashMap<String, Integer>(newCounters));
    }

    /**
     * @return the current counters by name (read only)
     */
    public static Map<String, Integer> get()
    {
        return counters;
    }
}
