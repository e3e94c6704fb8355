/*
 * Reads and writes storefront URL configuration for a domain through a setting manager looked up
 * by name, and builds composite rule strings that wrap a base segment rule. Every public getter
 * and setter goes through getStringSetting or setStringSetting, which log and swallow any
 * exception, so a failed read looks the same as an unset value and a failed write is invisible to
 * the caller. Rule setters validate with a URLSegmentBuilder before writing, and three setters
 * send a cache invalidation event after writing. areUrlsStagedAfter separately asks the staging
 * managers whether URL data reached production after a given date.
 */
package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.staging.StagingEntityMgr;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.process.StagingProcessMgr;
import com.dralelor.beehive.core.capi.url.URLSegmentBuilder;
import com.dralelor.beehive.foundation.url.URLCoder;

import java.util.Date;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Provides getter and setter methods for the various settings that store Storefront URLs-specific configuration data.
 *
 */
public class StorefrontURLUtils {
    /**
     * Site pref to store indication if storefront URLs enabled for particular site/locale
     */
    public static final String PREFERENCE_STOREFRONT_URLS_ENABLED = "StorefrontURLsEnabled";

    /**
     * Setting names used as keys for the setting manager; each getter and setter below pairs with
     * one of them.
     */
    public static final String SETTING_CATEGORY_URL_RULE ="CatalogCategoryURLRule";
    public static final String SETTING_FOLDER_URL_RULE ="FolderURLRule";
    public static final String SETTING_CATEGORY_PAGE_URL_OVERRIDE_ENABLED ="CategoryPageURLOverrideEnabled";
    public static final String SETTING_FOLDER_PAGE_URL_OVERRIDE_ENABLED ="FolderPageURLOverrideEnabled";
    public static final String SETTING_PRODUCT_URL_RULE ="ProductURLRule";
    public static final String SETTING_CONTENT_URL_RULE ="ContentURLRule";
    public static final String SETTING_PRODUCT_PAGE_URL_OVERRIDE_ENABLED ="ProductPageURLOverrideEnabled";
    public static final String SETTING_CONTENT_PAGE_URL_OVERRIDE_ENABLED ="ContentPageURLOverrideEnabled";
    public static final String SETTING_PRODUCT_SKU_SEPARATOR ="ProductSKUSeparator";
    public static final String SETTING_CONTENT_ID_SEPARATOR ="ContentIDSeparator";
    public static final String SETTING_CATEGORY_TRAILING_SLASH ="CategoryTrailingSlash";
    public static final String SETTING_FOLDER_TRAILING_SLASH ="FolderTrailingSlash";
    public static final String SETTING_BLANK_SUBSTITUTE ="StorefrontURLsBlankSubstitute";
    public static final String SETTING_LOWER_CASE_URLS = "LowerCaseStorefrontURLs";
    public static final String SETTING_CUSTOM_REPLACEMENT_RULES = "CustomReplacementRules";
    public static final String SETTING_URL_LOCALE_MAPPING_TYPE = "URLLocaleMappingType";
    public static final String SETTING_URL_LOCALE_PARAMETER_NAME = "URLLocaleParameterName";

    /**
     * Values returned or embedded when a stored setting is blank; product and content rules
     * default to an empty string here.
     */
    public static final String DEFAULT_CATEGORY_RULE ="[ attribute, ID ]";
    public static final String DEFAULT_FOLDER_RULE ="[ attribute, ID ]";
    public static final String DEFAULT_PRODUCT_RULE ="";
    /**
     * Bracketed empty rule used by the create methods in place of a blank product rule, because
     * embedding the empty DEFAULT_PRODUCT_RULE would leave an empty slot in the composite rule.
     */
    public static final String DEFAULT_PRODUCT_RULE_FORMALIZED ="[]";
    public static final String DEFAULT_CONTENT_RULE ="";
    public static final String DEFAULT_CONTENT_RULE_FORMALIZED ="[]";
    public static final String DEFAULT_CONTENT_ID_SEPARATOR ="/";
    public static final String DEFAULT_PRODUCT_SKU_SEPARATOR ="/";
    public static final String DEFAULT_URL_LOCALE_PARAMETER_NAME = "lang";
    
    public static final String DEFAULT_BLANK_SUBSTITUTE ="%20";

    public static final String URL_SUFFIX_PRODUCT ="."+"html";
    public static final String URL_SUFFIX_CONTENT ="."+"html";
    
