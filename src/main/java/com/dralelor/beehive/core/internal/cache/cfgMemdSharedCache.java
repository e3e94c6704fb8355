/*
 * Builds the SharedCache bean from configuration, returning either no caching, a local Guava cache
 * or a MemdSharedCache that talks over moceChannel. Spring injects dwConfig and, when present,
 * moceChannel before sharedCache() is called. The checks run in a fixed order: the off switch,
 * then the local fallback, then the default.
 */
package com.dralelor.beehive.core.internal.cache;

import com.dralelor.cachesvc.api.MemdSharedCache;
import com.dralelor.core.cache.SharedCache;
import com.dralelor.core.cache.SharedCaches;
import com.dralelor.core.rpc.http.HttpRpcClientChannel;
import com.dralelor.kernel.Configuration;
import com.dralelor.kernel.logging.KernelLogger;
import com.google.common.cache.CacheBuilder;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;

public class cfgMemdSharedCache
{
    private static final Logger log = KernelLogger.getSystemLogger(cfgMemdSharedCache.class);

    @Autowired
    private Configuration dwConfig;

    /**
     * Optional when running locally, without Memd.
     */
    @Autowired(required = false)
    @Qualifier(value = "moceChannel")
    HttpRpcClientChannel moceChannel;

    @Bean
    public SharedCache sharedCache()
    {
        // Checked first, so setting the off flag disables caching whatever type is configured; it
        // defaults to false.
        boolean cacheOff = dwConfig.getBoolean("dralelor.sharedCache.off", false);
        if (cacheOff == true)
        {
            log.warn("Caching is disabled, because sharedCache.off == true. Performance may suffer");
            return SharedCaches.noCaching();
        }

        String cacheType = dwConfig.getProperty("dralelor.sharedCache.type", "memd");
        // A missing channel forces the local Guava cache even when the type is "memd", which is
        // the default type.
        if (null == moceChannel || "guava".equals(cacheType))
        {
            log.warn("Local shared cache is configured. Must be used for single instance development environment only!");
            return SharedCaches.usingGuava(CacheBuilder.from("maximumSize=10000,concurrencyLevel=16"));
        }

        // default implementation: "forwards" to cache-service
        MemdSharedCache sc = MemdSharedCache.create(moceChannel, "ecom");

        // An unreachable service is only logged; the MemdSharedCache is still returned as the
        // bean.
        if (!sc.isAvailable())
        {
            log.warn("Memd shared cache is not accessible via 'DataGrid' service. ");
        }
        return sc;
    }
}
