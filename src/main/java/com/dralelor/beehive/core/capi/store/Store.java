package com.dralelor.beehive.core.capi.store;

import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.domain.MarkupText;
import com.dralelor.beehive.core.capi.domain.MediaFile;

/**
 * A store is the business interface for a store.
 * <p>
 * A store is bound to a domain and is unique for each domain.
 * 
 */
public interface Store extends ExtensibleObject
{
	/** 
	 * Returns the ID of this store.
	 * 
	 * @return the ID of the store
	 */
	String getID();

	/**
	 * Sets the ID of this store.
	 * 
	 * @param id the ID
	 */
	void setID(String id);

	/** 
	 * Returns the name of this store.
	 * 
	 * @return the name of this store
	 */
	String getName();

	/**
	 * Sets the name of this store.
	 * 
	 * @param name the name of the store
	 */
	void setName(String name);

	/** 
	 * Returns the street-address of this store.
	 * 
	 * @return the street-address1 of this store
	 */
	String getAddress1();

	/**
	 * Sets the street-address1 of this store.
	 * 
	 * @param address1 the address1 of the store
	 */
	void setAddress1(String address1);

	/** 
	 * Returns the street-address of this store.
	 * 
	 * @return the street-address2 of this store
	 */
	String getAddress2();

	/**
	 * Sets the street-address2 of this store.
	 * 
	 * @param address2 the address2 of the store
	 */
	void setAddress2(String address2);

	/** 
	 * Returns the picture of this store.
	 * 
	 * @return the picture of this store
	 */
	MediaFile getImage();

	/**
	 * Sets the picture of this store.
	 * 
	 * @param image the image of the store
	 */
	void setImage(MediaFile image);

	/** 
	 * Returns the city of this store.
	 * 
	 * @return the city of this store
	 */
	String getCity();

	/**
	 * Sets the city of this store.
	 * 
	 * @param city the city of the store
	 */
	void setCity(String city);

	/** 
	 * Returns the state of this store.
	 * 
	 * @return the state of this store
	 */
	String getState();

	/**
	 * Sets the state of this store.
	 * 
	 * @param state the state of the store
	 */
	void setState(String state);

	/** 
	 * Returns the postal code of this store.
	 * 
	 * @return the postal code of this store
	 */
	String getPostalCode();

	/**
	 * Sets the postal code of this store.
	 * 
	 * @param postalCode the postal code of the store
	 */
	void setPostalCode(String postalCode);

	/** 
	 * Returns the country code of this store.
	 * 
	 * @return the country code of this store
	 */
	String getCountryCode();

	/**
	 * Sets the country code of this store.
	 * 
	 * @param countryCode the country code of the store
	 */
	void setCountryCode(String countryCode);

	/** 
	 * Returns the phone of this store.
	 * 
	 * @return the phone of this store
	 */
	String getPhone();

	/**
	 * Sets the phone of this store.
	 * 
	 * @param phone the phone of the store
	 */
	void setPhone(String phone);

	/** 
	 * Returns the email of this store.
	 * 
	 * @return the email of this store
	 */
	String getEmail();

	/**
	 * Sets the email of this store.
	 * 
	 * @param email the email of the store
	 */
	void setEmail(String email);

	/** 
	 * Returns the fax of this store.
	 * 
	 * @return the fax of this store
	 */
	String getFax();

	/**
	 * Sets the fax of this store.
	 * 
	 * @param fax the fax of the store
	 */
	void setFax(String fax);

	/** 
	 * Returns the store hours of this store.
	 * 
	 * @return the store hours of this store
	 */
	MarkupText getStoreHours();

	/**
	 * Returns the localized store hours.
	 * 
	 * @param context the AV-context
	 * @return the localized store hours
	 */
	MarkupText getStoreHours(AVContext context);

	/**
	 * Set localized store hours.
	 * 
	 * @param storeHours the store hours
	 * @param context the AV-context
	 */
	void setStoreHours(MarkupText storeHours, AVContext context);

	/** 
	 * Returns the store events of this store.
	 * 
	 * @return the store events of this store
	 */
	MarkupText getStoreEvents();

	/**
	 * Returns the localized store events.
	 * 
	 * @param context the AV-context
	 * @return the localized store events
	 */
	MarkupText getStoreEvents(AVContext context);

	/**
	 * Set localized store events.
	 * 
	 * @param storeEvents the store event
	 * @param context the AV-context
	 */
	void setStoreEvents(MarkupText storeEvents, AVContext context);

	/** 
	 * Returns the longitude of this store.
	 * 
	 * @return the longitude of this store
	 */
	double getLongitude();

	/**
	 * Sets the longitude of this store.
	 * 
	 * @param longitude the longitude of this store
	 */
	void setLongitude(Double longitude);

	/** 
	 * Returns the latitude of this store.
	 * 
	 * @return the latitude of this store
	 */
	double getLatitude();

	/**
	 * Sets the latitude of this store.
	 * 
	 * @param latitude the latitude of this store
	 */
	void setLatitude(Double latitude);
	
	/**
	 * Object forms of the coordinates; unlike getLongitude and getLatitude, they can return null
	 * when no value is set.
	 */
	Double getLongitudeObj();
	Double getLatitudeObj();
	
	/**
	 * @return the UUID of the inventory list associated with this store.
	 */
	String getInventoryListID();
	
	/**
	 * Sets the UUID of the inventory list associated with this store. 
	 * @param inventoryListID the UUID that will be associated with this store
	 */
	void setInventoryListID(String inventoryListID);	
 
	/**
	 * ID of the last user, that did a modification on this store.
	 */
	String getLastModifiedBy();

	/**
	 * Sets the ID of the user who last modified this store.
	 */
	void setLastModifiedBy(String lastModifiedBy);

	/**
	 * ID of the user, that created this store.
	 */
	String getCreatedBy();

	/**
	 * Sets the ID of the user who created this store.
	 */
	void setCreatedBy(String createdBy);

}