    /**
     * A null value, which includes a failed read, an empty value and a whitespace-only value such
     * as "  " all fall back to DEFAULT_CATEGORY_RULE.
     */
    public static String getCategoryURLRule(Domain domain) {
        String rule = getStringSetting(domain, SETTING_CATEGORY_URL_RULE);
        return !StringUtils.isNotBlank(rule) ? DEFAULT_CATEGORY_RULE: rule;
    }

    /**
     * Returns false without writing when the Category builder rejects the rule; true only means
     * validation passed, since a failing write is logged and swallowed.
     */
    public static boolean setCategoryURLRule(Domain domain, String rule) {
        URLSegmentBuilder<?> urlBuilder = URLSegmentBuilder.forObjectType("Category", domain);
        if(!urlBuilder.validateRule(rule)) return false;
        setStringSetting(domain, SETTING_CATEGORY_URL_RULE, rule);
        return true;
    }

    /**
     * BooleanUtils.toBoolean treats "true", "on" and "yes" in any case as true, and null or
     * anything else as false, so an unset flag reads as disabled.
     */
    public static boolean isCategoryPageURLOverwriteEnabled(Domain domain) {
        return BooleanUtils.toBoolean(getStringSetting(domain, SETTING_CATEGORY_PAGE_URL_OVERRIDE_ENABLED));
    }

    /**
     * Stores the literal strings "true" or "false", which the matching getter reads back through
     * BooleanUtils.toBoolean.
     */
    public static void setCategoryPageURLOverwriteEnabled(Domain domain, boolean enabled) {
        setStringSetting(domain, SETTING_CATEGORY_PAGE_URL_OVERRIDE_ENABLED, (enabled ? "true": "false"));
    }

    public static String getFolderURLRule(Domain domain) {
        String rule = getStringSetting(domain, SETTING_FOLDER_URL_RULE);
        return !StringUtils.isNotBlank(rule) ? DEFAULT_FOLDER_RULE: rule;
    }

    public static boolean setFolderURLRule(Domain domain, String rule) {
        URLSegmentBuilder<?> urlBuilder = URLSegmentBuilder.forObjectType("Folder", domain);
        if(!urlBuilder.validateRule(rule)) return false;
        setStringSetting(domain, SETTING_FOLDER_URL_RULE, rule);
        return true;
    }

    public static boolean isFolderPageURLOverwriteEnabled(Domain domain) {
        return BooleanUtils.toBoolean(getStringSetting(domain, SETTING_FOLDER_PAGE_URL_OVERRIDE_ENABLED));
    }

    public static void setFolderPageURLOverwriteEnabled(Domain domain, boolean enabled) {
        setStringSetting(domain, SETTING_FOLDER_PAGE_URL_OVERRIDE_ENABLED, (enabled?"true":"false"));
    }

    /**
     * Because DEFAULT_PRODUCT_RULE is empty, a blank or unreadable setting yields "", which the
     * create methods later replace with DEFAULT_PRODUCT_RULE_FORMALIZED.
     */
    public static String getProductURLRule(Domain domain) {
        String rule = getStringSetting(domain, SETTING_PRODUCT_URL_RULE);
        return !StringUtils.isNotBlank(rule) ? DEFAULT_PRODUCT_RULE: rule;
    }

    /**
     * Same validate-then-write sequence as the category setter, using the Product builder.
     */
    public static boolean setProductURLRule(Domain domain, String rule) {
        URLSegmentBuilder<?> urlBuilder = URLSegmentBuilder.forObjectType("Product", domain);
        if(!urlBuilder.validateRule(rule)) return false;
        setStringSetting(domain, SETTING_PRODUCT_URL_RULE, rule);
        return true;
    }

    public static boolean isProductPageURLOverwriteEnabled(Domain domain) {
        return BooleanUtils.toBoolean(getStringSetting(domain, SETTING_PRODUCT_PAGE_URL_OVERRIDE_ENABLED));
    }

    public static void setProductPageURLOverwriteEnabled(Domain domain, boolean enabled) {
        setStringSetting(domain, SETTING_PRODUCT_PAGE_URL_OVERRIDE_ENABLED, (enabled?"true":"false"));
    }

    public static String getContentURLRule(Domain domain) {
        String rule = getStringSetting(domain, SETTING_CONTENT_URL_RULE);
        return !StringUtils.isNotBlank(rule) ? DEFAULT_CONTENT_RULE: rule;
    }

    public static boolean setContentURLRule(Domain domain, String rule) {
        URLSegmentBuilder<?> urlBuilder = URLSegmentBuilder.forObjectType("Content", domain);
        if(!urlBuilder.validateRule(rule)) return false;
        setStringSetting(domain, SETTING_CONTENT_URL_RULE, rule);
        return true;
    }

