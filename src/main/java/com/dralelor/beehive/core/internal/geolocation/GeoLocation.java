package com.dralelor.beehive.core.internal.geolocation;

import com.dralelor.dg.geolocation.protocol.GeolocationTO;

import java.io.Serializable;

/**
 * The geolocation of a session's client, as looked up for its IP address. It is kept with the
 * session, so it copies the values of the lookup result.
 */
public class GeoLocation implements Serializable
{
    /**
     * Keep this value while the fields stay compatible, so that serialized sessions can still be
     * read.
     */
    private static final long serialVersionUID = 1L;

    private final String city;
    private final String countryCode;
    private final String regionCode;
    private final String postalCode;
    private final Double latitude;
    private final Double longitude;

    /**
     * @param to the lookup result
     */
    public GeoLocation(GeolocationTO to)
    {
        // The lookup result must not be null. Only its values are kept, not a reference to it.
        this.city = to.getCity();
        this.countryCode = to.getCountryCode();
        this.regionCode = to.getRegionCode();
        this.postalCode = to.getPostalCode();
        this.latitude = to.getLatitude();
        this.longitude = to.getLongitude();
    }

    /**
     * Returns an attribute by the name customer group rules use for it.
     *
     * @param attribute "city", "countryCode", "regionCode", "postalCode", "latitude" or "longitude"
     * @return the value, or null for an unknown attribute or a value the lookup did not find
     */
    public Object getValue(String attribute)
    {
        if (attribute == null)
        {
            return null;
        }
        // The names are matched case-sensitively, so "City" gives null.
        switch (attribute)
        {
            case "city":
                return city;
            case "countryCode":
                return countryCode;
            case "regionCode":
                return regionCode;
            case "postalCode":
                return postalCode;
            case "latitude":
                return latitude;
            case "longitude":
                return longitude;
            default:
                return null;
        }
    }

    @Override
    public String toString()
    {
        // Missing values print as "null".
        return "GeoLocation(" + countryCode + "/" + regionCode + "/" + postalCode + " " + city + " " + latitude + "," + longitude + ")";
    }
}
