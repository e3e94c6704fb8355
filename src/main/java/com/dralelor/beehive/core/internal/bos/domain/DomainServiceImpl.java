/*
 * Serves domains, sites, their preferences and caches to callers as serializable containers. Each
 * manager is looked up by name through NamingMgr on every call. getDomainByUUID turns an unknown
 * UUID into a FinderException, and most public methods catch any Throwable, log it and rethrow it
 * as a SystemException carrying only its text. Reads copy fields from Domain objects into
 * DomainBaseCtnr (all locales) or DomainCtnr (one locale with attributes, preferences and
 * cartridges). Writes such as updateDomain open a transaction, apply every change through
 * updateDomainAttributes, and turn a false commit into an OCAException; any other failure aborts
 * the transaction.
 */
package com.dralelor.beehive.core.internal.bos.domain;

import com.dralelor.beehive.core.bos.util.CoreServiceImpl;
import com.dralelor.beehive.core.bos.util.EntityResultCtnr;
import com.dralelor.beehive.core.bos.util.FreeAttributesMgr;
import com.dralelor.beehive.core.bos.util.OCAException;
import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.FinderException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pagecache.PageCacheMgr;
import com.dralelor.beehive.core.capi.preference.Preference;
import com.dralelor.beehive.core.capi.preference.PreferenceDefinition;
import com.dralelor.beehive.core.capi.preference.PreferenceGroup;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceNotFoundException;
import com.dralelor.beehive.core.capi.preference.ValueTypeViolationException;
import com.dralelor.beehive.core.internal.domain.DomainPO;
import com.dralelor.beehive.core.internal.event.EventMgrImpl;
import com.dralelor.beehive.core.internal.registration.ServerRegistrationMgrImpl;
import com.dralelor.beehive.core.internal.template.TemplateEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * @see com.dralelor.beehive.core.internal.bos.domain.DomainService
 * @see com.dralelor.beehive.core.bos.util.CoreServiceImpl
 */
public class DomainServiceImpl extends CoreServiceImpl implements DomainService
{

	/**
	 * Builds a container holding a display name for every locale returned by createLocaleIterator.
	 * Sites get a SiteBaseCtnr, which also stores a per-locale default unit display name. For
	 * example, a domain with no name for the current locale and none for the default locale gets
	 * its domain name in that slot.
	 */
	protected DomainBaseCtnr createDomainBaseCtnr(Domain aDomain)
		throws SystemException
	{
		// siteCtnr is non-null only for sites, so the loop can set site-only values without a
		// cast.
		SiteBaseCtnr siteCtnr = null;
		DomainBaseCtnr ctnr = null;
		
		if ( aDomain.isSite() )
		{
			siteCtnr = new SiteBaseCtnr();
			ctnr = siteCtnr;
		}
		else
		{
			ctnr = new DomainBaseCtnr();
		}
		
		Iterator locales = createLocaleIterator();
		
		while ( locales.hasNext() )
		{
			LocaleInformation l = (LocaleInformation)locales.next();
						
			String locale = l.getLocaleID();
			String value = aDomain.getDisplayName(l);
			
			// Both null and empty names count as missing, so every locale slot ends up filled.
			if (  value == null || value.equals("") )
			{
				// fall back to the lead locale, then to the domain name
				value = aDomain.getDisplayName(getLocaleMgr().getDefaultLocale());
				if (  value == null || value.equals("") )
				{
					value = aDomain.getDomainName();
				}		
			}
			ctnr.setDisplayName(value, locale);
			
			if ( siteCtnr != null )
			{
				// This value has no fallback and may be null for a locale.
				value = aDomain.getString("defaultUnitDisplayName", l);
				siteCtnr.setDefaultUnitDisplayName(value, locale);
			}
		}
		
		ctnr.setUUID(aDomain.getUUID());
		ctnr.setDomainName(aDomain.getDomainName());
		ctnr.setLastModified(aDomain.getLastModified());
		ctnr.setTypeCode(aDomain.getTypeCode());
		ctnr.setSiteID(aDomain.getSiteID());
		ctnr.setStatus(aDomain.getStatus());
		
		return ctnr;
	}
	

