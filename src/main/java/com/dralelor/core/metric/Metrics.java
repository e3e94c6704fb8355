package com.dralelor.core.metric;

/**
 * Access to the metrics of the server's metric registry ({@link MetricRegistryHolder}).
 */
public final class Metrics
{
    private Metrics()
    {
    }

    /**
     * @param name the name of the counter
     * @return the counter of that name in the registry, made if it does not exist yet
     */
    public static CounterMetric getCounterMetric(String name)
    {
        // The registry returns the existing counter for a known name, so wrappers with the same
        // name share one count. A name already registered as another metric kind throws
        // IllegalArgumentException.
        return new CounterMetric(MetricRegistryHolder.getRegistry().counter(name));
    }
}
