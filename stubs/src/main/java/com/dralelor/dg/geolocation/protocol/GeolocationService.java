// Stand-in for the data grid's geolocation client: the protocol, and (nested) an in-process
// service that answers from the geolocation database file activated for the sites (a MaxMind
// file, read with the MaxMind GeoIP library).
package com.dralelor.dg.geolocation.protocol;

import com.dralelor.beehive.core.capi.file.GeoFileUtils;
import com.dralelor.core.transport.data.Records;
import com.maxmind.geoip.Location;
import com.maxmind.geoip.LookupService;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Looks up the location of IP addresses.
 */
public interface GeolocationService
{
    /**
     * Returns the location of the IP address, or null when it is unknown.
     */
    GeolocationTO getGeoLocationForIP(String ipAddress);

    /**
     * Answers from the active geolocation file (GeoFileUtils.getActiveFile()); without an active
     * file every location is unknown. The file is opened again when it changes.
     */
    class InProcess implements GeolocationService
    {
        private static final Logger log = Logger.getLogger(GeolocationService.class);

        private File openFile;
        private long openModified;
        private LookupService lookup;

        @Override
        public GeolocationTO getGeoLocationForIP(String ipAddress)
        {
            if (ipAddress == null)
            {
                return null;
            }
            Location location;
            synchronized (this)
            {
                LookupService service = lookupService(GeoFileUtils.getActiveFile());
                if (service == null)
                {
                    return null;
                }
                location = service.getLocation(ipAddress);
            }
            if (location == null)
            {
                return null;
            }
            return Records.newRecord(GeolocationTO.class).setCity(location.city).setCountryCode(location.countryCode)
                            .setRegionCode(location.region).setPostalCode(location.postalCode)
                            .setLatitude(Double.valueOf(location.latitude)).setLongitude(Double.valueOf(location.longitude));
        }

        /**
         * Returns the lookup service of the given file, opening it when it is new or changed.
         */
        LookupService lookupService(File file)
        {
            if (file == null || !file.isFile())
            {
                close();
                return null;
            }
            if (lookup != null && file.equals(openFile) && file.lastModified() == openModified)
            {
                return lookup;
            }
            close();
            try
            {
                lookup = new LookupService(file, LookupService.GEOIP_MEMORY_CACHE);
                openFile = file;
                openModified = file.lastModified();
            }
            catch (IOException e)
            {
                log.warn("Geolocation file " + file + " cannot be read", e);
            }
            return lookup;
        }

        private void close()
        {
            if (lookup != null)
            {
                lookup.close();
            }
            lookup = null;
            openFile = null;
        }
    }
}
