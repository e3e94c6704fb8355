/*
 * Shared audit constants, all implicitly public static final as fields of an interface. They cover
 * bit flags for audit categories, site-preference key strings, integer IDs for namespace and
 * object types with parallel display-name strings, and fixed user ID strings. There are no methods
 * or maps here, so nothing links an ID to its name; each new type needs a hand-added entry in both
 * the ID block and the name block, matched by constant suffix.
 */
package com.dralelor.beehive.core.capi.audit;

/**
 * Common constants used for audit features.
 */
public interface AuditConstants {
    // Audit Category Type bits
    int CATEGORY_TYPE_UNKNOWN = 0x0000;
    /**
     * Each category value is a distinct power of two, so categories combine with bitwise OR into
     * one mask and are tested with AND. For example, CATALOG | INVENTORY is 0x0001 | 0x0004 =
     * 0x0005, and 0x0005 & PRICEBOOK is 0, so price book is not in that mask. UNKNOWN is 0, sets
     * no bit and so can never be found in a mask by AND. A new category must take the next free
     * bit, 0x0200, or it would overlap an existing one.
     */
    int CATEGORY_TYPE_CATALOG = 0x0001;
    int CATEGORY_TYPE_PRICEBOOK = 0x0002;
    int CATEGORY_TYPE_INVENTORY = 0x0004;
    int CATEGORY_TYPE_CONTENT = 0x0008;
    int CATEGORY_TYPE_MARKETING = 0x0010;
    int CATEGORY_TYPE_METADATA = 0x0020;
    int CATEGORY_TYPE_PREFERENCE = 0x0040;
    int CATEGORY_TYPE_SEARCH = 0x0080;
    int CATEGORY_TYPE_URL = 0x0100;

    // Site preferences
    String AUDITING_ENABLED = "AuditingEnabled";
    /**
     * Each key matches one category bit above by its middle word, e.g. AuditingPricebookEnabled
     * with CATEGORY_TYPE_PRICEBOOK. The strings themselves are the keys, so editing a value
     * changes the key, not just the constant.
     */
    String CATEGORY_CATALOG_ENABLED = "AuditingCatalogEnabled";
    String CATEGORY_PRICEBOOK_ENABLED = "AuditingPricebookEnabled";
    String CATEGORY_INVENTORY_ENABLED = "AuditingInventoryEnabled";
    String CATEGORY_CONTENT_ENABLED = "AuditingContentEnabled";
    String CATEGORY_MARKETING_ENABLED = "AuditingMarketingEnabled";
    String CATEGORY_METADATA_ENABLED = "AuditingMetadataEnabled";
    String CATEGORY_PREFERENCE_ENABLED = "AuditingPreferenceEnabled";
    String CATEGORY_SEARCH_ENABLED = "AuditingSearchEnabled";
    String CATEGORY_URL_ENABLED = "AuditingUrlEnabled";

    // Audit Namespace Type ID mapping
    int NAMESPACE_TYPE_UNKNOWN = 0;
    /**
     * Namespace IDs step by 100 within the thousands (1000, 1100, 1200, 1300, 1500, 1600), with
     * 1400 unused between price book and inventory. UNKNOWN is 0, the same value as
     * OBJECT_TYPE_UNKNOWN.
     */
    int NAMESPACE_TYPE_GLOBAL = 1000;
    int NAMESPACE_TYPE_CATALOG = 1100;
    int NAMESPACE_TYPE_SITE = 1200;
    int NAMESPACE_TYPE_PRICEBOOK = 1300;
    int NAMESPACE_TYPE_INVENTORY = 1500;
    int NAMESPACE_TYPE_LIBRARY = 1600;

    // Audit Namespace Type Name mapping
    String NAMESPACE_NAME_UNKNWON = "Unknown";
    /**
     * These pair with the namespace IDs above by suffix, not by position, since the order differs
     * (SITE comes second here but after CATALOG among the IDs). GLOBAL is shown as Organization.
     */
    String NAMESPACE_NAME_GLOBAL = "Organization";
    String NAMESPACE_NAME_SITE = "Site";
    String NAMESPACE_NAME_LIBRARY = "Library";
    String NAMESPACE_NAME_CATALOG = "Catalog";
    String NAMESPACE_NAME_PRICEBOOK = "Price Book";
    String NAMESPACE_NAME_INVENTORY = "Inventory List";

