package com.dralelor.core.script.profiler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collects, while the engine profiles, the number of calls and the time spent per script function.
 */
public class ScriptProfilerController
{
    /**
     * Each value is {number of calls, total nanoseconds}. The array also serves as the lock for
     * its own two slots.
     */
    private final Map<String, long[]> entries = new ConcurrentHashMap<>();

    /**
     * Records one call of a function.
     *
     * @param function the function, as "source name#function name"
     * @param nanos the time the call took, in nanoseconds
     */
    public void record(String function, long nanos)
    {
        long[] entry = entries.computeIfAbsent(function, k -> new long[2]);
        // The lock keeps the count and the sum in step when threads record the same function at
        // once.
        synchronized (entry)
        {
            entry[0]++;
            entry[1] += nanos;
        }
    }

    /**
     * Drops all recorded calls.
     */
    public void resetProfiler()
    {
        entries.clear();
    }
}
