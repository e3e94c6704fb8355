package com.dralelor.beehive.core.capi.store;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.internal.geolocation.GeoLocationPO;
import com.dralelor.component.organization.capi.Organization;
import com.dralelor.kernel.util.Tuple;

import java.util.Collection;

/**
 * GeoLocation manager interface.
 * 
 */
public interface GeoLocationMgr extends Manager
{
	/** the registry name of the implementation */
	String REGISTRY_NAME = "GeoLocationMgr";
	
	/**
	 * Create a new geolocation.
	 * @param organization the organization
	 * @param countryCode the country code
	 * @param postalCode the postal code
	 */
	GeoLocationPO createGeolocation(Organization organization, String countryCode, String postalCode);
	
	/**
	 * Retrieves a geolocation.
	 * @param organization the organization
	 * @param countryCode the country code
	 * @param postalCode the postal code
	 * @return the matching geolocation PO object, otherwise null
	 */
	GeoLocationPO getGeolocation(Organization organization, String countryCode, String postalCode);

	/**
	 * Retrieves the coordinates (latitude, longitude) of a given postal code
	 * @param organization the organization
	 * @param countryCode the country code
	 * @param postalCode the postal code
	 * @return a tuple of latitude and longitude, otherwise null if the address cannot be found 
	 */
	Tuple<Double, Double> getCoordinates (Organization organization, String countryCode, String postalCode);

	/**
	 * Delete a geolocation.
	 * @param geolocation the PO object
	 */
	void remove(GeoLocationPO geolocation);

	/**
	 * Retrieves all geolocations of an organization when country code is not provided.
	 * @param organization the organization
	 * @param countryCode the country code (optional)
	 * @return collection of geolocation objects
	 */
	Collection<GeoLocationPO> getGeolocations(Organization organization, String countryCode);

	/**
	 * Retrieves a collection of codes for all countries for which geolocations are currently available for the organization
	 * @param organization the organization
	 * @return a collection of country codes for organization
	 */
	Collection<String> getAvailableCountryCodes(Organization organization);

	/**
	 * Sends a data update event for synchronization. 
	 */
	void sendDataUpdateEvent();
}