    // Audit Object Type ID mapping
    int OBJECT_TYPE_UNKNOWN = 0;
    /**
     * Catalog object IDs 1110 to 1155 fall in the hundreds block of NAMESPACE_TYPE_CATALOG (1100).
     * The price book objects (1310–1330) and inventory objects (1510–1520) below follow the same
     * pattern with 1300 and 1500, and the gaps between values leave room for new types.
     */
    int OBJECT_TYPE_CATALOG = 1110;
    int OBJECT_TYPE_CATALOGASSIGNMENT = 1111;
    int OBJECT_TYPE_CATEGORY = 1120;
    int OBJECT_TYPE_SEARCHREFINEMENT = 1122;
    int OBJECT_TYPE_SEARCHREFINEMENTBUCKET = 1123;
    int OBJECT_TYPE_CATEGORYLINK = 1125;
    int OBJECT_TYPE_CATEGORYASSIGNMENT = 1127;
    int OBJECT_TYPE_PRODUCT = 1130;
    int OBJECT_TYPE_PRODUCTLINK = 1131;
    int OBJECT_TYPE_BUNDLEASSIGNMENT = 1132;
    int OBJECT_TYPE_PRODUCTSETASSIGNMENT = 1133;
    int OBJECT_TYPE_RECOMMENDATION = 1134;
    int OBJECT_TYPE_OPTION = 1140;
    int OBJECT_TYPE_OPTIONVALUE = 1141;
    int OBJECT_TYPE_OPTIONPRICE = 1142;
    int OBJECT_TYPE_PRODUCTOPTIONBINDING = 1145;
    int OBJECT_TYPE_VARIATIONATTR = 1150;
    int OBJECT_TYPE_VARIATIONATTRVAL = 1151;
    int OBJECT_TYPE_VARIATIONATTRBINDING = 1153;
    int OBJECT_TYPE_VARIATIONPRODASSIGNMENT = 1155;

    int OBJECT_TYPE_PRICEBOOK = 1310;
    int OBJECT_TYPE_PRICESCALETABLE = 1311;
    int OBJECT_TYPE_PRICESCALEENTRY = 1312;
    int OBJECT_TYPE_PRICEBOOKSITEASSIGNMENT = 1320;
    int OBJECT_TYPE_PRICEBOOKASSIGNMENT = 1330;

    int OBJECT_TYPE_INVENTORYLIST = 1510;
    int OBJECT_TYPE_INVENTORYRECORD = 1511;
    int OBJECT_TYPE_INVENTORYLISTASSIGNMENT = 1520;

    /**
     * Content IDs 2100–2102 and the attribute/object definition IDs 2200–2204 use the 2000s, where
     * no namespace ID exists.
     */
    int OBJECT_TYPE_CONTENTFOLDERASSIGNMENT = 2100;
    int OBJECT_TYPE_FOLDER = 2101;
    int OBJECT_TYPE_CONTENT = 2102;

    int OBJECT_TYPE_OBJECTDEFINITION = 2200;
    int OBJECT_TYPE_ATTRIBUTEDEFINITION = 2201;
    int OBJECT_TYPE_ATTRIBUTESCOPEDEFINITION = 2202;
    int OBJECT_TYPE_ATTRIBUTESCOPEASSIGNMENT = 2203;
    int OBJECT_TYPE_ATTRIBUTEVALUEDEFINITION = 2204;

    /**
     * ORGANIZATION has the value 1000, the same as NAMESPACE_TYPE_GLOBAL. Object IDs and namespace
     * IDs are separate numberings, so a bare 1000 is only meaningful once it is known which of the
     * two it is.
     */
    int OBJECT_TYPE_ORGANIZATION = 1000;
    int OBJECT_TYPE_SITE = 1001;
    int OBJECT_TYPE_LOCALEINFORMATION = 2300;
    int OBJECT_TYPE_REGIONALSETTINGS = 2301;
    int OBJECT_TYPE_PREFERENCE = 2302;
    int OBJECT_TYPE_SITEPREFERENCE = 2303;
    int OBJECT_TYPE_ORGPREFERENCE = 2304;
    int OBJECT_TYPE_PROMOTIONSETTINGS = 2305;
    int OBJECT_TYPE_OCAPI_SETTINGS_SHOP = 2350;
    int OBJECT_TYPE_OCAPI_SETTINGS_DATA = 2351;
    int OBJECT_TYPE_OCAPI_SETTINGS_BULK = 2352;

