package com.dralelor.beehive.orm.internal.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe map of counts by name; a missing name counts 0.
 */
public class CountMap
{
    private final Map<String, Integer> counts = new ConcurrentHashMap<String, Integer>();

    /**
     * Returns a count.
     *
     * @param name the name
     * @return the count, 0 when none was set
     */
    public int get(String name)
    {
        // ConcurrentHashMap holds no null values, so null here only means the name was never set.
        Integer c = counts.get(name);
        return c == null ? 0 : c.intValue();
    }

    /**
     * Sets a count.
     *
     * @param name the name
     * @param count the count
     */
    public void set(String name, int count)
    {
        // The name must not be null; ConcurrentHashMap rejects null keys with
        // NullPointerException.
        counts.put(name, Integer.valueOf(count));
    }
}
