package com.dralelor.beehive.core.capi.store;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.Domain;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Store manager interface.
 * 
 */
public interface StoreMgr extends Manager
{
	/** the registry name of the implementation */
	String REGISTRY_NAME = "StoreMgr";
	
	/**
	 * Creates a new store for a domain.
	 * @param id	the id of the store
	 * @param domain the domain of this store  
	 */
	Store createStore(String id, Domain domain) throws StoreCreateException;
	
	/**
	 * Retrieves a store of a domain.
	 * @param id		the id of the store
	 * @param domain	the domain that the store belongs to
	 */
	Store getStoreByID(String id, Domain domain);
	
	/**
	 * Delete a store.
	 * @param id the store id
	 * @param domain the domain 
	 */
	void removeStoreByID(String id, Domain domain);
	
	/**
	 * Delete a store.
	 */
	void removeStore(Store store);
	
	/**
	 * Delete a store by handle
	 * 
	 * @param handle the store handle
	 */
	void removeStoreByUUID(String handle);

	/**
	 * Retrieves a store by handle.
	 * @param handle the store handle
	 */
	Store getStoreByUUID(String handle);
	
	/** 
	 * Retrieves all stores from the DB of the specified domain.
	 * @param domain the domain of which the stores are requested. If domain is null, all stores will be returned for all known domains.
	 */
	Collection<? extends Store> getAllStores(Domain domain);

	/**
	 * Finds all nearest stores within a specific range.
	 * 
	 * @param latitude  the latitude values
	 * @param longitude the longitude values
	 * @param uom       the unit of measure
	 * @param range     the search range
	 * @return a map with the stores (ordered by distance ascending) and their distance
	 */
	LinkedHashMap<Store, Double> getNearestStores(Double latitude, Double longitude, String uom, Double range);
}