    public static boolean isContentPageURLOverwriteEnabled(Domain domain) {
        return BooleanUtils.toBoolean(getStringSetting(domain, SETTING_CONTENT_PAGE_URL_OVERRIDE_ENABLED));
    }

    public static void setContentPageURLOverwriteEnabled(Domain domain, boolean enabled) {
        setStringSetting(domain, SETTING_CONTENT_PAGE_URL_OVERRIDE_ENABLED, (enabled?"true":"false"));
    }

    /**
     * A blank or missing separator reads as "/".
     */
    public static String getProductSKUSeparator(Domain domain) {
        String separator = getStringSetting(domain, SETTING_PRODUCT_SKU_SEPARATOR);
        return !StringUtils.isNotBlank(separator) ? DEFAULT_PRODUCT_SKU_SEPARATOR: separator;
    }
    

    public static String getContentIdSeparator(Domain domain) {
        String separator = getStringSetting(domain, SETTING_CONTENT_ID_SEPARATOR);
        return !StringUtils.isNotBlank(separator) ? DEFAULT_CONTENT_ID_SEPARATOR: separator;
    }
    
    /**
     * Writes the separator as given, with no validation; a blank value is stored but reads back as
     * "/" through getProductSKUSeparator.
     */
    public static void setProductSKUSeparator(Domain domain, String separator) {
        setStringSetting(domain, SETTING_PRODUCT_SKU_SEPARATOR, separator);
    }
    public static void setContentIDSeparator(Domain domain, String separator) {
        setStringSetting(domain, SETTING_CONTENT_ID_SEPARATOR, separator);
    }
    

    /**
     * Unlike the other string getters, this returns the raw stored value with no default, so it
     * may be null when unset or unreadable.
     */
    public static String getSpaceReplacement(Domain domain) {
        return getStringSetting(domain, SETTING_BLANK_SUBSTITUTE);
    }

    /**
     * The invalidation event is sent after the write even when the write failed and was only
     * logged, so caches are cleared in both cases.
     */
    public static void setSpaceReplacement(Domain domain, String separator) {
        setStringSetting(domain, SETTING_BLANK_SUBSTITUTE, separator);
        // Invalidate URL Caches
        StorefrontURLMgrImpl.getInstance().sendInvalidateCachesEvent();
    }
    
    
    public static boolean getLowerCaseFlag(Domain domain) {        
        return BooleanUtils.toBoolean(getStringSetting(domain, SETTING_LOWER_CASE_URLS));
    }
    
    public static void setLowerCaseFlag(Domain domain, boolean flag) {
        setStringSetting(domain, SETTING_LOWER_CASE_URLS, flag ? "true":"false");
        // This also invalidates the URL cache
        StorefrontURLMgrImpl.getInstance().sendInvalidateCachesEvent();
    }
    


    /**
     * Writes "true" or "false" and then invalidates URL caches, the same sequence as
     * setLowerCaseFlag.
     */
    public static void setCustomReplacementRulesFlag(Domain domain, boolean flag) {
        setStringSetting(domain, SETTING_CUSTOM_REPLACEMENT_RULES, flag ? "true":"false");
        // This also invalidates the URL cache
        StorefrontURLMgrImpl.getInstance().sendInvalidateCachesEvent();
    }
    

    public static boolean getCustomReplacementRulesFlag(Domain domain) {        
        return BooleanUtils.toBoolean(getStringSetting(domain, SETTING_CUSTOM_REPLACEMENT_RULES));
    }
    
    
    
    
    /**
     * Any exception from the manager is logged at WARN and dropped, so callers cannot detect that
     * the value was not stored.
     */
    private static void setStringSetting(Domain domain, String settingName, String value) {
        try {
            getSettingMgr().set(domain, settingName, value);
        } catch (Exception e) {
           Logger.log(LogScope.WARN, "bc_catalog", "core.StdInfo1",
                    "Error writing setting '" + settingName+"' for value '" + value+"'", e);
        }
    }

    /**
     * Returns null after logging when the manager throws, which the getters treat like an absent
     * setting.
     */
    private static String getStringSetting(Domain domain, String settingName) {
        try {
            return getSettingMgr().get(domain, settingName);
        } catch (Exception e) {
            Logger.log(LogScope.WARN, "bc_catalog", "core.StdInfo1",
                    "Error reading setting '" + settingName+"'.", e);
        }
        return null;
    }
    /**
     * The manager is looked up and cast on every call rather than cached, so each read or write
     * repeats the lookup.
     */
    private static StorefrontURLSettingMgr getSettingMgr() {
        return (StorefrontURLSettingMgr) NamingMgr.getInstance().lookupManager("StorefrontURLSettingMgr");
    }