    int OBJECT_TYPE_SLOTCONFIGURATION = 3110;
    int OBJECT_TYPE_SLOTCONFIGURATIONCAMPAIGNASSIGNMENT = 3111;
    int OBJECT_TYPE_SLOTCONFIGURATIONABTESTASSIGNMENT = 3112;
    int OBJECT_TYPE_STORE = 3115;
    int OBJECT_TYPE_PROMOTION = 3120;
    int OBJECT_TYPE_CAMPAIGN = 3122;
    /**
     * This group mixes ranges: slot, store, promotion and campaign use 3110–3122; these
     * assignment, coupon, AB test, source code and customer group types use 1223–1232; and the
     * customer list pair uses 4110–4111. Check every block before giving a new type a value here.
     */
    int OBJECT_TYPE_PROMOTIONCAMPAIGNASSIGNMENT = 1223;
    int OBJECT_TYPE_PROMOTIONABTESTASSIGNMENT = 1224;
    int OBJECT_TYPE_COUPON = 1225;
    int OBJECT_TYPE_COUPONCODE = 1226;
    int OBJECT_TYPE_ABTEST = 1227;
    int OBJECT_TYPE_ABTESTGROUP = 1228;
    int OBJECT_TYPE_PRODUCTSORTINGRULECAMPAIGNASSIGNMENT = 1229;
    int OBJECT_TYPE_PRODUCTSORTINGRULEABTESTASSIGNMENT = 1230;
    int OBJECT_TYPE_SOURCECODE = 1231;
    int OBJECT_TYPE_CUSTOMERGROUP = 1232;
    int OBJECT_TYPE_CUSTOMERLIST = 4110;
    int OBJECT_TYPE_CUSTOMERLISTGASSIGNMENT = 4111;

    /**
     * Search types run from 2400 to 2413 in order. 2414 is already taken by
     * OBJECT_TYPE_OAUTH_PROVIDER below, so a new search ID needs 2415 or later.
     */
    int OBJECT_TYPE_PRODUCTSORTINGRULE = 2400;
    int OBJECT_TYPE_PRODUCTSORTINGOPTION = 2401;
    int OBJECT_TYPE_DYNAMIC_ATTRIBUTE = 2402;
    int OBJECT_TYPE_SEARCH_SETTING = 2403;
    int OBJECT_TYPE_GUIDEDSEARCH_REDIRECT = 2404;
    int OBJECT_TYPE_SEARCHABLE_ATTRIBUTE = 2405;
    int OBJECT_TYPE_STOPWORD_DICTIONARY = 2406;
    int OBJECT_TYPE_SYNONYM_DICTIONARY = 2407;
    int OBJECT_TYPE_HYPERNYM_DICTIONARY = 2408;
    int OBJECT_TYPE_SEARCH_SUGGESTION_INCLUSION = 2409;
    int OBJECT_TYPE_SEARCH_SUGGESTION_EXCLUSION = 2410;
    int OBJECT_TYPE_COMPOUND_WORD_DICTIONARY = 2411;
    int OBJECT_TYPE_CATEGORY_NAME_EXCLUSION = 2412;
    int OBJECT_TYPE_COMMON_PHRASE_DICTIONARY = 2413;

    int OBJECT_TYPE_SCHEDULE = 2500;
    /**
     * Listed beside the schedule (2500), yet numbered inside the 2400 search run.
     */
    int OBJECT_TYPE_OAUTH_PROVIDER = 2414;

    /**
     * URL types take 1800–1808 in order. No namespace ID uses 1800.
     */
    int OBJECT_TYPE_URLRULE = 1800;
    int OBJECT_TYPE_URL_SETTING = 1801;
    int OBJECT_TYPE_URL_LOCALE_MAPPING = 1802;
    int OBJECT_TYPE_PIPELINE_URL = 1803;
    int OBJECT_TYPE_REDIRECT_URL = 1804;
    int OBJECT_TYPE_DYNAMIC_MAPPING_URL = 1805;
    int OBJECT_TYPE_STATIC_MAPPING_URL = 1806;
    int OBJECT_TYPE_ALIASES_URL = 1807;
    int OBJECT_TYPE_URL_CHARACTER_REPLACEMENT = 1808;

