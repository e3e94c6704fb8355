/*
 * Creates GeoLocationPO instances. The full create makes a persistent object for the given UUID
 * key through the persistence manager, sets domain id, country, postal code and both coordinates,
 * then calls postCreate. The shorter overload generates a new UUID and uses the domain's UUID as
 * the domain id.
 */
package com.dralelor.beehive.core.internal.geolocation;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

public class GeoLocationPOFactory extends PersistentObjectPOFactory<GeoLocationPO> {

	public GeoLocationPO create(String UUID, String domainID, String countryCode, String postalCode, double latitude, double longitude) {
		PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
		GeoLocationPO instance = (GeoLocationPO) getEngine().getPersistenceManager().createObject(key, getClassDescription());

		GeoLocationPO.domainID.set(instance, domainID);
		GeoLocationPO.countryCode.set(instance, countryCode);
		GeoLocationPO.postalCode.set(instance, postalCode);
		GeoLocationPO.latitude.set(instance, latitude);
		GeoLocationPO.longitude.set(instance, longitude);

		// postCreate runs only after all attributes, including the required ones, have been set.
		instance.postCreate();
		return (instance);
	}

	public GeoLocationPO create(Domain domain, String countryCode, String postalCode, double latitude, double longitude) {
		return (create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), countryCode, postalCode, latitude, longitude));
	}

}