    /**
     * Creates a category page URL override rule based on an original rule from
     * {@link #getCategoryURLRule(Domain)}.
     * If no page URL override exists this returns the original segment rule, so it can be used
     * directly in a wrapper rule for URL generation.
     *
     */
    public static String createCategoryPageURLOverrideRule(String origRule) {
        // Example: origRule "[ attribute, ID ]" yields "[coalesce, [ pageURL ], [ attribute, ID ]
        // ]", trying the page URL first and the segment rule second. Unlike the product and
        // content variants, origRule is inserted unchanged, so a null argument is formatted as the
        // text "null".
        return String.format("[coalesce, %1$s, %2$s ]", "[ pageURL ]",
                origRule);
    }

    /**
     * Creates a product page URL override rule based on an original rule from
     * {@link #getProductURLRule(Domain)}.
     * If no page URL override exists this returns the original segment rule, so it can be used
     * directly in a wrapper rule for URL generation.
     *  
     */
    public static String createProductPageURLOverrideRule(String origRule) {
        // A blank origRule is replaced by "[]", so for "" the result is "[coalesce, [ pageURL ],
        // [] ]".
        return String.format("[coalesce, %1$s, %2$s ]", "[ pageURL ]",
                StringUtils.isNotBlank(origRule)? origRule: DEFAULT_PRODUCT_RULE_FORMALIZED);
    }

    /**
     * Creates a folder page URL override rule based on an original rule from
     * {@link #getFolderURLRule(Domain)}.
     * If no page URL override exists this returns the original segment rule, so it can be used
     * directly in a wrapper rule for URL generation.
     *  
     */
    public static String createFolderPageURLOverrideRule(String origRule) {
        return String.format("[coalesce, %1$s, %2$s ]", "[ pageURL ]",
                origRule);
    }
    
    /**
     * Creates a content page URL override rule based on an original rule from
     * {@link #getContentURLRule(Domain)}.
     * If no page URL override exists this returns the original segment rule, so it can be used
     * directly in a wrapper rule for URL generation.
     *  
     */
    public static String createContentPageURLOverrideRule(String origRule) {
        return String.format("[coalesce, %1$s, %2$s ]", "[ pageURL ]",
                 StringUtils.isNotBlank(origRule)? origRule: DEFAULT_CONTENT_RULE_FORMALIZED);
    }


    /**
     * Creates a product url rule based on an original rule and a product sku separator.
     * @param origRule original rule which may consist pure attributes or coalesce
     * rule.
     * @param productSKUSeparator separation token
     * @return resulting composite rule
     * 
     */
    public static String createProductSKUAppendingRule(String origRule, String productSKUSeparator) {
        // Both arguments get defaults: origRule null and separator "" give "[ skuappender, [], /
        // ]"; origRule "[ attribute, name ]" and separator "-" give "[ skuappender, [ attribute,
        // name ], - ]".
        return String.format("[ skuappender, %1$s, %2$s ]",
                 StringUtils.isNotBlank(origRule)? origRule: DEFAULT_PRODUCT_RULE_FORMALIZED,
                 StringUtils.isNotBlank(productSKUSeparator) ? productSKUSeparator : DEFAULT_PRODUCT_SKU_SEPARATOR);
    }


    /**
     * Creates a content url rule based on an original rule and a content id separator.
     * @param origRule original rule which may consist pure attributes or coalesce
     * rule.
     * @param contentIdSeparator separation token
     * @return resulting composite rule
     * 
     */
    public static String createContentIdAppendingRule(String origRule, String contentIdSeparator) {
        // Same construction as the SKU appending rule with the idappender keyword and content
        // defaults, e.g. blank inputs give "[ idappender, [], / ]".
        return String.format("[ idappender, %1$s, %2$s ]",
                 StringUtils.isNotBlank(origRule)? origRule: DEFAULT_CONTENT_RULE_FORMALIZED,
                 StringUtils.isNotBlank(contentIdSeparator) ? contentIdSeparator : DEFAULT_CONTENT_ID_SEPARATOR);
    }