	/**
	 * Builds the full single-locale view. Unlike createDomainBaseCtnr, the display name is copied
	 * as is, with no fallback. aDomain must be a DomainPO because FreeAttributesMgr reads and
	 * writes attributes on that type.
	 */
	protected DomainCtnr createDomainCtnr(DomainPO aDomain, LocaleInformation aLocale)
		throws  SystemException, FinderException, ValueTypeViolationException
    {
		DomainCtnr ctnr = new DomainCtnr();
		
		ctnr.setDisplayName(aDomain.getDisplayName(aLocale), aLocale.getLocaleID());
		
		if ( aDomain.isSite() )
		{
			String value = aDomain.getString("defaultUnitDisplayName", aLocale);
			ctnr.setDefaultUnitDisplayName(value);
		}
		
		ctnr.setLocaleID(aLocale.getLocaleID());
		ctnr.setUUID(aDomain.getUUID());
		ctnr.setDomainName(aDomain.getDomainName());
		ctnr.setLastModified(aDomain.getLastModified());
		ctnr.setTypeCode(aDomain.getTypeCode());
		ctnr.setSiteID(aDomain.getSiteID());
		ctnr.setStatus(aDomain.getStatus());
		ctnr.setPageCachingAllowed(aDomain.isPageCachingAllowed());
		ctnr.setStaticContentMaxAge(aDomain.getStaticContentMaxAge());
		ctnr.setDescription(aDomain.getDescription(aLocale));
		
		// The result still includes keys that DomainCtnr carries in its own fields, so those keys
		// are removed below before the table is attached.
		Hashtable attrs = FreeAttributesMgr.getInstance().getAttributes(aDomain, aLocale);
		
		// these are transported separately, not as free attributes
		attrs.remove("displayName");
		attrs.remove("description");
		attrs.remove("defaultUnitDisplayName");
		
		ctnr.setAttributes(attrs);
		// Preferences and cartridges each make their own manager lookups, so building one
		// container queries the preference and domain managers again.
		ctnr.setPreferences(createPreferenceCtnrs(aDomain));
		ctnr.setCartridges(getCartridges(aDomain));

		return ctnr;
	}
	
	
	/**
	 * Builds one container for every definition in every preference group, whether visible or not,
	 * so the result can be longer than the visible list from createPreferenceGroupCtnr. Values are
	 * turned into strings by concatenation, so an int 5 becomes "5" and a double 5 becomes "5.0".
	 */
	protected PreferenceCtnr[] createPreferenceCtnrs(Domain aDomain)
		throws SystemException, ValueTypeViolationException
    {
		String value = "";
		PreferenceCtnr prefCtnr  = null;
		PreferenceDefinition def = null;
		PreferenceGroup group    = null;

		List<PreferenceCtnr> vector = new ArrayList<PreferenceCtnr>();
		Iterator groups = getPreferenceMgr().getAllPreferenceGroups().iterator();

		while ( groups.hasNext() ) 
		{
			group = (PreferenceGroup)groups.next();
			Iterator defs = group.createPreferenceDefinitionsIterator();
			
			while ( defs.hasNext() )
			{
				def = (PreferenceDefinition)defs.next();
				
				prefCtnr = new PreferenceCtnr();
				prefCtnr.preferenceName = def.getPreferenceName();
				prefCtnr.valueType = def.getValueType();
				
				try
				{
					// Codes 1, 2 and 3 select the int, double and string getters; the
					// updatePreferences switch reads the same codes back.
					switch ( prefCtnr.valueType )
					{
						case 1:
							value = getPreferenceMgr().getIntPreference(prefCtnr.preferenceName, aDomain) + "";
						break;
						
						case 2:
							value = getPreferenceMgr().getDoublePreference(prefCtnr.preferenceName, aDomain) + "";
						break;
						
						case 3:
							value = getPreferenceMgr().getStringPreference(prefCtnr.preferenceName, aDomain);
						break;
					}
				}
				catch ( PreferenceNotFoundException pnfe )
				{
					// A missing preference does not fail the whole list: it is logged and sent as
					// an empty string.
					Logger.log(LogScope.WARN, "core", this, "core.StackTrace", pnfe);
					value = "";   					
				}
				catch ( NumberFormatException nfe )
				{
					// A stored value that cannot be parsed is logged and sent as "0".
					Logger.log(LogScope.WARN, "core", this, "core.StackTrace", "Illegal value for preference: "  + prefCtnr.preferenceName);
					value = "0";
				}
				
				prefCtnr.value = value;
				vector.add(prefCtnr);
			}
		}
		
		return vector.toArray( new PreferenceCtnr[vector.size()]);
    }
	
	
	/**
	 * Copies one definition. Only the display name and description depend on aLocale; the other
	 * fields come straight from the definition.
	 */
	protected PreferenceDefinitionCtnr createPreferenceDefinitionCtnr(
		  PreferenceDefinition aDefinition
		, LocaleInformation aLocale
		)
		throws SystemException
    {
		PreferenceDefinitionCtnr defintionCtnr = new PreferenceDefinitionCtnr();
		
		defintionCtnr.displayName = aDefinition.getDisplayName(aLocale);
		defintionCtnr.description = aDefinition.getDescription(aLocale);
		defintionCtnr.id = aDefinition.getUUID();
		defintionCtnr.preferenceName = aDefinition.getPreferenceName();
		defintionCtnr.valueSet = aDefinition.getValueSet();
		defintionCtnr.valueType = aDefinition.getValueType();
		defintionCtnr.defaultValue = aDefinition.getDefaultValue();
		
		return defintionCtnr;
    }

	
	/**
	 * Builds a group container whose definitions array holds only the visible definitions, in the
	 * group iterator's order. A group with none gets a zero-length array, not null.
	 */
	protected PreferenceGroupCtnr createPreferenceGroupCtnr(
		  PreferenceGroup aGroup
		, LocaleInformation aLocale
	) throws SystemException
    {
		PreferenceGroupCtnr groupCtnr = new PreferenceGroupCtnr();
		
		groupCtnr.displayName = aGroup.getDisplayName(aLocale);
		groupCtnr.groupName = aGroup.getGroupName();
		groupCtnr.id = aGroup.getUUID();
		groupCtnr.domainTypeMask = aGroup.getDomainTypeMask();
		
		List<PreferenceDefinitionCtnr> vector = new Vector<PreferenceDefinitionCtnr>();
		Iterator definitions = aGroup.createPreferenceDefinitionsIterator();
		
		while (definitions.hasNext()) 
		{
			PreferenceDefinition definition = (PreferenceDefinition)definitions.next();
			
			if (definition.isVisible()) 
			{
				vector.add(createPreferenceDefinitionCtnr(definition, aLocale));
			}
		}       
		
		groupCtnr.definitions = vector.toArray(
					new PreferenceDefinitionCtnr[vector.size()]);
		
		return groupCtnr;
    }
	
	
	/**
	 * An empty collection from DomainMgr yields a zero-length array.
	 */
	protected String[] getCartridges(Domain aDomain) throws SystemException
    {
		Collection<String> names = getDomainMgr().getCartridgeNames(aDomain);
		return names.toArray(new String[names.size()]);
    }
	
	
	/**
	 * Any failure, including a FinderException for an unknown UUID or a locale that cannot be
	 * resolved, reaches the caller as a SystemException. The original exception is logged here.
	 */
	@Override
	public DomainCtnr getDomain(String aDomainUUID, String aLocaleID)
    {
		try
		{
			// The cast is needed because createDomainCtnr takes a DomainPO for free-attribute
			// access.
			DomainPO domain = (DomainPO)getDomainByUUID(aDomainUUID);
			LocaleInformation locale = getLocale(aLocaleID);
			return createDomainCtnr(domain, locale);
		}
		catch ( Throwable ex )
		{
			Logger.log(LogScope.ERROR, "core", this, "core.StackTrace", ex);
			throw new SystemException(ex.toString());
    	}
    }
	
	
	/**
	 * Turns a null lookup result into a FinderException, so callers can tell an unknown UUID from
	 * other errors. getDomains relies on this to mark unknown entries.
	 */
	protected Domain getDomainByUUID(String aDomainUUID)
		throws SystemException, FinderException
    {
		Domain domain = getDomainMgr().getDomainByUUID(aDomainUUID);
		
		if ( domain == null )
		{
			throw new FinderException("Domain not found with UUID: " + aDomainUUID);
		}
		
		return domain;
    }
	
	
	/**
	 * Resolves the name through the single-argument getDomain overload. An unknown name returns
	 * null rather than throwing, unlike the UUID-based getDomain.
	 */
	@Override
	public DomainBaseCtnr getDomainByName(String aDomainName)
    {
		try
		{
			Domain domain = getDomain(aDomainName);
			
			if ( domain == null )
			{
				return null;
			}
			
	        return createDomainBaseCtnr(domain);
		}
		catch ( Throwable ex )
		{
			Logger.log(LogScope.ERROR, "core", this, "core.StackTrace", ex);
			throw new SystemException(ex.toString());
    	}
    }
	
