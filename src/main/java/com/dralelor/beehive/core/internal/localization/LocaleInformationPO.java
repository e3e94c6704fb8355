/*
 * Persistent, audited locale record keyed by a locale ID such as "de_CH", which is split at its
 * first underscore into a language part and a country part. The static AttributeAccessor fields
 * describe the columns, and the getters and setters read and write this instance's values through
 * them. Fallback goes from a country locale to its language locale, then to the manager's default
 * locale; the default locale has none. The AV context methods build on that same chain. The Java
 * Locale is built lazily from the stored language and country keys and then cached. Most
 * formatting calls are passed on to the RegionalSettingsPO named by defaultRegionalSettingsID.
 */
package com.dralelor.beehive.core.internal.localization;

import com.dralelor.beehive.core.capi.audit.AuditAction;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.currency.StaticMoneyFormat;
import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.DefaultContext;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.localization.LocaleHelper;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.audit.AuditUtils;
import com.dralelor.beehive.foundation.quantity.StaticDateFormat;
import com.dralelor.beehive.foundation.quantity.StaticDecimalFormat;
import com.dralelor.beehive.foundation.quantity.StaticQuantityFormat;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.audit.AuditRecords;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
* Persistent ORM entity to store information about one locale.
*
*/
@ORMClass(primaryKeyClass=LocaleInformationPOKey.class,
          factoryClass=LocaleInformationPOFactory.class, audited = true)
