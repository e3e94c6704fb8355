// Stand-in for the data grid's geolocation client: the transport record of one IP address's
// location.
package com.dralelor.dg.geolocation.protocol;

import com.dralelor.core.transport.annotations.Record;

/**
 * The location of an IP address.
 */
@Record
public interface GeolocationTO
{
    String getCity();

    GeolocationTO setCity(String city);

    String getCountryCode();

    GeolocationTO setCountryCode(String countryCode);

    String getRegionCode();

    GeolocationTO setRegionCode(String regionCode);

    String getPostalCode();

    GeolocationTO setPostalCode(String postalCode);

    Double getLatitude();

    GeolocationTO setLatitude(Double latitude);

    Double getLongitude();

    GeolocationTO setLongitude(Double longitude);
}
