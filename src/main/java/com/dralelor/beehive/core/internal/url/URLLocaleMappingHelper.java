package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.url.StorefrontURLMgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * URLLocaleMappingHelper
 * 
 * Provides functionality for storing, retrieving and sorting locale mapping
 * information stored in URLLocaleMappingPO records.
 */
public class URLLocaleMappingHelper
{
	private Domain domain = null;
	private URLLocaleMappingTypeEnum type = null;
	
	// access to the url locale mapping records by the context id
	private final Map<String, URLLocaleMappingPO> mappings = new HashMap<String, URLLocaleMappingPO>();
	private final Map<String, String> valueMap = new HashMap<String, String>();
	private final Map<String, String> contextMap = new HashMap<String, String>();
	
	/**
	 * Constructor
	 * 
	 * @param domain domain
	 * @param mappingType mapping type
	 */
	public URLLocaleMappingHelper(Domain domain, URLLocaleMappingTypeEnum mappingType)
	{
		this.domain = domain;
		// A null mapping type falls back to the domain's configured setting.
		this.type = mappingType == null ? getURLLocaleMappingPreference() : mappingType;
		
		// initialize mapping
		final Collection<URLLocaleMappingPO> mappingPOs = getStorefrontURLMgr().getURLLocaleMappings(domain);

		for (URLLocaleMappingPO mappingPO : mappingPOs)
		{
			// get the mapping by context id
			mappings.put(mappingPO.getContextID(), mappingPO);
			String value = mappingPO.getValue(this.type);
			
			if (value != null)
			{
				switch (this.type)
				{
					case LOCALE_FROM_HOST:
					{
						// A host mapping may list several comma-separated hosts; each one maps
						// back to the same context ID, and contextMap keeps the raw list.
						String[] hostValues = value.split(",");
						
						for(String hostName : hostValues)
						{
							// trim spaces in a hostname
							valueMap.put(hostName.trim(), mappingPO.getContextID());
						}
						
						contextMap.put(mappingPO.getContextID(), value);
						break;
					}
					case LOCALE_AS_URL_PARAMETER:
					case LOCALE_IN_PATH:
					{
						// If two records share a value, the later one overwrites the earlier in
						// valueMap.
						valueMap.put(value, mappingPO.getContextID());
						contextMap.put(mappingPO.getContextID(), value);
						break;
					}
				};
			}
		}

	}
	
	/**
	 * Returns the corresponding id for the value.
	 * 
	 * @param value value
	 */
	public String getContextID(String value)
	{
		return valueMap.get(value);
	}
	
	/**
	 * Returns the corresponding value for the context id.
	 * 
	 * @param contextID contextID
	 */
	public String getMappingValue(String contextID)
	{
		return contextMap.get(contextID);
	}
	
	/**
	 * Returns the URL mapping record for the given locale.
	 * 
	 * @param locale locale
	 * 
	 * @return URL mapping record
	 */
	public URLLocaleMappingPO getURLMapping(LocaleInformation locale)
	{
		// Passing a null locale throws a NullPointerException.
		return mappings.get(locale.getContextID());
	}
	
	/**
	 * Returns the value (e.g. locale id, host name, locale name, etc.) assigned
	 * to this locale information.
	 * 
	 * @param locale locale
	 * 
	 * @return value
	 */
	public String getValue(LocaleInformation locale)
	{
		String value = null;
		URLLocaleMappingPO mapping = getURLMapping(locale);
		
		if (mapping != null && this.type != null)
		{
			value = mapping.getValue(this.type);
		}

		return value;
	}
	
	/**
	 * Return all locales that are allowed for the site of this domain, the default
	 * locale first and the others sorted by display name.
	 */
	public Iterator<LocaleInformation> getAllowedSiteLocales()
	{
		final Request request = Request.getCurrent();
		// Display names are sorted in the request's locale, or in the default locale outside a
		// request.
		final LocaleInformation displayLocale = request != null ? request.getLocale()
		        : getLocaleMgr().getDefaultLocale();
		
		Iterator<LocaleInformation> locales = getLocaleMgr().getAllowedSiteLocales(domain.getSite());
		ArrayList<LocaleInformation> sorted = new ArrayList<LocaleInformation>();
		
		while(locales.hasNext())
		{
			sorted.add(locales.next());
		}
		
		Collections.sort(sorted, new LocaleComparator(displayLocale));
		return sorted.iterator();
	}
	
	/**
	 * Returns the locale mapping type.
	 * 
	 * @return locale mapping type
	 */
	public URLLocaleMappingTypeEnum getType()
	{
		return this.type;
	}
	
	/**
	 * Returns the URL locale mapping preference.
	 * 
	 * @return URL locale mapping preference
	 */
	private URLLocaleMappingTypeEnum getURLLocaleMappingPreference()
	{
		return StorefrontURLUtils.getURLLocaleMappingSetting(domain);
	}
	
	/**
	 * Returns the corresponding url locale mapping record for the context id.
	 * 
	 * @param contextID contextID
	 */
	public URLLocaleMappingPO getURLLocaleMapping(String contextID)
	{
		return mappings.get(contextID);
	}
	
	/**
	 * Utility class for comparing two locales.
	 */
	private class LocaleComparator implements Comparator<LocaleInformation>
	{
		private LocaleInformation displayLocale = null;
		
		private LocaleComparator(LocaleInformation displayLocale)
		{
			this.displayLocale = displayLocale;
		}
		
		/**
		 * Compare method.
		 */
		public int compare(LocaleInformation l1, LocaleInformation l2)
		{
			if (l1 == null || l2 == null)
			{
				return 0;
			}
			else
			{
				// The "default" locale sorts first; comparing two "default" entries returns -1,
				// which is not a consistent ordering.
				if (l1.getLocaleID().equals("default"))
				{
					return -1;
				}
				else if (l2.getLocaleID().equals("default"))
				{
					return 1;
				}
				else
				{
					String display1 = l1.getDisplayName(displayLocale);
					String display2 = l2.getDisplayName(displayLocale);
					return display1.compareToIgnoreCase(display2);
				}
			}
		}
	}

	/**
	 * Returns an instance of the storefront url management.
	 * 
	 * @return storefront url management
	 */
	private StorefrontURLMgr getStorefrontURLMgr()
	{
		return (StorefrontURLMgr) NamingMgr.getInstance().lookupManager("StorefrontURLMgr");
	}
	
	/**
	 * Returns an instance of the locale management.
	 * 
	 * @return locale management
	 */
	private LocaleMgr getLocaleMgr()
	{
		return (LocaleMgr) NamingMgr.getInstance().lookupManager("LocaleMgr");
	}
	
	/**
	 * Returns an instance of the preference management.
	 * 
	 * @return preference management
	 */
	private PreferenceMgr getPreferenceMgr()
	{
		return (PreferenceMgr) NamingMgr.getInstance().lookupManager("PreferenceMgr");
	}
	
}
