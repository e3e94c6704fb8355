/*
 * Manages stored postal-code geolocations per organization domain. It creates, removes and queries
 * GeoLocationPO records through their factory, lists country codes with a direct SQL query, and
 * serves latitude/longitude pairs from an in-memory cache. The cache is keyed by domain id plus
 * country code, and each entry is a size-bounded map from postal code to coordinates that also
 * remembers misses. The constructor registers the instance on a named event channel.
 * sendDataUpdateEvent distributes an event on that channel, and handleEvent clears the whole cache
 * when an event arrives there.
 */
package com.dralelor.beehive.core.internal.geolocation;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.event.EventHandler;
import com.dralelor.beehive.core.capi.event.EventMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.capi.store.GeoLocationMgr;
import com.dralelor.beehive.core.internal.event.EventMgrImpl;
import com.dralelor.component.organization.capi.Organization;
import com.dralelor.core.util.LRUHashMap;
import com.dralelor.kernel.util.Tuple;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeoLocationMgrImpl extends ManagerImpl implements GeoLocationMgr, EventHandler {

	public static final String GEOLOCATION_DB_CHANNEL = "geolocationDatabaseChannel";

	private static GeoLocationMgrImpl singleton;

	/**
	 * This is a runtime cache to cache the geolocation data.
	 */
	private final Map<String, Map<String, Tuple<Double, Double>>> coordinatesCache = Collections
			.synchronizedMap(new HashMap<String, Map<String, Tuple<Double, Double>>>());

	/**
	 * Creates the single instance on the first call, and that first call also registers it for
	 * cache-flush events through the constructor.
	 */
	public static GeoLocationMgr getInstance() throws SystemException {
		if (singleton == null) {
			singleton = new GeoLocationMgrImpl();
		}
		return (singleton);
	}

	private GeoLocationMgrImpl() {
		EventMgrImpl.getInstance().registerEventHandler(this, GEOLOCATION_DB_CHANNEL);
	}

	/**
	 * New records take the organization's domain and start at latitude and longitude 0.
	 */
	@Override
	public GeoLocationPO createGeolocation(Organization org, String countryCode, String zipCode) {
		return (getLocationFactory().create(org.getDomain(), countryCode, zipCode, 0, 0));
	}

	/**
	 * Throws RemoveException for null. The extensible attributes are removed before the object
	 * itself.
	 */
	@Override
	public void remove(GeoLocationPO location) {
		if (location == null)
			throw new RemoveException("Object cannot be null.");

		location.removeAllAttributes();
		location.remove();
	}

	/**
	 * Returns null without querying if any argument is null. Otherwise it fetches the single
	 * record matching domain id, country code and postal code.
	 */
	@Override
	public GeoLocationPO getGeolocation(Organization org, String countryCode, String zipCode) {
		if (org == null || countryCode == null || zipCode == null)
			return (null);

		return (getLocationFactory().getObjectBySecondaryKey("DOMAINID=? AND COUNTRYCODE=? AND POSTALCODE=?",
				new String[] { org.getDomainID(), countryCode, zipCode }));
	}

	/**
	 * Returns null for any null argument. The first lookup for a domain/country pair creates that
	 * pair's zip map, capped at 5000 entries by LRUHashMap. Hits and misses are both stored, so
	 * containsKey, not a null check, decides whether the database is consulted. A zip with no
	 * record maps to null, and later calls return null without a query.
	 */
	@Override
	public Tuple<Double, Double> getCoordinates(Organization org, String countryCode, String zipCode) {
		if (org == null || countryCode == null || zipCode == null)
			return (null);

		// For example, domain id D1 with country DE gives the key "D1_DE".
		String key = org.getDomainID() + "_" + countryCode;
		Map<String, Tuple<Double, Double>> allZips = coordinatesCache.get(key);
		if (allZips == null) {
			allZips = Collections.synchronizedMap(new LRUHashMap<String, Tuple<Double, Double>>(5000));
			coordinatesCache.put(key, allZips);
		}

		if (allZips.containsKey((zipCode))) {
			return (allZips.get(zipCode));
		}

		GeoLocationPO loc = getGeolocation(org, countryCode, zipCode);

		if (loc == null) {
			allZips.put(zipCode, null);
			return (null);
		} else {
			// The record's primitive latitude and longitude are boxed into the tuple that is both
			// cached and returned.
			Tuple<Double, Double> coordinate = new Tuple<Double, Double>(new Double(loc.getLatitude()),
					new Double(loc.getLongitude()));
			allZips.put(zipCode, coordinate);
			return (coordinate);
		}
	}

	/**
	 * Drops every domain/country entry at once, including remembered misses.
	 */
	private void flushCoordinatesCache() {
		coordinatesCache.clear();
	}

	/**
	 * Returns every stored location of the domain for one country code, filtering by the domain's
	 * UUID.
	 */
	@Override
	public Collection<GeoLocationPO> getGeolocations(Organization org, String countryCode) {
		return (getLocationFactory().getObjectsBySQLWhere("domainid=? and countryCode=?",
				new String[] { org.getDomain().getUUID(), countryCode }));
	}

	/**
	 * Returns the distinct country codes stored for the domain. On a QueryException it logs the
	 * error and returns the empty list.
	 */
	@Override
	public Collection<String> getAvailableCountryCodes(Organization org) {
		List<String> result = new ArrayList<String>();
		JDBCQueryMgr jdbc = (JDBCQueryMgr) NamingMgr.getInstance().lookupManager("JDBCQueryMgr");
		Collection<JDBCRow> rows;
		try {
			rows = jdbc.executePrefetchedQuery("SELECT DISTINCT countrycode FROM geolocation WHERE domainid=?",
					new String[] { org.getDomain().getUUID() });
		} catch (QueryException e) {
			Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "GeolocationMgr: Could not retrieve AvailableCountryCodes:" + e);
			return (result);
		}

		for (JDBCRow row : rows) {
			String countrycode = (String) row.getObject("countrycode");
			result.add(countrycode);
		}

		return (result);
	}

	/**
	 * Events on other channels are ignored, and the event payload is never examined.
	 */
	@Override
	public void handleEvent(Serializable event, String channel) throws IOException {
		if (channel != null && GEOLOCATION_DB_CHANNEL.equals(channel))
			flushCoordinatesCache();
	}

	/**
	 * Distributes a null event on the channel this manager is registered for. If that throws
	 * IOException, the error is logged and the local cache is flushed directly.
	 */
	@Override
	public void sendDataUpdateEvent() {
		try {
			getEventMgr().distributeEvent(null, GeoLocationMgrImpl.GEOLOCATION_DB_CHANNEL);
		} catch (IOException ex) {
			Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
			flushCoordinatesCache();
		}
	}

	/**
	 * The factory, and the EventMgr below, are looked up through NamingMgr on each call instead of
	 * being held in fields.
	 */
	private GeoLocationPOFactory getLocationFactory() {
		return ((GeoLocationPOFactory) NamingMgr.getInstance().lookupFactory(GeoLocationPO.class));
	}

	private EventMgr getEventMgr() {
		return ((EventMgr) NamingMgr.getInstance().lookupManager("EventMgr"));
	}

}
