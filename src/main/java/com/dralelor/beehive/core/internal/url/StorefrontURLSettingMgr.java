/*
 * Reads and writes per-domain storefront URL settings stored as StorefrontURLSettingPO rows. Rows
 * are found by domain UUID, type code and setting name. Two static tables hold, for each known
 * setting name, the type code it is stored under and an optional default string. get returns a
 * stored value or the default, and set updates an existing row or creates one. Names missing from
 * the type table are ignored: get returns null and set does nothing. Exceptions from either method
 * are logged rather than thrown.
 */
package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;

import java.util.HashMap;
import java.util.Map;

public class StorefrontURLSettingMgr extends ManagerImpl
{
	public static final String REGISTRY_NAME = "StorefrontURLSettingMgr";

	/**
	 * Maps each setting name to its row's type code; membership in this map is also what makes a
	 * name usable by get and set.
	 */
	private static Map<String, Integer> nameTypeMap;
	/**
	 * The four rule settings have no entry here, so get returns null for them until a value is
	 * stored.
	 */
	private static Map<String, String> nameDefaultValueMap;

	/**
	 * Created on the first getInstance call.
	 */
	private static StorefrontURLSettingMgr instance;
	static
	{
		nameTypeMap = new HashMap<String, Integer>(20);
		nameDefaultValueMap = new HashMap<String, String>(10);

		// general settings are stored with type code 0
		nameTypeMap.put("URLLocaleMappingType", 0);
		nameTypeMap.put("URLLocaleParameterName", 0);
		nameTypeMap.put("LowerCaseStorefrontURLs", 0);
		nameTypeMap.put("CustomReplacementRules", 0);
		nameTypeMap.put("StorefrontURLsBlankSubstitute", 0);

		nameDefaultValueMap.put("URLLocaleMappingType",
				"0");

		nameDefaultValueMap.put("URLLocaleParameterName",
				"lang");

		nameDefaultValueMap.put("LowerCaseStorefrontURLs",
				"false");

		nameDefaultValueMap.put("CustomReplacementRules",
				"false");

		nameDefaultValueMap.put("StorefrontURLsBlankSubstitute",
				"%20");

		// Category and product settings share CATEGORY_URL's code, 2.
		nameTypeMap.put("ProductURLRule", StorefrontURLType.CATEGORY_URL.getTypeCode());
		nameTypeMap.put("ProductPageURLOverrideEnabled",
				StorefrontURLType.CATEGORY_URL.getTypeCode());
		nameTypeMap.put("CatalogCategoryURLRule", StorefrontURLType.CATEGORY_URL.getTypeCode());
		nameTypeMap.put("CategoryPageURLOverrideEnabled",
				StorefrontURLType.CATEGORY_URL.getTypeCode());
		nameTypeMap.put("ProductSKUSeparator", StorefrontURLType.CATEGORY_URL.getTypeCode());
		nameTypeMap.put("CategoryTrailingSlash", StorefrontURLType.CATEGORY_URL.getTypeCode());

		nameDefaultValueMap.put("ProductPageURLOverrideEnabled",
				"false");

		nameDefaultValueMap.put("CategoryPageURLOverrideEnabled",
				"false");

		nameDefaultValueMap.put("ProductSKUSeparator",
				"/");

		nameDefaultValueMap.put("CategoryTrailingSlash",
				"false");

		// Content and folder settings share FOLDER_URL's code, 3.
		nameTypeMap.put("ContentURLRule", StorefrontURLType.FOLDER_URL.getTypeCode());
		nameTypeMap.put("ContentPageURLOverrideEnabled",
				StorefrontURLType.FOLDER_URL.getTypeCode());
		nameTypeMap.put("FolderURLRule", StorefrontURLType.FOLDER_URL.getTypeCode());
		nameTypeMap.put("FolderPageURLOverrideEnabled",
				StorefrontURLType.FOLDER_URL.getTypeCode());
		nameTypeMap.put("ContentIDSeparator", StorefrontURLType.FOLDER_URL.getTypeCode());
		nameTypeMap.put("FolderTrailingSlash", StorefrontURLType.FOLDER_URL.getTypeCode());

		nameDefaultValueMap.put("ContentPageURLOverrideEnabled",
				"false");

		nameDefaultValueMap.put("FolderPageURLOverrideEnabled",
				"false");

		nameDefaultValueMap.put("ContentIDSeparator",
				"/");

		nameDefaultValueMap.put("FolderTrailingSlash",
				"false");
	}

	private StorefrontURLSettingMgr()
	{
		super();
	}

	public static StorefrontURLSettingMgr getInstance()
	{
		if (instance == null)
		{
			instance = new StorefrontURLSettingMgr();
		}
		return instance;
	}

	public String get(Domain domain, String name)
	{
		String result = null;

		if (nameTypeMap.containsKey(name))
		{
			try
			{
				StorefrontURLSettingPO po = getSetting(domain, name);
				// The default is used only when no row exists, so a stored row whose value is null
				// returns null.
				if (po == null)
				{
					result = nameDefaultValueMap.get(name);
				}
				else
				{
					result = po.getValue();
				}
			}
			catch (Exception ex)
			{
				// Any failure, including a null domain in getSetting, is logged here, and get then
				// returns null.
				Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
			}
		}

		return result;
	}

	public void set(Domain domain, String name, String value)
	{
		if (nameTypeMap.containsKey(name))
		{
			try
			{
				StorefrontURLSettingPO po = getSetting(domain, name);
				// With no existing row, a new one is created under the type code taken from the
				// name's table entry.
				if (po == null)
				{
					getFactory().create(domain, name, value, nameTypeMap.get(name));
				}
				else
				{
					po.setValue(value);
				}
			}
			catch (Exception ex)
			{
				// A failed write is only logged, so the caller cannot tell it from success.
				Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
			}
		}
	}

	private StorefrontURLSettingPO getSetting(Domain domain, String name)
	{
		// Because the type code is looked up from the name, a given name always queries the same
		// type. For example, "ProductSKUSeparator" queries with type 2.
		return getFactory().getObjectBySecondaryKey("domainid=? AND type=? AND name=?",
				new Object[] { domain.getUUID(), nameTypeMap.get(name), name });
	}

	private StorefrontURLSettingPOFactory getFactory()
	{
		// Looks the factory up through NamingMgr on every call instead of keeping a reference.
		return (StorefrontURLSettingPOFactory) NamingMgr.getInstance().lookupFactory(StorefrontURLSettingPO.class);
	}
}
