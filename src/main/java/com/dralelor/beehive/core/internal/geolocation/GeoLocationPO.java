package com.dralelor.beehive.core.internal.geolocation;

import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;

/**
 * Persistent geolocation; countryCode holds at most 2 characters and postalCode at most 10.
 */
@ORMClass(factoryClass = GeoLocationPOFactory.class)
public class GeoLocationPO extends ExtensibleObjectPO {

	/**
	 * String attribute <code>countryCode</code>: 
	 * <p>
	 * The standard country/region code.
	 * </p>
	 */
	@ORMAttribute( columnType = "VARCHAR(2)", required = true )
	public static AttributeAccessor<String> countryCode;

	/**
	 * String attribute <code>postalCode</code>: 
	 * <p>
	 * The Zip code.
	 * </p>
	 */
	@ORMAttribute( columnType = "VARCHAR(10)", required = true )
	public static AttributeAccessor<String> postalCode;

	/**
	 * Double attribute <code>latitude</code>.
	 */
	@ORMAttribute( required = true )
	public static AttributeAccessor<Double> latitude;
	
	/**
	 * Double attribute <code>longitude</code>.
	 */
	@ORMAttribute( required = true )
	public static AttributeAccessor<Double> longitude;

	/**
	 * Getter method for String property <code>countryCode</code>.
	 * <p>
	 * The standard country/region code.
	 * </p>
	 */
	public String getCountryCode() {
		return ( GeoLocationPO.countryCode.get( this ) );
	}
	
	/**
	 * Setter method for String property <code>countryCode</code>.
	 * <p>
	 * The standard country/region code.
	 * </p>
	 *
	 * @param aValue
	 */
	public void setCountryCode(String aValue) {
		GeoLocationPO.countryCode.set(this, aValue);
	}

	/**
	 * String Getter method for property <code>postalCode</code>.
	 * <p>
	 * The Zip code.
	 * </p>
	 */
	public String getPostalCode() {
		return( GeoLocationPO.postalCode.get( this ) );
	}
	
	/**
	 * String Setter method for property <code>postalCode</code>.
	 * <p>
	 * The Zip code.
	 * </p>
	 *
	 * @param aValue
	 */
	public void setPostalCode(String aValue) {
		GeoLocationPO.postalCode.set( this, aValue );
	}

	/**
	 * Getter method for Double property <code>latitude</code>.
	 */
	public double getLatitude(){
		// Unboxes the stored Double, so an unset value throws a NullPointerException.
		return GeoLocationPO.latitude.get(this).doubleValue();
	}
	
	/**
	 * Setter method for Double property <code>latitude</code>.
	 */
	public void setLatitude(double aValue) {
		GeoLocationPO.latitude.set(this, new Double(aValue));
	}
	
	/**
	 * Getter method for Double property <code>longitude</code>.
	 */
	public double getLongitude() {
		return GeoLocationPO.longitude.get(this).doubleValue();
	}

	/**
	 * Setter method for Double property <code>longitude</code>.
	 */
	public void setLongitude(double aValue) {
		GeoLocationPO.longitude.set(this, new Double(aValue));
	}

    /**
     * City and state are extensible attributes rather than mapped columns; the methods without a
     * context read the default value.
     */
    public String getCity()
    {
        return(getString(MetaDataConstants.getStorageAttributeName("city")));
    }
    
    public String getCity( AVContext context )
    {
        return(getString(MetaDataConstants.getStorageAttributeName("city"), context));
    }
    
    public void setCity( String aCity, AVContext context )
    {
        putString(MetaDataConstants.getStorageAttributeName("city"),aCity, context);
    }

    public String getState()
    {
        return(getString(MetaDataConstants.getStorageAttributeName("state")));
    }
    
    public String getState( AVContext context )
    {
        return(getString(MetaDataConstants.getStorageAttributeName("state"), context));
    }
    
    public void setState( String aState, AVContext context )
    {
        putString(MetaDataConstants.getStorageAttributeName("state"),aState, context);
    }


}
