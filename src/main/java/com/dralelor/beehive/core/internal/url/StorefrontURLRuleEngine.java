package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.url.StorefrontURLMgr;

/**
 * StorefrontURLRuleEngine provides useful methods used during the rule generation and rule evaluation.
 */
public class StorefrontURLRuleEngine
{
	/**
	 * The static singleton instance of this class.
	 */
	private static StorefrontURLRuleEngine instance = new StorefrontURLRuleEngine();

	/**
	 * Final so the delegate cannot change after construction; all cached lookups below go through
	 * it.
	 */
	private final StorefrontURLMgr storefrontURLMgr;

	/**
	 * Helpers start null and must be set through the setters before isValidProduct or
	 * isValidContent is called.
	 */
	private StorefrontURLRuleEngineHelper productHelper;

	private StorefrontURLRuleEngineHelper contentHelper;

	/**
	 * Constructs an instance of this class. This constructor is private to prevent external instantiation.
	 */
	private StorefrontURLRuleEngine()
	{
		// The singleton resolves its manager by registry name when the class loads, so the naming
		// manager must already have it registered then.
		storefrontURLMgr = (StorefrontURLMgr) NamingMgr.getInstance().lookupManager("StorefrontURLMgr");
	}

	/**
	 * Constructs an instance that uses the given manager.
	 * 
	 * @param storefrontURLMgr
	 *            the storefront URL manager to delegate to
	 */
	public StorefrontURLRuleEngine(StorefrontURLMgr storefrontURLMgr)
	{
		this.storefrontURLMgr = storefrontURLMgr;
	}

	/**
	 * Obtains a reference to the singleton instance of this class.
	 * 
	 * @return A reference to the singleton instance of this class.
	 */
	public static StorefrontURLRuleEngine getInstance()
	{
		return instance;
	}

	public StorefrontURL getKeyForValue(Domain domain, String value, String scope, StorefrontURLType type)
	{
		return storefrontURLMgr.getCachedKeyForValue(domain, value, scope, type);
	}

	public StorefrontURL getValueForKey(Domain domain, String key, String scope)
	{
		return storefrontURLMgr.getCachedValueForKey(domain, key, scope);
	}

	public StorefrontURL getArchivedValueForKey(Domain domain, String key, String scope)
	{
		return storefrontURLMgr.getCachedArchivedValueForKey(domain, key, scope);
	}

	public URLLocaleMappingTypeEnum getLocaleMappingPreference(Domain domain)
	{
		return storefrontURLMgr.getCachedURLLocaleMappingHelper(domain).getType();
	}

	public String getLocaleContextID(Domain domain, String locale)
	{
		return storefrontURLMgr.getCachedURLLocaleMappingHelper(domain).getContextID(locale);
	}

	public String getLocaleMappingValue(Domain domain, String contextID)
	{
		return storefrontURLMgr.getCachedURLLocaleMappingHelper(domain).getMappingValue(contextID);
	}

	public boolean isStorefrontURLsEnabled(Domain domain)
	{
		return storefrontURLMgr.isStorefrontURLsEnabled(domain);
	}

	/**
	 * Separator and trailing slash settings come from StorefrontURLUtils rather than the manager.
	 */
	public String getProductSKUSeparator(Domain domain)
	{
		return StorefrontURLUtils.getProductSKUSeparator(domain);
	}

	public String getContentIDSeparator(Domain domain)
	{
		return StorefrontURLUtils.getContentIdSeparator(domain);
	}

	public boolean getCategoryTrailingSlashPreference(Domain domain)
	{
		return StorefrontURLUtils.getCategoryTrailingSlashSetting(domain);
	}

	public boolean getFolderTrailingSlashPreference(Domain domain)
	{
		return StorefrontURLUtils.getFolderTrailingSlashSetting(domain);
	}

	public void setProductHelper(StorefrontURLRuleEngineHelper productHelper)
	{
		this.productHelper = productHelper;
	}

	public void setContentHelper(StorefrontURLRuleEngineHelper contentHelper)
	{
		this.contentHelper = contentHelper;
	}

	/**
	 * Throws NullPointerException if no product helper has been set.
	 */
	public boolean isValidProduct(Domain d, String productID)
	{
		return productHelper.isValidID(d, productID);
	}

	public boolean isValidContent(Domain d, String contentID)
	{
		// Throws NullPointerException if no content helper has been set.
		return contentHelper.isValidID(d, contentID);
	}

	public String getLocaleURLParameter(Domain siteDataDomain)
	{
		return storefrontURLMgr.getLocaleURLParameterName(siteDataDomain);
	}
}
