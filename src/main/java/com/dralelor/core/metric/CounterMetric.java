package com.dralelor.core.metric;

import com.codahale.metrics.Counter;

/**
 * A named counter of the server's metric registry.
 */
public class CounterMetric
{
    private final Counter counter;

    CounterMetric(Counter counter)
    {
        // Package-private constructor: counters are made within this package, for example by
        // Metrics.
        this.counter = counter;
    }

    /**
     * Adds one.
     */
    public void inc()
    {
        this.counter.inc();
    }

    /**
     * @return the current count
     */
    public long getCount()
    {
        return this.counter.getCount();
    }
}
