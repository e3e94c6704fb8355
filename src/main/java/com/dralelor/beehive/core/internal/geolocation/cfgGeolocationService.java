/*
 * Spring configuration that builds the GeoLocationService bean from an optional HTTP RPC channel
 * qualified as "moceChannel".
 */
package com.dralelor.beehive.core.internal.geolocation;

import com.dralelor.core.rpc.http.HttpRpcClientChannel;
import com.dralelor.dg.geolocation.protocol.GeolocationService;
import com.dralelor.kernel.logging.KernelLogger;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class cfgGeolocationService
{
    
    private static final Logger log = KernelLogger.getSystemLogger(cfgGeolocationService.class);
    
    /**
     * required=false lets the context start without this channel, in which case the field stays
     * null.
     */
    @Autowired(required = false)
    @Qualifier("moceChannel")
    HttpRpcClientChannel moceChannel;
    
    @Bean
    public GeoLocationService geolocationService()
    {
        // Without the channel, a warning is logged and a dummy service is returned, whose lookups
        // always yield null.
        if (moceChannel == null)
        {
            log.warn("Moce channel not available.  Geolocation lookup will not work.");
            return(GeoLocationService.dummyService());
        }
        // The remote stub for the geolocation lookup protocol is created from the channel and
        // wrapped in the service.
        GeolocationService lookupService = moceChannel.createStub(GeolocationService.class);
        return(new GeoLocationService(lookupService));
    }

}