    /**
     * Cleans the segment with the domain's and locale's character rules, then encodes it; blanks
     * are encoded as plus only when the space replacement setting equals exactly the plus
     * character. A null or unset replacement compares unequal, so the non-plus encoding is used.
     */
    public static String cleanAndEncodeSegment(String segment, Domain domain, String localeID) {
        String separator = getSpaceReplacement(domain);
        boolean isPlus = ("" + URLCoder.PLUS_CHARACTER).equals(separator);
        return URLCoder.encode(URLCleanser.cleanCharacters(domain.getDomainID(), localeID, segment), isPlus);
    }

    
    /**
     * Compares case-insensitively with "true" only, which is stricter than the
     * BooleanUtils.toBoolean used by the other flags: a stored "yes" reads as false here.
     */
    public static boolean getCategoryTrailingSlashSetting(Domain domain) {
        return StringUtils.equalsIgnoreCase(getStringSetting(domain, SETTING_CATEGORY_TRAILING_SLASH), "true");
    }

    public static void setCategoryTrailingSlash(Domain domain, boolean flag) {
        setStringSetting(domain, SETTING_CATEGORY_TRAILING_SLASH, flag ? "true":"false");
    }
    
    public static boolean getFolderTrailingSlashSetting(Domain domain) {
        return StringUtils.equalsIgnoreCase(getStringSetting(domain, SETTING_FOLDER_TRAILING_SLASH), "true");
    }

    public static void setFolderTrailingSlash(Domain domain, boolean flag) {
        setStringSetting(domain, SETTING_FOLDER_TRAILING_SLASH, flag ? "true":"false");
    }

	/**
	 * A blank or unreadable setting falls back to "lang".
	 */
	public static String getLocaleURLParameterName(Domain siteDataDomain) {
        String localeParamName = getStringSetting(siteDataDomain, SETTING_URL_LOCALE_PARAMETER_NAME);
        
		return !StringUtils.isNotBlank(localeParamName) ? DEFAULT_URL_LOCALE_PARAMETER_NAME: localeParamName;
	}

	public static void setLocaleURLParameterName(Domain siteDataDomain, String parameterName) {
		setStringSetting(siteDataDomain, SETTING_URL_LOCALE_PARAMETER_NAME, parameterName);
	}

	/**
	 * Starts from NO_LOCALE_URL_HANDLING and keeps it when the setting is null, not an integer
	 * such as "abc", or when mapping the code throws, because the exception is caught and ignored.
	 */
	public static URLLocaleMappingTypeEnum getURLLocaleMappingSetting(Domain domain) {
		URLLocaleMappingTypeEnum result = URLLocaleMappingTypeEnum.NO_LOCALE_URL_HANDLING;
		String val = getStringSetting(domain, SETTING_URL_LOCALE_MAPPING_TYPE);
		if (val!=null) {
	        try {
	        	Integer typeCode = Integer.parseInt(val);
	            if (typeCode != null) {

	                result =  URLLocaleMappingTypeEnum.valueOf(typeCode);
	            }
	        }
	        catch (Exception e) {
	        }
		}
		return result;
	}

	public static void setURLLocaleMappingSetting(Domain siteDataDomain, URLLocaleMappingTypeEnum mappingType) {
		// Stored as the decimal type code, matching the Integer.parseInt in
		// getURLLocaleMappingSetting.
		setStringSetting(siteDataDomain, SETTING_URL_LOCALE_MAPPING_TYPE, "" + mappingType.getTypeCode());
	}
	
	
    /**
     * Asks the staging manager for the last process that staged the URL type's staging group
     * together with the "StorefrontUrl" group from repositoryDomain to "Production".
     */
    public static boolean areUrlsStagedAfter(Date date, StorefrontURLType urlType, Domain repositoryDomain) {
        StagingProcessMgr sMgr =
                (StagingProcessMgr) NamingMgr.getInstance().lookupManager("StagingProcessMgr");
        StagingEntityMgr seMgr =
                (StagingEntityMgr) NamingMgr.getInstance().lookupManager("StagingEntityMgr");
        
        StagingProcess sp =
                sMgr.getLastStagingProcess(repositoryDomain,
                        "Production",
                        seMgr.getStagingGroupByName(urlType.getStagingGroupName()),
                        seMgr.getStagingGroupByName("StorefrontUrl"));        
        
        // With no such process there is no start date and the method returns false.
        Date lastStaging = sp != null ? sp.getStartDate() : null; 
        Logger.log(LogScope.DEBUG, "core", StorefrontURLUtils.class, "Found last staging ("+repositoryDomain.getDomainName()+"/"+urlType.getName()+"): " + lastStaging);
        // True only when both dates exist and the staging start is strictly later; e.g. a staging
        // start equal to date returns false, and a null date always returns false.
        return lastStaging != null && date != null &&  lastStaging.after(date);
    }
}