	/**
	 * Returns a one-element array holding a synthetic string preference named "Cartridges". Its
	 * value joins, with ":", the prefix, the base list, the custom suffix and the system suffix,
	 * each added only if non-null. For example, base "a:b", prefix "p", custom suffix "s" and no
	 * system suffix give "p:a:b:s".
	 */
	@Override
	public PreferenceCtnr[] getDomainPreferences(String aDomainID)
	{
		try
    	{
			PreferenceCtnr[] result = new PreferenceCtnr[1];
			String preference = getPreferenceMgr().getStringPreference("Cartridges", getDomainByUUID(aDomainID));
			result[0] = new PreferenceCtnr();
			result[0].preferenceName = "Cartridges";
			result[0].value = preference;
			// Code 3 marks a string value, the same code createPreferenceCtnrs uses.
			result[0].valueType = 3;

			preference = getPreferenceMgr().getStringPreference("CustomCartridgesPrefix", getDomainByUUID(aDomainID));
			
			if ( preference != null )
			{
				result[0].value = preference + ":" + result[0].value;
			}

			preference = getPreferenceMgr().getStringPreference("CustomCartridgesSuffix", getDomainByUUID(aDomainID));
			
			if ( preference != null )
			{
				result[0].value = result[0].value + ":" + preference;
			}

			preference = getPreferenceMgr().getStringPreference("SystemCartridgesSuffix", getDomainByUUID(aDomainID));
			
			if ( preference != null )
			{
				result[0].value = result[0].value + ":" + preference;
			}

			return result;
    	}
		catch ( Throwable ex )
		{
			Logger.log(LogScope.ERROR, "core", this, "core.StackTrace", ex);
			throw new SystemException(ex.toString());
    	}
    }
	
	
	/**
	 * Returns an array parallel to domainUUIDs. An unknown UUID leaves null at its index instead
	 * of failing the whole call. Any other error, including a null input array, becomes a
	 * SystemException.
	 */
	@Override
	public DomainBaseCtnr[] getDomains(String[] domainUUIDs)
    {
		try
    	{
			DomainBaseCtnr[] ctnrs = new DomainBaseCtnr[domainUUIDs.length];
			Domain domain;

			for ( int i = 0; i < domainUUIDs.length; i++ )
			{
				try
				{
					domain = getDomainByUUID(domainUUIDs[i]);
					ctnrs[i] = createDomainBaseCtnr(domain);
				}
				catch ( FinderException fe )
				{
					ctnrs[i] = null;
				}
			}
			
			return ctnrs;
    	}
    	catch ( Throwable ex )
    	{
			Logger.log(LogScope.ERROR, "core", this, "core.StackTrace", ex);
			throw new SystemException(ex.toString());
    	}
    }

	
	/**
	 * The locale is resolved before the try block, so a failure there propagates unwrapped and is
	 * not logged here.
	 */
	@Override
	public PreferenceGroupCtnr[] getPreferenceGroups(String aLocaleID)
    {
		LocaleInformation locale = getLocale(aLocaleID);
		List<PreferenceGroupCtnr> 	vector = new ArrayList<PreferenceGroupCtnr>();

		try
		{
	        Iterator groups = getPreferenceMgr().getAllPreferenceGroups().iterator();
	        PreferenceGroup group;
	        
	        while ( groups.hasNext() )
	        {
	        	group = (PreferenceGroup)groups.next();
	        	vector.add(createPreferenceGroupCtnr(group, locale));
	        }               
	        
	        return vector.toArray( new PreferenceGroupCtnr[vector.size()]);
		}
    	catch ( Throwable ex )
		{
			Logger.log(LogScope.ERROR, "core", this, "core.StackTrace", ex);
			throw new SystemException(ex.toString());
    	}
    }

		
	/**
	 * Converts a typed Preference to text using its definition's value type, with codes 1, 2 and 3
	 * as in createPreferenceCtnrs. A null preference or an unknown type returns null; an unknown
	 * type is also logged.
	 */
	protected String getPreferenceValue(Preference aValue)
		throws SystemException
    {
		if ( aValue == null )
		{
			return null;
		}
		
		int valueType = aValue.getPreferenceDefinition().getValueType();
		
		switch ( valueType )
		{
			case 1:
				return aValue.getIntValue() + "";
						
			case 2:
				return aValue.getDoubleValue() + "";
				
			case 3:
				return aValue.getStringValue();
				
			default:
				Logger.log(LogScope.ERROR, "core", this, "core.StackTrace", "Invalid preference value type: " + valueType);
				return null;
		}       
    }

	
	/**
	 * This method must not be called anymore; it always throws a SystemException.
	 */
	@Override
	@Deprecated
	public RelationDefinitionCtnr[] getRelationDefinitions(String aLocaleID)
			throws SystemException
    {
		throw new SystemException("Operation not supported anymore");
    }	
	
	
	/**
	 * Lists the units of a site as base containers, in the order of the DomainMgr iterator. An
	 * unknown site UUID becomes a SystemException, and a site with no units gives an empty array.
	 */
	@Override
	public DomainBaseCtnr[] getUnits(String aSiteUUID)
    {
		List<DomainBaseCtnr> 	domainVector = new ArrayList<DomainBaseCtnr>();
		try
		{
			Domain domain = getDomainByUUID(aSiteUUID);
			Iterator childDomains = getDomainMgr().createUnitsIterator(domain);
			
			while ( childDomains.hasNext() )
			{
				// The domain variable is reused for each child once the site has been resolved.
				domain = (Domain)childDomains.next();
				domainVector.add(createDomainBaseCtnr(domain));
			}
			return domainVector.toArray( new DomainBaseCtnr[domainVector.size()]);
    	}
    	catch ( Throwable ex )
    	{
	      	Logger.log(LogScope.ERROR, "core", this, "core.StackTrace", ex);
	        throw new SystemException(ex.toString());
		}
    }
	
	
	/**
	 * Same flow as getUnits, but walks the sub-site iterator instead.
	 */
	@Override
	public DomainBaseCtnr[] getSubSites(String aSiteUUID)
    {
		List<DomainBaseCtnr> 	domainVector = new ArrayList<DomainBaseCtnr>();
		
		try
		{
			Domain domain = getDomainByUUID(aSiteUUID);
			Iterator childDomains = getDomainMgr().createSubSitesIterator(domain);
			
			while ( childDomains.hasNext() )
			{
				domain = (Domain)childDomains.next();
				domainVector.add(createDomainBaseCtnr(domain));
			}
			
			return domainVector.toArray( new DomainBaseCtnr[domainVector.size()]);
    	}
    	catch ( Throwable ex )
    	{
			Logger.log(LogScope.ERROR, "core", this, "core.StackTrace", ex);
			throw new SystemException(ex.toString());
    	}
    }