public class LocaleInformationPO
extends ORMObject
implements LocaleInformation
{
	/**
	 * Marks the default locale. The column default is 0, i.e. false, and getFallback returns null
	 * for a record with this flag set.
	 */
	@ORMAttribute(columnName="LEADLOCALEFLAG", defaultValue="0")
	public static AttributeAccessor<Boolean> defaultLocaleFlag;

	/**
	 * Primary key and audit ID. The part before the first underscore is the language ID, and the
	 * part after it is the country ID.
	 */
	@ORMAttribute(columnType="VARCHAR(10)", primaryKey=true, required=true,  audited = true, auditID = "ID")
	public static AttributeAccessor<String> localeID;

	@ORMAttribute(columnType="VARCHAR(6)")
	public static AttributeAccessor<String> javaLanguageKey;

	@ORMAttribute(columnType="VARCHAR(7)")
	public static AttributeAccessor<String> javaCountryKey;

	/**
	 * Holds the UUID of a RegionalSettingsPO, written by setDefaultRegionalSettings; almost every
	 * format method below resolves it on each call.
	 */
	@ORMAttribute(columnType="VARCHAR(28)")
	public static AttributeAccessor<String> defaultRegionalSettingsID;

	@ORMAttribute(audited = true, auditID = "active")
	public static AttributeAccessor<Boolean> activeFlag;
	
	@ORMAttribute(oca = true)
	public static AttributeAccessor<Integer> oca;
	
	/**
	 * Cache for getJavaLocale. Once built, it is not rebuilt, so later changes to the language or
	 * country key on this instance do not reach it.
	 */
	private Locale javaLocale = null;

	/**
	 * The audit ID is the locale ID itself.
	 */
	protected String createAuditID()
	{
		return getLocaleID();
	}

	protected List<AuditPath> createAuditPaths()
	{
		List<AuditPath> basePaths = AuditUtils.createAuditPath(1000, "Sites", 1000, "Sites");
		return AuditUtils.createAuditPathsKeepNamespace(this, basePaths);
	}

	@Override
	public LocaleInformation getFallback()
	{
		// Trace: "de_CH" is not the default and has country "CH", so the language locale "de" is
		// looked up. If the manager has no "de", the default locale is returned. A plain "de" goes
		// straight to the default locale.
		LocaleMgr localeMgr = (LocaleMgr) NamingMgr.getInstance().lookupManager("LocaleMgr");
		if (isDefaultLocale())
		{
			return null;
		}

		// A language-only locale has no level between it and the default, so it falls back
		// directly to the default locale.
		if (isLanguageLocale())
		{
			return localeMgr.getDefaultLocale();
		}

		// The language locale is looked up twice here when it exists; a null result from the
		// lookup is treated as not found.
		return ((getLanguageLocale() != null) ? getLanguageLocale() : localeMgr.getDefaultLocale());
	}

	/**
	 *
	 * @return allows one to determine if the target locale is a language locale
	 */
	public boolean isLanguageLocale()
	{
		// True when the ID has no underscore or ends with one, e.g. "de" or "de_".
		return StringUtils.isEmpty(this.getLocaleCountryID());
	}

	private LocaleInformation getLanguageLocale()
	{
		// Asks the manager for the record whose ID is this locale's language part, e.g. "de" for
		// "de_CH".
		LocaleMgr localeMgr = (LocaleMgr) NamingMgr.getInstance().lookupManager("LocaleMgr");
		return localeMgr.getLocaleByID(getLocaleLanguageID());
	}

	/**{@inheritDoc} */
	@Override
	public void setActiveSafe(boolean active)
	{
		// transient objects are attached for the update and detached again
		if (ormIsTransient())
		{
			// The detach after the write returns the object to the transient state the caller held
			// it in.
			ormAttach();
			setActive(active);
			ormDetach();
		}
		else
		{
			setActive(active);
		}
	}
	
	public RegionalSettingsPO getDefaultRegionalSettings()
		throws SystemException
	{
		// A null or empty ID means no settings are linked, and null is returned without any
		// lookup.
		String defaultRegionalSettingsID = LegacyUtils.safeGet(getDefaultRegionalSettingsID());
		if (StringUtils.isEmpty(defaultRegionalSettingsID))
		{
			return null;
		}

		try
		{
			RegionalSettingsPOFactory settingsHome 
				= (RegionalSettingsPOFactory) NamingMgr.getInstance().lookupFactory(RegionalSettingsPO.class);

			// The stored UUID is used directly as the RegionalSettingsPO primary key.
			return settingsHome.getObjectByPrimaryKey(defaultRegionalSettingsID);
		}
		catch (Exception ex)
		{
			// Any failure during lookup is only logged at debug level, and the method then returns
			// null.
			Logger.log(LogScope.DEBUG, "core", this, "core.Exception", ex );
		}
		return null;
	}

	public void setDefaultRegionalSettings(RegionalSettingsPO aRegionalSettings)
	    throws SystemException 
	{
		// Passing null clears the link; otherwise the settings' UUID becomes the stored ID.
		if ( aRegionalSettings == null )
		{
			setDefaultRegionalSettingsID(null);
		}
		else
		{
			setDefaultRegionalSettingsID(aRegionalSettings.getUUID());
		}
	}

	/**{@inheritDoc} */
	@Override
	public Locale getJavaLocale()
	    throws SystemException
	{
		if ( javaLocale == null )
		{
			String language = LegacyUtils.safeGet(this.getJavaLanguageKey());
			String country = LegacyUtils.safeGet(this.getJavaCountryKey());

			// Both keys are required. If either is missing, a SystemException naming the locale ID
			// is thrown and nothing is cached, so the next call tries again.
			if ( language == null || country == null )
			{
				throw new SystemException( "Java language or country not set in LocaleInformationPO <" + getLocaleID() + ")");
			}
			
			javaLocale = LocaleHelper.createLocale( language, country );
		}
	
		return javaLocale;
	}

	/**{@inheritDoc} */
	@Override
	public String getLanguage() throws SystemException
	{
		// This getter and the three below all go through getJavaLocale, so they share its
		// SystemException when a key is missing.
		return getJavaLocale().getLanguage();
	}
	
	/**{@inheritDoc} */
	@Override
	public String getCountry() throws SystemException
	{
		return getJavaLocale().getCountry();
	}
	
	/**{@inheritDoc} */
	@Override
	public String getISO3Language() throws SystemException
	{
		return getJavaLocale().getISO3Language();
	}
	
	/**{@inheritDoc} */
	@Override
	public String getISO3Country() throws SystemException
	{
		return getJavaLocale().getISO3Country();
	}

	public String getDisplayLanguage(LocaleInformationPO forLocale)
	    throws SystemException
	{
		// forLocale's Java locale sets the language the name is written in; e.g. a "de" locale
		// shown for a French locale gives "allemand".
		return getJavaLocale().getDisplayLanguage(forLocale.getJavaLocale());
	}

	public String getDisplayCountry(LocaleInformationPO forLocale)
	    throws SystemException
	{
		return getJavaLocale().getDisplayCountry(forLocale.getJavaLocale());
	}

	@Override
	public String getDisplayName(LocaleInformation forLocale)
	    throws SystemException
	{
		// The cast requires the passed LocaleInformation to be a LocaleInformationPO; any other
		// implementation throws ClassCastException.
		return getDisplayName((LocaleInformationPO) forLocale);
	}

	public String getDisplayName(LocaleInformationPO forLocale)
	    throws SystemException
	{
		// The record with ID "default" gets a fixed label and never calls getJavaLocale, so it
		// needs no language or country keys.
		if (getLocaleID().equals("default"))
		{
			return "Default";
		}
		return getJavaLocale().getDisplayName(forLocale.getJavaLocale());
	}

	/**{@inheritDoc} */
	@Override
	public String getLocaleLanguageID()
	{
		// Example: "en_US" gives "en"; "en", which has no underscore, is returned whole.
		String id = getLocaleID();
		int index = id.indexOf('_');
		if (index == -1)
		{
			return id;
		}
		
		return id.substring(0, index);
	}

	/**{@inheritDoc} */
	@Override
	public String getLocaleCountryID()
	{
		String id = getLocaleID();
		int index = id.indexOf('_');

		// Example: "en_US" gives "US", while "en" and "en_" both give "", which isLanguageLocale
		// reads as a language locale.
		if (index == -1 || index + 1 == id.length())
		{
			return "";
		}
		return id.substring(index + 1);
	}

	/**{@inheritDoc} */
	@Override
	public String getXMLLocaleID() throws SystemException
	{
		// Built from the stored Java language and country keys, not from the locale ID.
		return LocaleHelper.createXMLLocaleID(
				LegacyUtils.safeGet(this.getJavaLanguageKey()), 
				LegacyUtils.safeGet(this.getJavaCountryKey()));
	}

	/**{@inheritDoc} */
	@Override
	public void setRegionalAttribute(String attributeName, String attributeValue)
		throws SystemException
	{
		// An empty value removes the attribute, but only if the settings currently hold it; a
		// non-empty value sets it. attributeValue itself must not be null.
		if (attributeValue.length() == 0)
		{
			if (getDefaultRegionalSettings().getRegionalAttribute(attributeName) != null)
			{
				getDefaultRegionalSettings().removeAttribute(attributeName);
			}
		}
		else
		{
				getDefaultRegionalSettings().setRegionalAttribute(attributeName, attributeValue);
		}
	}

	/**{@inheritDoc} */
	@Override
	public String getRegionalAttribute(String attributeName)
		throws SystemException
	{
		return getDefaultRegionalSettings().getRegionalAttribute(attributeName);
	}

	/**{@inheritDoc} */
	@Override
	public StaticDateFormat getDateFormatForStyle(int style, TimeZone timezone)
		throws SystemException
	{
			// From here through getQuantityFormat, each method calls getDefaultRegionalSettings
			// again, so every call repeats the factory lookup by primary key.
			return getDefaultRegionalSettings().getDateFormatForStyle(style, timezone);
	}

	/**{@inheritDoc} */
	@Override
	public StaticDateFormat getDateFormatForPattern(String pattern, TimeZone timezone)
		throws SystemException
	{
		return getDefaultRegionalSettings().getDateFormatForPattern(pattern, timezone);
	}

	/**{@inheritDoc} */
	@Override
	public StaticDateFormat getDateFormat(TimeZone timezone)
		throws SystemException
	{
		return getDefaultRegionalSettings().getDateFormat(timezone);
	}

	/**{@inheritDoc} */
	@Override
	public StaticMoneyFormat getMoneyFormatForStyle(int style)
		throws SystemException
	{
		return getDefaultRegionalSettings().getMoneyFormatForStyle(style);
	}

	/**{@inheritDoc} */
	@Override
	public StaticMoneyFormat getMoneyFormatForPattern(String pattern)
		throws SystemException
	{
		return getDefaultRegionalSettings().getMoneyFormatForPattern(pattern);
	}

	/**{@inheritDoc} */
	@Override
	public StaticMoneyFormat getMoneyFormat()
		throws SystemException
	{
		return getDefaultRegionalSettings().getMoneyFormat();
	}

	/**{@inheritDoc} */
	@Override
	public String getMoneyDecimalSeparator()
	{
		return getDefaultRegionalSettings().getMoneyDecimalSeparator();
	}

	/**{@inheritDoc} */
	@Override
	public StaticDecimalFormat getDecimalFormatForStyle(int style)
		throws SystemException
	{
		return getDefaultRegionalSettings().getDecimalFormatForStyle(style);
	}

	/**{@inheritDoc} */
	@Override
	public StaticDecimalFormat getDecimalFormatForPattern(String pattern)
		throws SystemException
	{
		return getDefaultRegionalSettings().getDecimalFormatForPattern(pattern);
	}

	/**{@inheritDoc} */
	@Override
	public StaticDecimalFormat getDecimalFormat()
		throws SystemException
	{
		return getDefaultRegionalSettings().getDecimalFormat();
	}

	/**{@inheritDoc} */
	@Override
	public StaticDecimalFormat getIntegerFormatForStyle(int style)
		throws SystemException
	{
		return getDefaultRegionalSettings().getIntegerFormatForStyle(style);
	}

	/**{@inheritDoc} */
	@Override
	public StaticDecimalFormat getIntegerFormatForPattern(String pattern)
		throws SystemException
	{
		return getDefaultRegionalSettings().getIntegerFormatForPattern(pattern);
	}

	/**{@inheritDoc} */
	@Override
	public StaticDecimalFormat getIntegerFormat()
		throws SystemException
	{
		return getDefaultRegionalSettings().getIntegerFormat();
	}

	/**{@inheritDoc} */
	@Override
	public StaticQuantityFormat getQuantityFormatForStyle(int style)
		throws SystemException
	{
		return getDefaultRegionalSettings().getQuantityFormatForStyle(style);
	}

	/**{@inheritDoc} */
	@Override
	public StaticQuantityFormat getQuantityFormatForPattern(String pattern)
		throws SystemException
	{
		return getDefaultRegionalSettings().getQuantityFormatForPattern(pattern);
	}

	/**{@inheritDoc} */
	@Override
	public StaticQuantityFormat getQuantityFormat()
		throws SystemException
	{
		return getDefaultRegionalSettings().getQuantityFormat();
	}

///////////////////////////////////////////////////////////////////////////////
////////////////////////  B E G I N   A V C O N T E X T  //////////////////////
/////////////////////////////////////////////////////////////////////////////
	
	@Override
	public String getContextID()
	{
		// The context ID is the locale ID, so locale contexts are identified the same way as
		// locale records.
		return getLocaleID();
	}

	@Override
	public AVContext getFallbackContext()
	{
		// The default locale has no fallback, so DefaultContext is used instead. Otherwise the
		// fallback found by getFallback, called a second time here, is cast to AVContext.
		return getFallback() != null ? (AVContext) getFallback() : DefaultContext.getInstance();
	}

	@Override
	public boolean isLocalizable()
	{
		// Locale contexts are localizable but not site-specific. They also report false from
		// isDefaultContext, even for the default locale, because the default context is
		// DefaultContext.
		return true;
	}	

	@Override
	public boolean isSiteSpecific()
	{
		return false;
	}

	@Override
	public boolean isDefaultContext()
	{
		return false;
	}

///////////////////////////////////////////////////////////////////////////////
/////////////////////////  E N D   A V C O N T E X T   ///////////////////////
/////////////////////////////////////////////////////////////////////////////

	public void auditNew(AuditRecords records)
	{
		// Each of the three audit hooks logs one event for this record, tagged with its action and
		// carrying the given records.
		Logger.logAuditEvent(this, AuditAction.CREATE, records);
	}

	public void auditUpdate(AuditRecords records)
	{
		Logger.logAuditEvent(this, AuditAction.UPDATE, records);
	}

	/**{@inheritDoc} */
	@Override
	public void auditDelete(AuditRecords records)
	{
		Logger.logAuditEvent(this, AuditAction.DELETE, records);
	}

	/*
	 * ============ BEGIN MANAGED CODE ============
	 */

	/**
	 * Getter for attribute defaultLocaleFlag. 
	 */
	public boolean isDefaultLocale()
	{
		return defaultLocaleFlag.get(this);
	}
	
	/**
	 * Setter for attribute defaultLocaleFlag. 
	 */
	public void setDefaultLocale(boolean aFlag)
	{
		defaultLocaleFlag.set(this, aFlag);
	}
	
	/**
	 * Getter for attribute localeID. 
	 */
	public String getLocaleID()
	{
		// There is no setter for the primary key; its value is given when
		// LocaleInformationPOFactory.create builds the record.
		return localeID.get(this);
	}


	/**
	 * Getter for attribute javaLanguageKey. 
	 */
	public String getJavaLanguageKey()
	{
		return javaLanguageKey.get(this);
	}
	
	/**
	 * Setter for attribute javaLanguageKey. 
	 */
	public void setJavaLanguageKey(String aValue)
	{
		javaLanguageKey.set(this, aValue);
	}
	
	/**
	 * Getter for attribute javaCountryKey. 
	 */
	public String getJavaCountryKey()
	{
		return javaCountryKey.get(this);
	}
	
	/**
	 * Setter for attribute javaCountryKey. 
	 */
	public void setJavaCountryKey(String aValue)
	{
		javaCountryKey.set(this, aValue);
	}
	
	/**
	 * Getter for attribute defaultRegionalSettingsID. 
	 */
	public String getDefaultRegionalSettingsID()
	{
		return defaultRegionalSettingsID.get(this);
	}

	/**
	 * Setter for attribute defaultRegionalSettingsID. 
	 */
	public void setDefaultRegionalSettingsID(String aValue)
	{
		// There is no cache on this link, so a new ID changes which settings the format methods
		// use from the next call on.
		defaultRegionalSettingsID.set(this, aValue);
	}

	/**
	 * Getter for attribute activeFlag. 
	 */
	public boolean isActive()
	{
		return activeFlag.get(this);
	}
	
	/**
	 * Setter for attribute activeFlag. 
	 */
	public void setActive(boolean aFlag)
	{
		// Writes directly; setActiveSafe wraps this with attach and detach for transient objects.
		activeFlag.set(this, aFlag);
	}

	public int getOca()
	{
		return oca.get(this);
	}
	
	/*
	 * ============ END MANAGED CODE ============
	 */
}