    // Audit Object Type Name mapping
    String OBJECT_NAME_UNKNOWN = "Unknown";
    /**
     * Display names pair with OBJECT_TYPE constants by suffix, not by position. The order here
     * differs from the ID block: FOLDER comes first here, while CONTENTFOLDERASSIGNMENT comes
     * first among the IDs.
     */
    String OBJECT_NAME_FOLDER = "Folder";
    String OBJECT_NAME_CONTENT = "Content";
    String OBJECT_NAME_CONTENTFOLDERASSIGNMENT = "Folder Assignment";
    String OBJECT_NAME_CATALOG = "Catalog";
    String OBJECT_NAME_CATALOGASSIGNMENT = "Catalog Site Assignment";
    String OBJECT_NAME_CATEGORY = "Category";
    String OBJECT_NAME_CATEGORYLINK = "Category Link";
    String OBJECT_NAME_CATEGORYASSIGNMENT = "Product Category Assignment";
    String OBJECT_NAME_PRODUCT = "Product";
    String OBJECT_NAME_PRODUCTLINK = "Product Link";
    String OBJECT_NAME_OPTION = "Product Option";
    String OBJECT_NAME_OPTIONPRICE = "Product Option Price";
    String OBJECT_NAME_OPTIONVALUE = "Product Option Value";
    String OBJECT_NAME_PRODUCTOPTIONBINDING = "Product Option Binding";
    String OBJECT_NAME_BUNDLEASSIGNMENT = "Product Bundle Assignment";
    String OBJECT_NAME_PRODUCTSETASSIGNMENT = "Product Set Assignment";
    String OBJECT_NAME_RECOMMENDATION = "Recommendation";
    String OBJECT_NAME_SEARCHREFINEMENT = "Search Refinement Definition";
    String OBJECT_NAME_SEARCHREFINEMENTBUCKET = "Search Refinement Bucket";
    String OBJECT_NAME_VARIATIONATTR = "Variation Attribute";
    String OBJECT_NAME_VARIATIONATTRVAL = "Variation Attribute Value";
    String OBJECT_NAME_VARIATIONATTRBINDING = "Variation Attribute Binding";
    String OBJECT_NAME_VARIATIONPRODASSIGNMENT = "Master Variant Assignment";

    String OBJECT_NAME_PRICEBOOK = "Price Book";
    String OBJECT_NAME_PRICEBOOKSITEASSIGNMENT = "Price Book Site Assignment";
    String OBJECT_NAME_PRICESCALETABLE = "Price Table";
    String OBJECT_NAME_PRICESCALEENTRY = "Price Table Entry";

    String OBJECT_NAME_INVENTORYLIST = "Inventory List";
    String OBJECT_NAME_INVENTORYLISTASSIGNMENT = "Inventory List Site Assignment";
    String OBJECT_NAME_INVENTORYRECORD = "Inventory Record";

    String OBJECT_NAME_OBJECTDEFINITION = "Object Definition";
    String OBJECT_NAME_ATTRIBUTEDEFINITION = "Attribute Definition";
    String OBJECT_NAME_ATTRIBUTESCOPEDEFINITION = "Attribute Group";
    String OBJECT_NAME_ATTRIBUTESCOPEASSIGNMENT = "Attribute Group Assignment";
    String OBJECT_NAME_ATTRIBUTEVALUEDEFINITION = "Attribute Value";

    String OBJECT_NAME_ORGANIZATION = "Organization";
    String OBJECT_NAME_SITE = "Site";
    String OBJECT_NAME_LOCALEINFORMATION = "Locale";
    String OBJECT_NAME_REGIONALSETTINGS = "Regional Setting";
    String OBJECT_NAME_PREFERENCE = "System Preference";
    String OBJECT_NAME_SITEPREFERENCE = "Custom Preference";
    /**
     * SITEPREFERENCE and ORGPREFERENCE have the same text, Custom Preference. A display name
     * therefore does not identify one object type, and going from this name back to an ID is
     * ambiguous.
     */
    String OBJECT_NAME_ORGPREFERENCE = "Custom Preference";
    String OBJECT_NAME_PROMOTIONSETTINGS = "Promotion Setting";
    String OBJECT_NAME_OCAPI_SETTINGS_SHOP = "OCAPI Shop Setting";
    String OBJECT_NAME_OCAPI_SETTINGS_DATA = "OCAPI Data Setting";
    String OBJECT_NAME_OCAPI_SETTINGS_BULK = "OCAPI Bulk Setting";

