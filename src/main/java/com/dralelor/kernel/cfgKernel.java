package com.dralelor.kernel;

import com.codahale.metrics.MetricRegistry;
import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.core.metric.MetricRegistryHolder;
import com.dralelor.kernel.quota.ObjectQuotaController;
import com.dralelor.kernel.quota.QuotaReportAggregator;
import com.dralelor.kernel.version.Version;
import com.dralelor.kernel.version.VersionSelectionMgr;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Bean;

/**
 * Spring configuration of the kernel's own beans, the first of the "server" app: the server
 * settings, the metric registry, the API version manager and the quota beans.
 */
@org.springframework.context.annotation.Configuration
public class cfgKernel
{
    /** Property with the API versions the server offers, comma separated. */
    public static final String API_VERSIONS_PROPERTY = "dralelor.api.versions";

    /** API versions the server offers when the property is not set. */
    public static final String DEFAULT_API_VERSIONS = "1.0";

    /** Property with the seconds between two quota reports of an instance. */
    public static final String QUOTA_REPORT_PERIOD_PROPERTY = "dralelor.quota.report.period";

    /**
     * @return the server settings: system properties over the properties of the property manager
     */
    @Bean
    public Configuration configuration()
    {
        // The property manager is fetched once. Configuration reads through its getProperty
        // method.
        final PropertyMgr properties = PropertyMgr.getInstance();
        return new Configuration(properties::getProperty);
    }

    /**
     * @return the metric registry of the server
     */
    @Bean
    public MetricRegistry metricRegistry()
    {
        return MetricRegistryHolder.getRegistry();
    }

    /**
     * @param configuration the server settings
     * @return the API version manager, with the versions of {@value #API_VERSIONS_PROPERTY}
     */
    @Bean
    public VersionSelectionMgr versionSelectionMgr(Configuration configuration)
    {
        List<Version> versions = new ArrayList<Version>();
        // Blank items are skipped. For example "1.0, ,2.0" gives 1.0 and 2.0, and a value of only
        // commas gives an empty list.
        for (String version : configuration.getProperty(API_VERSIONS_PROPERTY, DEFAULT_API_VERSIONS).split(","))
        {
            if (!version.trim().isEmpty())
            {
                versions.add(new Version(version.trim()));
            }
        }
        return new VersionSelectionMgr(versions);
    }

    /**
     * @return the limits of the object counts, from the server properties
     */
    @Bean(name = "kernel.objectQuotaController")
    public ObjectQuotaController objectQuotaController()
    {
        // Built on the property manager's properties, not on the Configuration bean.
        return new ObjectQuotaController(PropertyMgr.getInstance().getProperties());
    }

    /**
     * @param configuration the server settings
     * @return the aggregator of the cluster's quota reports; the server starts it
     */
    @Bean(destroyMethod = "stop")
    public QuotaReportAggregator quotaReportAggregator(Configuration configuration)
    {
        // Seconds, 300 if unset. Surrounding spaces are allowed. A value that is not a number
        // throws NumberFormatException, so the bean cannot be made. Spring calls stop when the
        // context closes.
        return new QuotaReportAggregator(Long.parseLong(configuration.getProperty(QUOTA_REPORT_PERIOD_PROPERTY, "300").trim()));
    }
}
