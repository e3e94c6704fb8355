package com.dralelor.component.foundation.customer.group;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.component.foundation.rule.AttributePath;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Class RequestObjectPath.
 */
public class RequestObjectPath extends AttributePath
{
	
    /** The Constant Locale. */
    public static final String Locale = "locale";

    /** The Constant TYPE_REQUEST. */
	public static final String TYPE_REQUEST = "request";
	
	/** The Constant LocalePath. */
	private static final String LocalePath = TYPE_REQUEST + "." + Locale;

    /** The Constant TYPE_GEOLOCATION. */
    public static final String TYPE_GEOLOCATION = "geolocation";
    
	/** The Constant GeolocationPath. */
	public static final String GeolocationPath = TYPE_REQUEST + "." + TYPE_GEOLOCATION;

	/** The Constant GeolocationPathDot. */
	public static final String GeolocationPathDot = TYPE_REQUEST + "." + TYPE_GEOLOCATION + ".";

	/** The Constant PATH_CITY. */
	public static final String PATH_CITY = TYPE_REQUEST + ".geolocation.city";
	
	/** The Constant PATH_COUNTRY_CODE. */
	public static final String PATH_COUNTRY_CODE = TYPE_REQUEST + ".geolocation.countryCode";
	
	/** The Constant PATH_LATITUDE. */
	public static final String PATH_LATITUDE = TYPE_REQUEST + ".geolocation.latitude";
	
	/** The Constant PATH_LONGITUDE. */
	public static final String PATH_LONGITUDE = TYPE_REQUEST + ".geolocation.longitude";
	
	/** The Constant PATH_POSTAL_CODE. */
	public static final String PATH_POSTAL_CODE = TYPE_REQUEST + ".geolocation.postalCode";
	
	/** The Constant PATH_REGION_CODE. */
	public static final String PATH_REGION_CODE = TYPE_REQUEST + ".geolocation.regionCode";

	/** The Constant supportedGeolocationAttributes. */
	public static final List<String> supportedGeolocationAttributes = Arrays.asList(new String[]{
																								PATH_CITY, 
																								PATH_COUNTRY_CODE, 
																								PATH_LATITUDE, 
																								PATH_LONGITUDE, 
																								PATH_POSTAL_CODE, 
																								PATH_REGION_CODE
																							});
	

	/**
	 * constructor is package private as the specific path should be created by using fromString.
	 * 
	 * @param objectPath
	 *            the object path
	 */
	RequestObjectPath(String objectPath)
	{
		this.setRawObjectPath(objectPath);
	}

	/**
	 * Checks if is valid geolocation path.
	 * 
	 * @param path
	 *            the path
	 * 
	 * @return true, if is valid geolocation path
	 */
	public static boolean isValidGeolocationPath(String path)
	{
		// Matching is exact against full paths, so a trimmed or differently cased path is not
		// accepted.
		return supportedGeolocationAttributes.contains(path);
	}

    /*
     * (non-Javadoc)
     * @see com.dralelor.component.foundation.rule.AttributePath#getTextVersion()
     */
    @Override
    public String getTextVersion()
    {
        if (!isValid())
            return this.getRawObjectPath() + " (unknown)";

        StringBuffer result = new StringBuffer();

        if (TYPE_GEOLOCATION.equals(this.getObjectType()))
        {
            result.append("geolocation attribute '");
            result.append(this.getAttribute());
            result.append("'");
        }
        else
        {
            result.append(TYPE_REQUEST);
            result.append(" ");
            result.append(this.getAttribute());
        }

        return result.toString();
    }

	/**
	 * Construct a RequestObjectPath from an attribute expression string.
	 * 
	 * @param objectPath
	 *            the object path
	 * 
	 * @return RequestObjectPath with raw attribute expression set, and attribute type set if the
	 *         attribute could be detected, in any case raw attribute expression will be set but if
	 *         something is wrong with the attribute expression the error messages is not empty
	 */
	public static final RequestObjectPath fromString(String objectPath)
	{
		RequestObjectPath p = new RequestObjectPath(objectPath);

		if (objectPath == null)
		{
			p.addError("No attribute expression set!");
			return p;
		}

		if (StringUtils.isEmpty(objectPath))
		{
			p.addError("Attribute expression is empty!");
			return p;
		}

	    // Locale is matched as an exact path; "request.locale.x" falls through to the unsupported
	    // error.
	    if (StringUtils.equals(objectPath, LocalePath))
		{
			p.setObjectType(TYPE_REQUEST);
			p.setCustomAttributeFlag(false);
			p.setAttribute(Locale);
			p.setAttributeType(MetaDataConstants.VALUE_TYPE_ENUM_OF_STRING);
		}
		else if (objectPath.startsWith(GeolocationPathDot))
		{
			p.setObjectType(TYPE_GEOLOCATION);
			p.setCustomAttributeFlag(false);
			p.setAttribute(extractAttribute(p, GeolocationPathDot));
			// Validation runs before the type is set so an unsupported geolocation path keeps no
			// type code.
			validateAttr(p);
            if (p.isValid())
			{
                // Latitude and longitude get a different type code from the other geolocation
                // attributes.
                if (PATH_LONGITUDE.equals(objectPath) || PATH_LATITUDE.equals(objectPath))
                    p.setAttributeType(MetaDataConstants.VALUE_TYPE_DOUBLE);
                else
                    p.setAttributeType(MetaDataConstants.VALUE_TYPE_STRING); // all other geolocation attributes are of this type
			}
		}
		else
		{
			p.addError("The attribute denoted by attribute path '" + objectPath + "' is not supported!");
		}

		return p;
	}

	/**
	 * Check if the specified expression is a request object path. 
	 * 
	 * @param path
	 *            the path
	 * 
	 * @return true, if is request object path
	 */
	public static final boolean isRequestObjectPath(String path)
	{
		// Prefix test only, so "requestfoo" also matches; fromString does the exact
		// classification.
		return StringUtils.trimToEmpty(path).startsWith(TYPE_REQUEST);
	}

	/**
	 * Check if the specified expression is a request geolocation attribute. 
	 * 
	 * @param path
	 *            the path
	 * 
	 * @return true, if is request geolocation attribute
	 */
	public static final boolean isRequestGeolocationAttribute(String path)
	{
		return StringUtils.trimToEmpty(path).startsWith(GeolocationPathDot);
	}

	/**
	 * Validate attr.
	 * 
	 * @param p
	 *            the RequestObjectPath
	 */
	private static final void validateAttr(RequestObjectPath p)
	{
		String attr = p.getAttribute();

		// Validation compares the full raw path against the supported list, not the extracted
		// attribute, so "request.geolocation.city.x" is rejected.
		if (TYPE_GEOLOCATION.equals(p.getObjectType()) && (attr == null || !supportedGeolocationAttributes.contains(p.getRawObjectPath())))
			p.addError("Request geolocation attribute denoted by attribute path '" + p.getRawObjectPath() + "' not supported!");
	}


}
