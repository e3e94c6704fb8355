/*
 * Wraps an optional remote geolocation lookup stub and converts the transfer objects it returns
 * into GeoLocation values. An instance from dummyService has no stub and always returns null. An
 * instance built with a stub queries it only while the tracking property is enabled.
 */
package com.dralelor.beehive.core.internal.geolocation;

import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.dg.geolocation.protocol.GeolocationService;
import com.dralelor.dg.geolocation.protocol.GeolocationTO;
import com.google.api.client.repackaged.com.google.common.base.Preconditions;

/**
 * Looks up the geolocation of IP addresses through the wrapped lookup service
 * while geolocation tracking is enabled.
 */
public class GeoLocationService
{
    
    /**
     * Tracking is on unless this property holds something other than "true", compared without
     * regard to case. An unset property counts as enabled.
     */
    private static final String PROPERTY_NAME = "dralelor.geolocation.tracking.enabled";
    private static final String DEFAULT_ENABLED = "true";
    
    private GeolocationService lookupService;
    
    protected GeoLocationService()
    {
        //hide me
    }
    
    /**
     * A null stub is rejected with NullPointerException by checkNotNull.
     */
    protected GeoLocationService(GeolocationService lookupService)
    {
        this.lookupService = Preconditions.checkNotNull(lookupService);
    }
    
    
    public static GeoLocationService dummyService()
    {
        return new GeoLocationService();
    }
    
    public GeoLocation getGeoLocationForIP(String ipAddress)
    {
        // The tracking property is read again on every call, not cached in the instance.
        if (lookupService != null && isTrackingEnabled())
        {
            GeolocationTO to = lookupService.getGeoLocationForIP(ipAddress);
            // A null transfer object from the stub is passed through as null.
            if (to == null)
            {
                return (null);
            }
            return(new GeoLocation(to));
        }
        
        return (null);
    }
    
    public static boolean isTrackingEnabled()
    {
        ServerEnvironment env = ServerEnvironment.getInstance();
        String trackGeoLocation = env.getProperty(PROPERTY_NAME, DEFAULT_ENABLED);
        return("true".equalsIgnoreCase(trackGeoLocation));
    }

}
