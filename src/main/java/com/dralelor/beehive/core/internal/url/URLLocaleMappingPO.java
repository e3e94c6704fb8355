package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.core.internal.audit.AuditUtils;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;

import java.util.List;

/**
 * Persistent object holding the storefront url locale mapping.<p/>
 * 
 *
 */
@ORMClass(factoryClass = URLLocaleMappingPOFactory.class, audited = true)
public class URLLocaleMappingPO extends PersistentObjectPO {

	
    /********************************************
     *	Attribute declarations.
     ********************************************/
    
	/**
	 * The site which has been set to relate to mapping setting. 
	 */
    @ORMAttribute(columnType = "VARCHAR(40)",
            audited = true, auditID = "locale")
    public static AttributeAccessor<String> contextID;

    /**
	 * The comma separated list of host names for host mapping type.
	 */
    @ORMAttribute(audited = true)
	public static AttributeAccessor<String> hostName;

    /**
	 * The URL parameter name for setting locale ID.
	 */
    @ORMAttribute(audited = true)
	public static AttributeAccessor<String> urlParameter;

    /**
	 * The path postfix that follows the host (GET) parameter.
	 */
    @ORMAttribute(audited = true)
	public static AttributeAccessor<String> path;

    /**
	 * The type of url locale mapping
	 */
    @ORMAttribute(required = true,
    		defaultValue = "0")
    public static AttributeAccessor<Integer> type;
    
    

	/**
	 * Sets one of url locale mapping value, depending on locale mapping which is provided.
	 * 
	 * @param mappingType Url locale mapping type
	 * @param value String value to be set for mapping
	 */
	public void setValue(URLLocaleMappingTypeEnum mappingType, final String value)
	{
		// A null mappingType throws NullPointerException here; NO_LOCALE_URL_HANDLING falls to the
		// default branch and changes nothing.
		switch (mappingType)
		{
			case LOCALE_FROM_HOST : 
				setHostName(value);
				break;
			case LOCALE_AS_URL_PARAMETER :
				setURLParameter(value);
				break;
			// LOCALE_IN_PATH has no break and falls through into the empty default branch, so only
			// the path is set.
			case LOCALE_IN_PATH :
				setPath(value);
			default :
		}
	}
	
	/**
	 * Returns value which is set for given locale mapping.
	 * @param mapping locale mapping type
	 * @return String value content depending on locale mapping type, null for NO_LOCALE_URL_HANDLING
	 */
	public String getValue(URLLocaleMappingTypeEnum mapping)
	{
		// A null mapping throws NullPointerException; any type without its own case yields null,
		// like NO_LOCALE_URL_HANDLING.
		switch (mapping)
		{
			case NO_LOCALE_URL_HANDLING : 
				return null;
			case LOCALE_FROM_HOST :
				return getHostName();
			case LOCALE_AS_URL_PARAMETER :
				return getURLParameter();
			case LOCALE_IN_PATH :
				return getPath();
			default : return null;
		}
	}

    /**
	 * @return the site which has been set to relate to mapping setting.
	 */
	public String getContextID()
	{
		return contextID.get(this);
	}

    /**
	 * @param aValue the site which has been set to relate to mapping setting.
	 */
	public void setContextID(final String aValue)
	{
		contextID.set(this, aValue);
	}

    /**
	 * @return the comma separated list of host names for host mapping type.
	 */
	public String getHostName()
	{
		return hostName.get(this);
	}
	
	/**
	 * @return array of the valid host names for current mapping, null, if no host names are defined
	 */
	public String[] getHostNames()
	{
		// The split does not trim, so "a.com, b.com" yields "a.com" and " b.com"; an empty stored
		// string yields a one-element array holding "".
		return ( getHostName() != null ) ? getHostName().split(",") : null;
	}

    /**
	 * @param aValue the comma separated list of host names for host mapping type.
	 */
	public void setHostName(final String aValue)
	{
		hostName.set(this, aValue);
	}

    /**
	 * @return the URL parameter name for setting locale ID.
	 */
	public String getURLParameter()
	{
		return urlParameter.get(this);
	}

    /**
	 * @param aValue the URL parameter name for setting locale ID.
	 */
	public void setURLParameter(final String aValue)
	{
		urlParameter.set(this, aValue);
	}
    
    /**
	 * @return the path postfix that follows the host (GET) parameter.
	 */
	public String getPath()
	{
		return path.get(this);
	}

    /**
	 * @param aValue the path postfix that follows the host (GET) parameter.
	 */
	public void setPath(final String aValue)
	{
		path.set(this, aValue);
	}
    
    /**
	 * @return the type of url locale mapping
	 */
	public Integer getType()
	{
		return type.get(this);
	}

	/** 
	 * Audit id creation for url locale mapping.
	 * Audit id is mapping type. 
	 * 
	 * @return mapping type name
	 */
	@Override
	protected String createAuditID()
	{
		// Get the associated domain
		Domain site = getDomain();

		// Check that we have a domain
		if (site != null)
		{
			// The audit ID follows the site's current mapping setting, not the type stored on this
			// object.
			URLLocaleMappingTypeEnum type = StorefrontURLUtils.getURLLocaleMappingSetting(site);
			return type.getName();
		}
		// Without a domain, the audit ID falls back to the display name "None".
		return URLLocaleMappingTypeEnum.NO_LOCALE_URL_HANDLING.getName();
	}

	/** 
	 * Audit path creation for url locale mapping.
	 * Audit path 1 is site. 
	 * Audit path 2 is module "Storefront" 
	 * Audit path 3 is setting i.e. path, host or parameter name. 
	 * 
	 * @return path
	 */
	protected java.util.List<AuditPath> createAuditPaths()
	{
		// The audit path is only built when a domain is attached; otherwise an empty path list is
		// returned.
		Domain d = getDomain();
		if (d != null)
		{
			String siteid = AuditUtils.getSiteName(d.getDomainName());
			// The path is site, then the "Storefront" module, then the audit ID, each level keyed
			// by its own numeric code.
			return AuditUtils.createAuditPath(1200, siteid, 1800, "Storefront", 1802, getAuditID());
		}
		else
		{
			return AuditUtils.createEmptyAuditPathList();
		}
	}	

}
