package com.dralelor.core.metric;

import com.codahale.metrics.MetricRegistry;

/**
 * Holds the one metric registry of the server; all metrics of the process are registered there.
 */
public final class MetricRegistryHolder
{
    /**
     * Created once when the class is initialized, and shared by every caller in this class loader.
     */
    private static final MetricRegistry REGISTRY = new MetricRegistry();

    private MetricRegistryHolder()
    {
    }

    /**
     * @return the metric registry of the server
     */
    public static MetricRegistry getRegistry()
    {
        return REGISTRY;
    }
}
