/*
 * Serves locale records from two lazily built caches, one keyed by locale ID and one by Java
 * Locale, each filled from the locale factory's full object list with every record detached.
 * Lookups, active-locale filtering and site checks read these caches. Per-site preferences, read
 * through the preference manager, name which locales a site allows and which one is its default.
 * determineRequestLocale chains the requested ID, the host's domain alias, the site default and
 * the "default" entry, and stores the result on the current request. createLocale and removeLocale
 * write records, and removal then rebuilds both caches through clearCache.
 */
package com.dralelor.beehive.core.internal.localization;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainAliasInfo;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.foundation.util.FilterCondition;
import com.dralelor.beehive.foundation.util.FilterIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public class LocaleMgrImpl extends ManagerImpl implements LocaleMgr
{
	
	/**
	 * Single shared instance, created at class load; the private constructor leaves getInstance as
	 * the only way to reach it.
	 */
	private static final LocaleMgrImpl instance = new LocaleMgrImpl();
	
	/**
	 * Cache keyed by locale ID in a TreeMap, so iteration follows sorted ID order; it is null
	 * until first built and again after clearCache.
	 */
	private Map<String, LocaleInformation> localeMap;

	/**
	 * Cache keyed by each record's Java Locale; if two records share a Java Locale, the later one
	 * in the factory's list replaces the earlier one.
	 */
	private Map<Locale, LocaleInformation> javaLocaleMap;
	
	private LocaleMgrImpl()
	{
		
	}
	
	public static LocaleMgrImpl getInstance()
	{
		return instance;
	}
	
	
	
	/**
	 * Builds a new record with its Java language and country keys and a fresh default
	 * regional-settings object tied to the system domain. The ID "default", in any letter case,
	 * also flags the record as the default locale. Neither cache is updated here.
	 */
	public LocaleInformation createLocale(String localeID, String languageKey, String countryKey) throws CreateException
	{
		LocaleInformationPOFactory factory = getLocaleFactory();
		LocaleInformationPO locale = factory.create(localeID);
		locale.setJavaLanguageKey(languageKey);
		locale.setJavaCountryKey(countryKey);
		RegionalSettingsPO settings = createRegionalSettings(locale);
		locale.setDefaultRegionalSettings(settings);
		
		if ("default".equalsIgnoreCase(localeID))
		{
			locale.setDefaultLocale(true);
		}
		
		return locale;
	}
	
	private RegionalSettingsPO createRegionalSettings(LocaleInformationPO locale) throws CreateException
	{
		return getRegionalSettingsPOFactory().create(locale);
	}
	


	public LocaleInformation getDefaultLocale()
	{
		// Looks up the exact key "default" in the case-sensitive TreeMap, so a record created as
		// "DEFAULT" is flagged as default but is not found here.
		return getLocaleMap().get("default");
	}

	public LocaleInformation getLocaleByID(String localeID)
	{
		// A null ID returns null before the map is touched, because TreeMap.get with natural
		// ordering rejects null keys.
		return localeID == null ? null : getLocaleMap().get(localeID);
	}

	
	public LocaleInformation getLocaleByJavaLocale(Locale locale)
	{
		// Matches with Locale.equals against the key from each record's getJavaLocale; no fallback
		// from a country-specific locale to its bare language is tried.
		return getJavaLocaleMap().get(locale);
	}
	

	public Iterator<LocaleInformation> createLocaleIterator()
	{
		// Wraps the full cache iterator and passes only records whose isActive is true; the cast
		// relies on the cache holding only LocaleInformationPO values, which getLocaleMap
		// guarantees.
		return new FilterIterator<LocaleInformation> (createCompleteLocaleIterator(), new FilterCondition()
		{
			private static final long serialVersionUID = 3605499317245695959L;

			public boolean isValid(Object anObject)
			{
				return ((LocaleInformationPO)anObject).isActive();
			}
		});
	}

	public Collection<LocaleInformation> getActiveLocales()
	{
		// The values are copied first because CollectionUtils.filter removes rejected elements in
		// place, which would otherwise strip them from the cache.
		Collection<LocaleInformation> allLocales = new ArrayList<LocaleInformation>(getLocaleMap().values());
		CollectionUtils.filter(allLocales, new Predicate(){
			public boolean evaluate(Object anObject)
			{
				return ((LocaleInformationPO) anObject).isActive();
			}
		});

		return allLocales;
	}
	
	public Iterator<LocaleInformation> createCompleteLocaleIterator()
	{
		// Returns a live iterator over the cache, including inactive records; a later clearCache
		// swaps in a new map and leaves this iterator on the old one.
		return  getLocaleMap().values().iterator();
	}
	
	

	public boolean isAllowedSiteLocale(Domain site, LocaleInformation locale)
	{
		// Rebuilds the allowed list from preferences on each call, then tests membership with
		// contains.
		return getAllowedSiteLocalesCollection(site).contains(locale);
	}
	
	public Iterator<LocaleInformation> getAllowedSiteLocales(Domain site)
	{
		return getAllowedSiteLocalesCollection(site).iterator();
	}
	
	
	private Collection<LocaleInformation> getAllowedSiteLocalesCollection(Domain site)
	{
		// Unlike getAllowedSiteLocaleList, a null or empty preference yields no locales here
		// rather than all active ones.
		ArrayList<LocaleInformation> result = new ArrayList<LocaleInformation>();
		String config = null;
		try
		{
			config = getPreferenceMgr().getStringPreference("AllowedSiteLocales", site);
		}
		catch (Exception ex)
		{
			// If the preference read throws, the list holds the "default" record when it exists
			// and is active, and is otherwise empty.
			config = "default";
		}

		// String.split keeps empty tokens between separators, such as "a;;b", and those match no
		// locale; a null preference value yields no locales.
		for (String localeID : (config == null ? new String[0] : config.split(";")))
		{
			LocaleInformation locale = getLocaleByID(localeID);
			if (locale != null && locale.isActive())
			{
				result.add(locale);
			}
		}
		
		return result;
	}
	
	public LocaleInformation getDefaultSiteLocale(Domain site)
	{
		String config = null;
		try
		{
			config = getPreferenceMgr().getStringPreference("DefaultSiteLocale", site);
		}
		catch (Exception ex)
		{
			// A failed read falls back to "default"; a null preference reaches getLocaleByID and
			// returns null. The result is not checked for being active or allowed.
			config = "default";
		}
		return getLocaleByID(config);
	}
		
	
	
	/**
	 * Both fields are nulled under the lock and then rebuilt outside it, so callers see fresh maps
	 * once this returns. If another thread triggers a rebuild in between, the double check in the
	 * getters still limits it to one build per map.
	 */
	public void clearCache()
	{
		synchronized(this)
		{
			localeMap = null;
			javaLocaleMap = null;			
		}
		getLocaleMap();
		getJavaLocaleMap();
	}
	
	private PreferenceMgr getPreferenceMgr()
	{
		// Looked up by name on each call rather than kept in a field.
		return (PreferenceMgr) NamingMgr.getInstance().lookupManager("PreferenceMgr");
	}
	
	private LocaleInformationPOFactory getLocaleFactory()
	{
		return (LocaleInformationPOFactory) NamingMgr.getInstance().lookupFactory(LocaleInformationPO.class);
	}
	
	private RegionalSettingsPOFactory getRegionalSettingsPOFactory()
	{
		return (RegionalSettingsPOFactory) NamingMgr.getInstance().lookupFactory(RegionalSettingsPO.class);
	}
	
	
	
	/**
	 * Determines the locale for the current request by using multiple fall-back logic.
	 * This sets the found locale to the current request.
	 */
	public void determineRequestLocale(Domain currentDomain, String localeID, String hostName, String userAgent)
	{
		// Each step runs only while locale is still null, in this order: request ID, domain alias
		// (only when a host name is given), DefaultSiteLocale, then the default record. The last
		// two steps are not checked against the allowed list. Example: ID "fr", active but outside
		// AllowedSiteLocales "en;de", is dropped and the alias step decides.
		try
		{
			LocaleInformation locale = null;
			List<LocaleInformation> allowedLocaleList = getAllowedSiteLocaleList(currentDomain);
			
			// check for the requested locale
			if (!"-".equals(localeID)) {
				locale = getLocaleByID(localeID);
				if (locale != null && allowedLocaleList.contains(locale))
				{
					Logger.log(LogScope.DEBUG, "core", this, "Request locale is allowed and used.", localeID);
				}
				else {
					locale = null;
					Logger.log(LogScope.DEBUG, "core", this, "Request locale is not allowed and replaced by a valid locale.", localeID);
				}
			}

			// check for a domain alias that has a locale set
			if (locale == null && hostName != null)
			{
				locale = getLocaleByDomainAlias(allowedLocaleList, currentDomain, hostName, userAgent);
			}
			
			// check for locale set as 'default site locale' for site
			if (locale == null) {
				locale = getLocaleByDefaultSiteLocale(allowedLocaleList, currentDomain);
			}
			
			// default locale fall-back
			if (locale == null) {
				locale = getDefaultLocale();
				Logger.log(LogScope.DEBUG, "core", this, "Use the default locale ", locale);
			}
			
			// final fall-back to locale called 'default'
			if (locale == null) {
				locale = getLocaleByID("default");
				Logger.log(LogScope.DEBUG, "core", this, "Final locale fallback: the 'default' locale is used.", locale);
			}

			// Sets the locale on the current request even when every step returned null.
			Request.getCurrent().setLocale(locale);
		} catch (SystemException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Turns any preference failure into null, so callers treat a failed read like a missing
	 * preference.
	 */
	private String getStringPreference(String preferenceName, Domain domain) {
		try
		{
			return getPreferenceMgr().getStringPreference(preferenceName, domain);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * A missing, failed or empty preference allows every active locale; otherwise each
	 * ";"-separated ID is kept only if it exists and is active. StringTokenizer skips empty
	 * tokens, so "en;;de" leads to two lookups.
	 */
	private List<LocaleInformation> getAllowedSiteLocaleList(Domain site) {
		List<LocaleInformation> allowedLocaleList = new ArrayList<LocaleInformation>();
		String allowedSiteLocalesPref = getStringPreference("AllowedSiteLocales", site);
		if (allowedSiteLocalesPref != null && allowedSiteLocalesPref.length() > 0)
		{
			Logger.log(LogScope.DEBUG, "core", this, "Preference 'AllowedSiteLocales' found for site.", allowedSiteLocalesPref);
			StringTokenizer st = new StringTokenizer(allowedSiteLocalesPref, ";");
			while (st.hasMoreTokens())
			{
				LocaleInformation locale = getLocaleByID(st.nextToken());
				if (locale != null && locale.isActive())
				{
					allowedLocaleList.add(locale);
				}
			}
		}
		else {
			Logger.log(LogScope.DEBUG, "core", this, "Preference 'AllowedSiteLocales' not found for site or empty preference value. Therefore, all active locales are allowed.");
			allowedLocaleList.addAll(getActiveLocales());
		}
		return allowedLocaleList;
	}

	/**
	 * Asks the domain for the alias matching the host name and user agent. The alias's locale ID
	 * is used only if it resolves to a record in the allowed list; otherwise null is returned so
	 * the caller moves to the next step.
	 */
	private LocaleInformation getLocaleByDomainAlias(List<LocaleInformation> allowedLocaleList, Domain currentDomain, String hostName, String userAgent) {
		LocaleInformation locale = null;
		DomainAliasInfo aliasInfo = currentDomain.getInfoForDomainAlias(hostName, userAgent);
		if (aliasInfo != null && aliasInfo.getDefaultLocale() != null)
		{
			Logger.log(LogScope.DEBUG, "core", this, "Locale found in domain alias information.", aliasInfo.getDefaultLocale());
			locale = getLocaleByID(aliasInfo.getDefaultLocale());
			// if found it needs to be in the list of allowed locales 
			if (locale != null) {
				if (!allowedLocaleList.contains(locale)) {
					locale = null;
					Logger.log(LogScope.DEBUG, "core", this, "Locale found in domain alias information is not allowed in current site.", aliasInfo.getDefaultLocale());
				}
				else {
					Logger.log(LogScope.DEBUG, "core", this, "Locale found in domain alias information is allowed and used.", aliasInfo.getDefaultLocale());
				}
			}
			else {
				Logger.log(LogScope.DEBUG, "core", this, "Locale found in domain alias information does not exist.", aliasInfo.getDefaultLocale());
			}
		}
		return locale;
	}

	/**
	 * Applies the same exists-and-allowed check as the alias step to the DefaultSiteLocale
	 * preference, read through the null-on-failure helper.
	 */
	private LocaleInformation getLocaleByDefaultSiteLocale(List<LocaleInformation> allowedLocaleList, Domain currentDomain) {
		LocaleInformation locale = null;
		String defaultSiteLocale = getStringPreference("DefaultSiteLocale", currentDomain);
		if (defaultSiteLocale != null)
		{
			Logger.log(LogScope.DEBUG, "core", this, "Preference 'DefaultSiteLocale' found for current site.", defaultSiteLocale);
			locale = getLocaleByID(defaultSiteLocale);
			// if found it needs to be in the list of allowed locales 
			if (locale != null) {
				if (!allowedLocaleList.contains(locale)) {
					locale = null;
					Logger.log(LogScope.DEBUG, "core", this, "Locale configured in preference 'DefaultSiteLocale' is not allowed in current site.", defaultSiteLocale);
				}
				else {
					Logger.log(LogScope.DEBUG, "core", this, "Locale configured in preference 'DefaultSiteLocale' is allowed and used.", defaultSiteLocale);
				}
			}
			else {
				Logger.log(LogScope.DEBUG, "core", this, "Locale configured in preference 'DefaultSiteLocale' does not exist.", defaultSiteLocale);
			}
		}
		return locale;
	}

	/**
	 * Double-checked lazy build: the unlocked read returns an existing map, and the lock with a
	 * second null check stops two threads from both building it. The map is filled in a local
	 * variable before assignment, so the field is never set to a partly filled map.
	 */
	private Map<String, LocaleInformation> getLocaleMap()
	{
		// checks for an existing cache
		if (localeMap != null)
		{
			return localeMap;
		}
		synchronized (this)
		{
			// double checking (see above)
			if (localeMap == null)
			{
				Map<String, LocaleInformation> temp = new TreeMap<String, LocaleInformation>();
				for (LocaleInformationPO locale : getLocaleFactory().getAllObjects())
				{
					// Each record is detached before caching; removeLocale reattaches it before
					// deleting.
					locale.ormDetach();
					// If the factory returned two records with the same ID, the later one would
					// win.
					temp.put(locale.getLocaleID(), locale);
				}
				localeMap = temp;
			}
		}
		return localeMap;
	}
	
	
	private Map<Locale, LocaleInformation> getJavaLocaleMap()
	{
		// checks for an existing cache
		if (javaLocaleMap != null)
		{
			return javaLocaleMap;
		}
		synchronized (this)
		{
			// double checking (see above)
			if (javaLocaleMap == null)
			{
				// Reads the factory's objects a second time instead of reusing the ID map.
				Map<Locale, LocaleInformation> temp = new HashMap<Locale, LocaleInformation>();
				for (LocaleInformationPO locale : getLocaleFactory().getAllObjects())
				{
					locale.ormDetach();
					temp.put(locale.getJavaLocale(), locale);
				}
				javaLocaleMap = temp;
			}
		}
		return javaLocaleMap;
	}
	
	/**
	 * Removes a locale from the persistent store.
	 * 
	 * @param localeInformation - the locale to remove.
	 */
	public void removeLocale(LocaleInformation localeInformation) {
		// Checked only when assertions are enabled; otherwise a non-PO argument fails at the cast
		// with ClassCastException.
		assert(localeInformation instanceof LocaleInformationPO);
		LocaleInformationPO localeInformationPO = (LocaleInformationPO) localeInformation;
		Logger.log(LogScope.DEBUG, "core", this, "Removing locale: " + localeInformation.getLocaleID());
		// The detached cached record is reattached so it can be removed. Its regional settings are
		// removed first, then the locale itself, and then both caches are rebuilt.
		localeInformationPO.ormAttach();
		localeInformationPO.getDefaultRegionalSettings().remove();
		localeInformationPO.remove();
		clearCache();
	}
}