	/**
	 * Any failure while getting or converting the system domain becomes a SystemException.
	 */
	@Override
	public DomainBaseCtnr getSystemDomainCtnr()
    {
		try
    	{
			return createDomainBaseCtnr(getSystemDomain());
    	}
		catch ( Throwable ex )
		{
			Logger.log(LogScope.ERROR, "core", this, "core.StackTrace", ex);
			throw new SystemException(ex.toString());
    	}
    }
	
	
	/**
	 * Collects up to three URLs. A missing URL is left out of the table and logged as a warning,
	 * so callers must expect absent keys. The null checks are needed because Hashtable.put throws
	 * on a null value. This method does not wrap exceptions the way the other public methods do.
	 */
	@Override
	public Hashtable getURLs()
    {
		Hashtable<String,String> urlTable = new Hashtable<String,String>();
        String adminServerURL      =  ServerRegistrationMgrImpl.getInstance().getAdminServerURL();
        String webServerURL        =  PropertyMgr.getInstance().getProperty(IDomainServiceConstants.WEB_SERVER_URL);
        String webServerSecureURL  =  PropertyMgr.getInstance().getProperty(IDomainServiceConstants.WEB_SERVER_SECURE_URL);

        if ( adminServerURL != null )
        {
                urlTable.put(IDomainServiceConstants.ADMIN_SERVER_URL, adminServerURL);
        }
        else
        {
                Logger.log(LogScope.WARN, "core", this, "core.StdInfo1", "Could not find admin server URL!");
        }

        if ( webServerURL != null )
        {
                urlTable.put(IDomainServiceConstants.WEB_SERVER_URL, webServerURL);
        }
        else
        {
                Logger.log(LogScope.WARN, "core", this, "core.StdInfo1", "Could not find web server URL!");
        }

        if ( webServerSecureURL != null )
        {
                urlTable.put(IDomainServiceConstants.WEB_SERVER_SECURE_URL, webServerSecureURL);
        }
        else
        {
                Logger.log(LogScope.WARN, "core", this, "core.StdInfo1", "Could not find secure web server URL!");
        }
        
        return urlTable;
    }
	
	
	/**
	 * The site is looked up before the transaction starts. A false commit becomes an OCAException,
	 * which is logged and rethrown without an abort; any other failure aborts the transaction
	 * first. Returns 0 on success.
	 */
	@Override
	public int invalidatePageCache(String aSiteID)
    {
		try
    	{
    		Domain domain = getDomainByUUID(aSiteID);
    		
        	beginTransaction();
			getPageCacheMgr().invalidatePageCache(domain, false);
        	
        	// The call is inside the if, so the commit happens whether or not it reports success;
        	// only a false result leads to the exception.
        	if ( !commitTransaction() )
        	{
        		throw new OCAException();
        	}
        	
        	return 0;
    	}
    	catch ( OCAException ocae )
    	{
			Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", ocae);
			throw new SystemException(ocae.toString());
    	}
		catch ( Throwable ex )
		{
        	abortTransaction();
        	Logger.log(LogScope.ERROR, "core", this, "core.StackTrace", ex);
        	throw new SystemException(ex.toString());
    	}
    }
	
	
	public int invalidatePageCacheSelective(String aSiteID, String[] keywords)
    {
		return 0;
	}
	
	
	/**
	 * Only raises a "ReloadSiteTemplates" TemplateEvent naming this one site and hands it to
	 * EventMgrImpl for the "template" target; the method itself reloads nothing and opens no
	 * transaction. Returns 0 once the event is handed over.
	 */
	@Override
	public int invalidateTemplateCache(String aSiteID)
	{
		try
		{
			Domain site = getDomainByUUID(aSiteID);
			String name = site.getDomainName();
			// The event takes a Vector of site names, here holding just this site's name.
			Vector<String> siteNames = new Vector<String>();
			siteNames.addElement(name);

			TemplateEvent event = new TemplateEvent("ReloadSiteTemplates", siteNames);
			Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Fire reload templates event for " + name);
			EventMgrImpl.getInstance().distributeEvent(event, "template");

			return 0;
    	}
    	catch ( Throwable ex )
    	{
			abortTransaction();
			Logger.log(LogScope.ERROR, "core", this, "core.StackTrace", ex);
			throw new SystemException(ex.toString());
    	}
	}
	
	
	/**
	 * Writes one localized display name in its own transaction, with the same commit and abort
	 * handling as invalidatePageCache.
	 */
	protected void setDomainDisplayName(Domain aDomain, String aDisplayName, LocaleInformation aLocale)
	{
		try
		{
	        beginTransaction();
	        aDomain.setDisplayName(aDisplayName, aLocale);
	        
        	if ( !commitTransaction() )
        	{
        		throw new OCAException();
        	}
    	}
    	catch ( OCAException ocae )
    	{
    		Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", ocae);
            throw new SystemException(ocae.toString());
    	}
		catch ( Throwable ex )
		{
	        abortTransaction();
	        Logger.log(LogScope.ERROR, "core", this, "core.StackTrace", ex);
	        throw new SystemException(ex.toString());
    	}
	}

	 
	 /**
	  * Runs every change from updateDomainAttributes inside one default-mode transaction. Any
	  * exception from the update, such as a bad preference number or an unknown UUID, aborts the
	  * transaction and becomes a SystemException. A successful commit returns an EntityResultCtnr
	  * with 0.
	  */
	 @Override
	 public EntityResultCtnr updateDomain(DomainCtnr aDomainCtnr)
	 {
		try
		{
			Domain domain = getDomainByUUID(aDomainCtnr.getUUID());
			beginDefaultModeTransaction();
            updateDomainAttributes(domain, aDomainCtnr);
            
        	// commitTransaction must run after every attribute write; a false result falls through
        	// to the OCAException below.
        	if (  commitTransaction() )
            {
            	return new EntityResultCtnr(0);
            }

        	throw new OCAException();
       	}
       	catch ( OCAException ocae )
       	{
       		Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", ocae);
           throw new SystemException(ocae.toString());
        }
		catch ( Throwable ex )
		{
            abortTransaction();
            Logger.log(LogScope.ERROR, "core", this, "core.StackTrace", ex);
            throw new SystemException(ex.toString());
        }
	 }
	 
	 
	 /**
	  * Applies the container in a fixed order: display name, description, site-only fields,
	  * status, free attributes, preferences, then cartridges. The locale comes from the
	  * container's own locale ID, so the container must carry a display name and description for
	  * that locale. A DomainCtnr built by createDomainCtnr meets this.
	  */
	 protected void updateDomainAttributes(Domain aDomain, DomainCtnr aDomainCtnr)
	 	throws Exception
	 {
		String localeID = aDomainCtnr.getLocaleID();
		LocaleInformation locale = getLocale(localeID);
	 	
		aDomain.setDisplayName(aDomainCtnr.getDisplayName(localeID), locale);
		aDomain.setDescription( aDomainCtnr.getDescription(), locale);
		
		// update site attributes
		if ( aDomain.isSite() )
		{
			aDomain.putString("defaultUnitDisplayName", aDomainCtnr.getDefaultUnitDisplayName(), locale);
			aDomain.setPageCachingAllowed(aDomainCtnr.getPageCachingAllowed());
			aDomain.setStaticContentMaxAge(aDomainCtnr.getStaticContentMaxAge());
		}
		
		// update domain status
		int status     = getDomainMgr().getDomainStatus(aDomain);
		int newStatus  = aDomainCtnr.getStatus();

		// Status is written only when it differs from the stored status, so re-sending the current
		// status never triggers the page-cache invalidation below.
		if ( status != newStatus )
		{
			switch ( newStatus )
			{
				// invalidate the page cache of a site moving to status 4
				case DomainBaseCtnr.STATUS_TOBEDELETED:
					if ( aDomain.isSite() )
					{
						getPageCacheMgr().invalidatePageCache(aDomain, false);
					}
				break;
							
				default:
				break;
			}
			
			getDomainMgr().setDomainStatus(newStatus, aDomain);
		}
		
		// The cast assumes the domain is a DomainPO; any other Domain type throws here, and
		// updateDomain then aborts.
		FreeAttributesMgr.getInstance().setAttributes((DomainPO)aDomain, aDomainCtnr.getAttributes(), locale);
		updatePreferences(aDomain, aDomainCtnr.getPreferences());
		updateCartridges(aDomain, aDomainCtnr.getCartridges());
	 }

	 
	 /**
	  * Non-site domains ignore the cartridges. For sites the array must not be null, because
	  * String.join would then throw.
	  */
	 protected void updateCartridges(Domain aDomain, String[] cartridges)
		throws SystemException
	 {
		if ( aDomain.isSite() )
		{
			// Names are joined with ":", so {"a","b"} becomes "a:b" and an empty array becomes "".
			getDomainMgr().setSystemCartridgeNames(String.join(":", cartridges), aDomain);
		}
	 }

	 
	 /**
	  * A null array means no preference changes. Each entry is parsed by its value type: type 1
	  * with "12" sets the int 12, while "1.5" with type 1 throws NumberFormatException. Any other
	  * type code is skipped without an error.
	  */
	 protected void updatePreferences(Domain aDomain, PreferenceCtnr[] ctnrs)
		throws SystemException, ValueTypeViolationException, CreateException
	 {
		if ( ctnrs == null )
		{
			return;
		}
		
		PreferenceCtnr ctnr;
		
		for ( int i = 0; i < ctnrs.length; i++ )
		{
			ctnr = ctnrs[i];
			
			int aValueType   = ctnr.valueType;
			String name      = ctnr.preferenceName;
			String value     = ctnr.value;
			
			switch ( aValueType )
			{
				case 1:
					getPreferenceMgr().setIntPreference(name, Integer.parseInt(value), aDomain);
					break;
						
				case 2:
					getPreferenceMgr().setDoublePreference(name, Double.parseDouble(value), aDomain);
					break;
		
				case 3:
					getPreferenceMgr().setStringPreference(name, value, aDomain);
					break;
			}       
		}
	 }

	 
	 /**
	  * Managers are looked up by name on each call rather than cached, so each getter call returns
	  * whatever NamingMgr currently holds for that name.
	  */
	 private DomainMgr getDomainMgr()
	 {
	 	return (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
	 }

	 
	 private PreferenceMgr getPreferenceMgr()
	 {
	 	return (PreferenceMgr)NamingMgr.getInstance().lookupManager("PreferenceMgr");
	 }


	 private LocaleMgr getLocaleMgr()
	 {
	 	return (LocaleMgr)NamingMgr.getInstance().lookupManager("LocaleMgr");
	 }
	 
	 
	 private PageCacheMgr getPageCacheMgr()
	 {
	 	return (PageCacheMgr)NamingMgr.getInstance().lookupManager("PageCacheMgr");
	 }
	 
}
