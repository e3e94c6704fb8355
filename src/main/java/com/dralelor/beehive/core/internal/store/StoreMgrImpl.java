package com.dralelor.beehive.core.internal.store;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.store.GeoLocationMgr;
import com.dralelor.beehive.core.capi.store.Store;
import com.dralelor.beehive.core.capi.store.StoreCreateException;
import com.dralelor.beehive.core.capi.store.StoreMgr;
import com.dralelor.kernel.util.Tuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class StoreMgrImpl extends ManagerImpl implements StoreMgr
{
    public final static int ST_CREATE = 0;

    public final static String STORE_MGR = "StoreMgr";
    public final static String STORE = "Store";

    private static final double earthRadius = 6371;
    private static final double hpi = 180 / Math.PI;

    private static GeoLocationMgr geoLocationMgr;

    /**
     * Half the circumference of a sphere of radius 6371 km (π × 6371 ≈ 20015.09). No great-circle
     * distance can be longer, so a null maxDistance admits every store that has a location.
     */
    private static final double defaultDistance = 20015.086796020572; //half the earth circumference; values in kilometers

    /**
     * Kilometers per mile.
     */
    private static final double km2mi = 1.609344;

    private static StoreMgrImpl singleton;

    /**
     * This method gets the singleton instance..
     */
    public static StoreMgr getInstance() throws SystemException
    {
        // The instance is created on the first call and the same instance is returned after that.
        if( singleton == null )
        {
            singleton = new StoreMgrImpl();
        }
        return singleton;
    }

    private StoreMgrImpl()
    { /* empty constructor */ }

    /**
     * Creates a new store
     * 
     * @param storeId unique id of store to finally create
     * @param domain domain of the store
     * @throws StoreCreateException thrown if the store id is not unique within the domain
     * 
     */
    @Override
    public Store createStore(String storeId, Domain domain) throws StoreCreateException
    {
        // First check if the store id is unique
        if( ! storeIDUnique(storeId, domain) )
        {
            // Uniqueness is checked by looking up the id in the domain before the factory creates
            // the object.
            throw new StoreCreateException("The store id '" + storeId + "' is not unique.");
        }

        // Create store
        return getStoreFactory().create(domain, storeId);
    }

    /**
     * Removes a store.
     * 
     * @param storeId unique id of store
     * @param domain domain of the store
     * 
     * @exception RemoveException occurs if the store id is null.
     */
    @Override
    public void removeStoreByID(String storeId, Domain domain)
    {
        if( storeId == null )
            throw new RemoveException("Store cannot be null.");

        // A store id that is not found in the domain is ignored, so no exception is thrown.
        Store store = getStoreByID(storeId, domain);
        if( null != store )
            ((StorePO)store).remove();
    }

    /**
     * Removes a store.
     * 
     * @param uuid the UUID of the store object
     * @exception RemoveException occurs if the uuid is null.
     */
    @Override
    public void removeStoreByUUID(String uuid)
    {
        if( uuid == null )
            throw new RemoveException("Store uuid cannot be null.");

        getStoreFactory().remove(uuid);
    }

    /**
     * Removes a store.
     * 
     * @param store The store object
     */
    @Override
    public void removeStore(Store store)
    {
        ((StorePO)store).remove();
    }

    /**
     * get a store object by id
     */
    @Override
    public Store getStoreByID(String storeId, Domain domain)
    {
        String query = "domainid=? and id=?";
        // The parameter order must match the placeholders: the domain UUID first, then the store
        // id.
        String[] params = { domain.getUUID(), storeId};

        return (Store)getStoreFactory().getObjectBySecondaryKey(query, params);
    }

    /**
     * get a store object by uuid
     */
    @Override
    public Store getStoreByUUID(String uuid)
    {
        // A null uuid returns null without querying the factory.
        return uuid == null ? null : (StorePO)getStoreFactory().getObjectByPrimaryKey(uuid);
    }
    /**
     * get all store objects by its domain
     */
    @Override
    public Collection<StorePO> getAllStores(Domain domain)
    {
        return getStoreFactory().getObjectsBySQLWhere("domainid=?", new String[]{domain.getUUID()});
    }

    /**
     * Returns the stores of the site data domain within the given maximum distance of the
     * given coordinates, ordered by distance. Each store is mapped to its distance in the
     * given unit ("mi" for miles, kilometers otherwise).
     */
    @Override
    public LinkedHashMap<Store,Double> getNearestStores(Double latitude,
                                                       Double longitude, 
                                                       String distanceUnit,
                                                       Double maxDistance)
    {
        // Assign the defaultDistance to the distance so we always have a value for distance,
        // in case the distance is blank -- in which case we use defaultDistance
        maxDistance = (maxDistance == null) ? new Double(defaultDistance) : maxDistance;
        // Distances are computed in kilometers and divided by this factor. With "mi", 16.09344 km
        // becomes 10 miles. Any other unit, or null, leaves kilometers. maxDistance is compared
        // after conversion, so it must be given in the same unit.
        double unitFactor = (distanceUnit != null && distanceUnit.equalsIgnoreCase("mi")) ? 1.609344 : 1.0;

        // we always use the site data domain when looking up the nearest store
        // because the store objects are on the site data domain
        Domain siteDataDomain = DomainProvider.getInstance().getSiteDataDomain();

        // Stores are always read from the site data domain, whatever domain the caller is in.
        Collection<? extends Store> allStores = getAllStores(siteDataDomain);
        if (null == allStores || allStores.isEmpty())
            return new LinkedHashMap<Store,Double>();

        // The TreeMap keeps distances in ascending order. Stores at exactly the same distance
        // share one list, so none of them is lost.
        Map <Double, List<Store>> foundStores = new TreeMap<Double, List<Store>>(); // store the stores together with their distance from the user's address, so we can sort by distance

        for (Store st : allStores)
        {
            // first try: check if the current store has coordinates set and retrieve them directly from the store
            Double storeLatitude = null;
            Double storeLongitude = null;
            // Stored coordinates are used only when both latitude and longitude are set. Otherwise
            // the store is located through its postal code and country code.
            if (null != st.getLatitudeObj() && null != st.getLongitudeObj())
            {
                storeLatitude = st.getLatitude();
                storeLongitude = st.getLongitude();
            }
            // second try
            else
            {
                String storeZip = st.getPostalCode();
                // the country code is an indicator that there is an address set in the store object
                String storeCountry = st.getCountryCode();
                
                // if Zip or Country Code is not set on a store object we skip that store
                if (StringUtils.isBlank(storeZip) || StringUtils.isBlank(storeCountry))
                    continue;

                // get the latitude/longitude for that zip code
                // watch out here that we pass the organization of the site data domain to the geolocation manager
                Tuple<Double, Double> coordinate = getGeoLocationMgr().getCoordinates(siteDataDomain.getOrganization(), storeCountry, storeZip);
                // A store whose postal code has no known coordinates is skipped, not reported.
                if (null == coordinate)
                    continue;
                storeLatitude = coordinate.a;
                storeLongitude = coordinate.b;
            }

            // We have found store locations for which we need to calculate the distance
            if (null == storeLatitude || null == storeLongitude)
                continue;

            // The latitude and longitude parameters are unboxed here, so passing null for either
            // throws a NullPointerException.
            double distance = getDistance(storeLatitude, storeLongitude, latitude, longitude);
            
                distance = distance/unitFactor;

            // The bound is inclusive. A store exactly at maxDistance is returned.
            if (distance <= maxDistance)
            {
                List<Store> stores = foundStores.get(distance);
                if( stores == null )
                    stores = new ArrayList<Store>();
                stores.add(st);
                // Putting the list back is a no-op for an existing list, and it registers a new
                // list the first time.
                foundStores.put(distance, stores);
            }
        }
        // foundStores is sorted by distance, so the result is ordered by distance
        return swapMap(foundStores);
    }

    private GeoLocationMgr getGeoLocationMgr()
    {
        // The manager is looked up once and then cached in a static field for every later call.
        if( geoLocationMgr == null )
            geoLocationMgr = (GeoLocationMgr)NamingMgr.getInstance().lookupManager("GeoLocationMgr");
        return(geoLocationMgr);
    }

    /**
     * Return the shortest distance in Kilometers for an arc between two geolocation coordinates.
     * Note: rounding errors may occur if the points are antipodal
     * 
     * @param lat1 latitude of location A
     * @param lng1 longitude of location A
     * @param lat2 latitude of location B
     * @param lng2 longitude of location B
     * @return distance in kilometers if units are in degrees
     */
    private double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double dlon = lng2/hpi - lng1/hpi;
        double dlat = lat2/hpi - lat1/hpi;
        // Haversine formula, with degrees converted to radians through hpi. Example: two points on
        // the equator 1° of longitude apart give hav = sin²(0.5°), so the angle is 0.017453 rad,
        // which times 6371 is about 111.19 km.
        double hav = Math.pow(Math.sin(dlat/2),2)
                   + Math.cos(lat1/hpi)
                   * Math.cos(lat2/hpi)
                   * Math.pow(Math.sin(dlon/2),2);
        // we need the min here because of rounding errors
        double angle = 2 * Math.asin( Math.min(1,Math.sqrt(hav)) );
        // to get the distance use km
        double distance = angle * earthRadius;
        return(distance);
    }
   
    // this method swaps a given Map of Key Set <Double, List<Store>> to LinkedHashMap <Store, Double>
    private LinkedHashMap<Store,Double> swapMap(Map<Double,List<Store>> passedMap){
        // The capacity is the number of distinct distances. This can be smaller than the number of
        // stores, so the map may grow.
        LinkedHashMap<Store,Double> result = new LinkedHashMap<Store,Double>(passedMap.size());
        for( Map.Entry<Double,List<Store>> entry : passedMap.entrySet() )
        {
            for( Store store : entry.getValue() )
            {
               // Entries are inserted in ascending distance order. LinkedHashMap keeps that
               // insertion order for the caller.
               result.put(store, entry.getKey());
            }
        }
        return(result);
    }
    
    /**
     * Checks for the given id and domain, if the produced store is unique
     *
     * @param id the id to check for
     * @param domain the domain to check for
     * @return true, if the given id is unique within the domain, false otherwise
     */
    private boolean storeIDUnique(String id, Domain domain)
    {
        // A store id counts as unique only within the given domain. The same id may exist in
        // another domain.
        Store st = getStoreByID(id, domain);

        if( st != null )
            return false;

        return true;
    }

    private StorePOFactory getStoreFactory()
    {
        // The factory is looked up again on every call; it is not cached.
        return ((StorePOFactory)NamingMgr.getInstance().lookupFactory(StorePO.class));
    }
    
}