    /**
     * This name belongs to OBJECT_TYPE_PRICEBOOKASSIGNMENT (1330), one of the price book IDs, even
     * though it is listed among the marketing names.
     */
    String OBJECT_NAME_PRICEBOOKASSIGNMENT = "Sourcecode Assignment";
    String OBJECT_NAME_SLOTCONFIGURATION = "Slot Configuration";
    String OBJECT_NAME_SLOTCONFIGURATIONCAMPAIGNASSIGNMENT = "Slot Configuration Campaign Assignment";
    String OBJECT_NAME_SLOTCONFIGURATIONABTESTASSIGNMENT = "Slot Configuration AB Test Assignment";
    String OBJECT_NAME_STORE = "Store";
    String OBJECT_NAME_PROMOTION = "Promotion";
    String OBJECT_NAME_CAMPAIGN = "Campaign";
    String OBJECT_NAME_COUPON = "Coupon";
    String OBJECT_NAME_COUPONCODE = "Coupon Code";
    String OBJECT_NAME_ABTEST = "AB Test";
    String OBJECT_NAME_ABTESTGROUP = "AB Test Segment";
    String OBJECT_NAME_PROMOTIONCAMPAIGNASSIGNMENT = "Promotion Campaign Assignment";
    String OBJECT_NAME_PROMOTIONABTESTASSIGNMENT = "Promotion AB Test Assignment";
    String OBJECT_NAME_PRODUCTSORTINGRULECAMPAIGNASSIGNMENT = "Sorting Rule Campaign Assignment";
    String OBJECT_NAME_PRODUCTSORTINGRULEABTESTASSIGNMENT = "Sorting Rule AB Test Assignment";
    String OBJECT_NAME_SOURCECODE = "Sourcecode Group";
    String OBJECT_NAME_CUSTOMERGROUP = "Customer Group";
    String OBJECT_NAME_CUSTOMERLIST = "Customer List";
    String OBJECT_NAME_CUSTOMERLISTASSIGNMENT = "Customer List Site Assignment";

    String OBJECT_NAME_PRODUCTSORTINGRULE = "Sorting Rule";
    String OBJECT_NAME_PRODUCTSORTINGOPTION = "Storefront Sorting Option";
    String OBJECT_NAME_DYNAMIC_ATTRIBUTE = "Dynamic Sorting Attribute";
    String OBJECT_NAME_SEARCH_SETTING = "Search Setting";
    String OBJECT_NAME_GUIDEDSEARCH_REDIRECT = "Search Driven Redirect";
    String OBJECT_NAME_SEARCHABLE_ATTRIBUTE = "Searchable Attribute";
    String OBJECT_NAME_STOPWORD_DICTIONARY = "Stopword";
    String OBJECT_NAME_SYNONYM_DICTIONARY = "Synonym";
    String OBJECT_NAME_HYPERNYM_DICTIONARY = "Hypernym";
    String OBJECT_NAME_SEARCH_SUGGESTION_INCLUSION = "Suggestion Phrase";
    String OBJECT_NAME_SEARCH_SUGGESTION_EXCLUSION = "Suggestion Black List";
    String OBJECT_NAME_COMPOUND_WORD_DICTIONARY = "Compound Word";
    String OBJECT_NAME_CATEGORY_NAME_EXCLUSION = "Category Name Exclusion";
    String OBJECT_NAME_COMMON_PHRASE_DICTIONARY = "Common Phrase";

    String OBJECT_NAME_URLRULE = "Site URL";
    String OBJECT_NAME_URL_SETTING = "Setting";
    String OBJECT_NAME_URL_LOCALE_MAPPING = "Locale Mapping";
    String OBJECT_NAME_PIPELINE_URL = "Pipeline Alias";
    String OBJECT_NAME_REDIRECT_URL = "Redirect";
    String OBJECT_NAME_DYNAMIC_MAPPING_URL = "Dynamic Mapping";
    String OBJECT_NAME_STATIC_MAPPING_URL = "Static Mapping";
    String OBJECT_NAME_ALIASES_URL = "Hostname Aliases";
    String OBJECT_NAME_URL_CHARACTER_REPLACEMENT = "Character Replacement Rule";

    String OBJECT_NAME_SCHEDULE = "Job Schedule";
    String OBJECT_NAME_OAUTH_PROVIDER = "OAuth Provider";

    // Audit event userID
    String USER_UNKNOWN = "system";
    /**
     * Fixed user ID values, as plain strings of the same type as AuditEvent's userID field.
     */
    String USER_DBINIT = "dbinit";

    // Extension Tables
    String EXT_CUSTOM_PREFIX = "c_";

    // Global site-prefs for auditing
    String GLOBAL = "Sites";
    /**
     * GLOBAL and SITE hold Sites and Storefront. These are distinct from NAMESPACE_NAME_GLOBAL and
     * NAMESPACE_NAME_SITE (Organization and Site) despite the similar constant names.
     */
    String SITE = "Storefront";
    /**
     * PREF_AUDIT_ENABLED holds the same text as AUDITING_ENABLED above, AuditingEnabled, so both
     * constants name one preference. Editing only one of them would make them name different keys.
     */
    String PREF_AUDIT_ENABLED = "AuditingEnabled";
    /**
     * A single key for the enabled categories, separate from the per-category CATEGORY_*_ENABLED
     * keys above. Its text differs from all of them, so it does not clash with any.
     */
    String PREF_AUDIT_CATEGORIES = "AuditingEnabledCategories";
    String PREF_AUDIT_HISTORY = "AuditingRetainHistoryDays";

}
