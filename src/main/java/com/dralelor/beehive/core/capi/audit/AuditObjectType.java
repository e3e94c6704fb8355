/*
 * Catalogs each audited back office object type as an enum constant that carries the
 * implementation's simple class name, a display name, a numeric type ID, namespace and top-level
 * flags, the types to refresh when it changes, and the category and namespace pairs it occurs in.
 * At class load, a static block walks all constants once in declaration order and fills six lookup
 * maps keyed by class name, type ID or category ID. The static lookup methods read only those maps
 * and throw IllegalArgumentException for blank or unknown keys. The per-class-name and
 * per-category lookups return the collections held in the maps rather than copies; the
 * all-categories top-level list is the one result built fresh on each call.
 */
package com.dralelor.beehive.core.capi.audit;

import static java.util.Arrays.asList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Defines the back office objects which are also audited, this enum also defines how the
 * actual implementation classes map to the meta types and object IDs.
 */
public enum AuditObjectType implements AuditConstants {

    /**
     * Each constant lists its simple class name, display name and type ID, and ends with its
     * occurrences. The longer form also sets the namespace flag, the top-level flag and the update
     * list. Constants named inside another constant's update list must be declared above it,
     * because Java rejects a simple-name reference to an enum constant declared later in the same
     * initializer.
     */
    ATTRIBUTE_DEFINITION("ObjectAttributeDefinitionPO", "Attribute Definition", 2201, asList(new AuditObjectOccurrence(AuditCategoryType.METADATA, AuditNamespaceType.ORGANIZATION))),
    /**
     * A type with several occurrences is registered under every category listed. So this one shows
     * up in getObjectTypes for the metadata, catalog and content categories, and in
     * getNamespaceTypes it contributes the organization, catalog and library namespaces.
     */
    ATTRIBUTE_SCOPE_DEFINITION("ObjectAttributeScopePO", "Attribute Group", 2202, asList(new AuditObjectOccurrence(AuditCategoryType.METADATA, AuditNamespaceType.ORGANIZATION), new AuditObjectOccurrence(AuditCategoryType.CATALOG, AuditNamespaceType.CATALOG), new AuditObjectOccurrence(AuditCategoryType.CONTENT, AuditNamespaceType.LIBRARY))) ,
    ATTRIBUTE_SCOPE_ASSIGNMENT("ScopeAttributeAssignmentPO", "Attribute Group Assignment", 2203, asList(new AuditObjectOccurrence(AuditCategoryType.METADATA, AuditNamespaceType.ORGANIZATION), new AuditObjectOccurrence(AuditCategoryType.CATALOG, AuditNamespaceType.CATALOG), new AuditObjectOccurrence(AuditCategoryType.CONTENT, AuditNamespaceType.LIBRARY))) ,
    ATTRIBUTE_VALUE_DEFINITION("ObjectAttributeValueDefinitionPO", "Attribute Value", 2204, asList(new AuditObjectOccurrence(AuditCategoryType.METADATA, AuditNamespaceType.ORGANIZATION))),

    /**
     * Top-level but not a namespace. Its update list holds constants already declared above, which
     * the forward-reference rule requires. Adding a later constant here would not compile.
     */
    OBJECT_DEFINITION("ObjectTypeDefinitionPO", "Object Definition", 2200, false, true, asList(ATTRIBUTE_DEFINITION, ATTRIBUTE_SCOPE_DEFINITION), asList(new AuditObjectOccurrence(AuditCategoryType.METADATA, AuditNamespaceType.ORGANIZATION))),

    CATALOG_SITE_ASSIGNMENT("CatalogSiteAssignmentPO", "Catalog Site Assignment", 1111, asList(new AuditObjectOccurrence(AuditCategoryType.CATALOG, AuditNamespaceType.CATALOG), new AuditObjectOccurrence(AuditCategoryType.PREFERENCE, AuditNamespaceType.SITE))),
    CATALOG_CATEGORY_LINK("CatalogCategoryLinkPO", "Category Link", 1125, asList(new AuditObjectOccurrence(AuditCategoryType.CATALOG, AuditNamespaceType.CATALOG))),
    /**
     * Top-level with an explicitly empty update list, so getUpdateTypes returns an iterator with
     * no elements, the same as for a leaf built by the short constructor.
     */
    RECOMMENDATION("Recommendation", "Recommendation", 1134, false, true, new ArrayList<AuditObjectType>(), asList(new AuditObjectOccurrence(AuditCategoryType.CATALOG, AuditNamespaceType.CATALOG))),
    SEARCH_REFINEMENT_DEFINITION("SearchRefinementDefinitionPO", "Search Refinement Definition", 1122, asList(new AuditObjectOccurrence(AuditCategoryType.CATALOG, AuditNamespaceType.CATALOG), new AuditObjectOccurrence(AuditCategoryType.CONTENT, AuditNamespaceType.LIBRARY))),
    PRODUCT_CATEGORY_ASSIGNMENT("ProductCategoryAssignmentPO", "Product Category Assignment", 1127, asList(new AuditObjectOccurrence(AuditCategoryType.CATALOG, AuditNamespaceType.CATALOG))),

    SEARCH_REFINEMENT_BUCKET("SearchRefinementBucketPO", "Search Refinement Bucket", 1123, asList(new AuditObjectOccurrence(AuditCategoryType.CATALOG, AuditNamespaceType.CATALOG), new AuditObjectOccurrence(AuditCategoryType.CONTENT, AuditNamespaceType.LIBRARY))),
    PRODUCT_SET_ASSIGNMENT("ProductSetAssignmentPO", "Product Set Assignment", 1133, asList(new AuditObjectOccurrence(AuditCategoryType.CATALOG, AuditNamespaceType.CATALOG))),
    VARIATION_ATTRIBUTE_VALUE("VariationAttributeValuePO", "Variation Attribute Value", 1151, asList(new AuditObjectOccurrence(AuditCategoryType.CATALOG, AuditNamespaceType.CATALOG))),
    VARIATION_PRODUCT_ASSIGNMENT("VariationProductAssignmentPO", "Master Variant Assignment", 1155, asList(new AuditObjectOccurrence(AuditCategoryType.CATALOG, AuditNamespaceType.CATALOG))),

    VARIATION_ATTRIBUTE_BINDING("VariationAttributeBindingPO", "Variation Attribute Binding", 1153, asList(new AuditObjectOccurrence(AuditCategoryType.CATALOG, AuditNamespaceType.CATALOG))),
    OAUTH_PROVIDER("OAuthProviderPO", "OAuth Provider", 2414, asList(new AuditObjectOccurrence(AuditCategoryType.PREFERENCE, AuditNamespaceType.ORGANIZATION))),
    PRODUCT_LINK("ProductLinkPO", "Product Link", 1131, asList(new AuditObjectOccurrence(AuditCategoryType.CATALOG, AuditNamespaceType.CATALOG))),

    BUNDLE_ASSIGNMENT("BundleAssignmentPO", "Product Bundle Assignment", 1132, asList(new AuditObjectOccurrence(AuditCategoryType.CATALOG, AuditNamespaceType.CATALOG))),
    PRODUCT_OPTION_PRICE("ProductOptionPricePO", "Product Option Price", 1142, asList(new AuditObjectOccurrence(AuditCategoryType.CATALOG, AuditNamespaceType.CATALOG))),
    PRODUCT_OPTION_VALUE("ProductOptionValuePO", "Product Option Value", 1141, asList(new AuditObjectOccurrence(AuditCategoryType.CATALOG, AuditNamespaceType.CATALOG))),
    PRODUCT_OPTION_BINDING("ProductOptionBindingPO", "Product Option Binding", 1145, asList(new AuditObjectOccurrence(AuditCategoryType.CATALOG, AuditNamespaceType.CATALOG))),

    /**
     * One of the few constants whose namespace flag is true. The flag is stored as given and read
     * only through isNamespace.
     */
    CATALOG("CatalogPO", "Catalog", 1110, true, true, asList(CATALOG_SITE_ASSIGNMENT), asList(new AuditObjectOccurrence(AuditCategoryType.CATALOG, AuditNamespaceType.CATALOG))),
    CATALOG_CATEGORY("CatalogCategoryPO", "Category", 1120, false, true, asList(SEARCH_REFINEMENT_DEFINITION, CATALOG_CATEGORY_LINK, PRODUCT_CATEGORY_ASSIGNMENT, ATTRIBUTE_SCOPE_DEFINITION), asList(new AuditObjectOccurrence(AuditCategoryType.CATALOG, AuditNamespaceType.CATALOG))),

    PRODUCT_OPTION("ProductOptionPO", "Product Option", 1140, false, true, asList(PRODUCT_OPTION_BINDING, PRODUCT_OPTION_VALUE), asList(new AuditObjectOccurrence(AuditCategoryType.CATALOG, AuditNamespaceType.CATALOG))),
    VARIATION_ATTRIBUTE("VariationAttributePO", "Variation Attribute", 1150, false, true, asList(VARIATION_ATTRIBUTE_VALUE, VARIATION_ATTRIBUTE_BINDING), asList(new AuditObjectOccurrence(AuditCategoryType.CATALOG, AuditNamespaceType.CATALOG))),

    PRICEBOOK_SITE_ASSIGNMENT("PriceBookSiteAssignmentPO", "Price Book Site Assignment", 1320, asList(new AuditObjectOccurrence(AuditCategoryType.PRICEBOOK, AuditNamespaceType.PRICEBOOK), new AuditObjectOccurrence(AuditCategoryType.PREFERENCE, AuditNamespaceType.SITE))),
    PRICEBOOK_ASSIGNMENT("PriceBookAssignmentPO", "Sourcecode Assignment", 1330, asList(new AuditObjectOccurrence(AuditCategoryType.PRICEBOOK, AuditNamespaceType.PRICEBOOK), new AuditObjectOccurrence(AuditCategoryType.MARKETING, AuditNamespaceType.SITE))),
    PRICESCALE_ENTRY("PriceScaleEntryPO", "Price Table Entry", 1312, asList(new AuditObjectOccurrence(AuditCategoryType.PRICEBOOK, AuditNamespaceType.PRICEBOOK))),
    /**
     * Has an update list but passes false for the top-level flag, so it is left out of
     * topLevelByCategory. Having update types does not by itself make a type top-level.
     */
    PRICESCALE_TABLE("PriceScaleTablePO", "Price Table", 1311, false, false, asList(PRICESCALE_ENTRY), asList(new AuditObjectOccurrence(AuditCategoryType.PRICEBOOK, AuditNamespaceType.PRICEBOOK))),

    PRICEBOOK("PriceBookPO", "Price Book", 1310, true, true, asList(PRICEBOOK_SITE_ASSIGNMENT), asList(new AuditObjectOccurrence(AuditCategoryType.PRICEBOOK, AuditNamespaceType.PRICEBOOK))),

    INVENTORYLIST_SITE_ASSIGNMENT("InventoryListSiteAssignmentPO", "Inventory List Site Assignment", 1520, asList(new AuditObjectOccurrence(AuditCategoryType.INVENTORY, AuditNamespaceType.INVENTORY), new AuditObjectOccurrence(AuditCategoryType.PREFERENCE, AuditNamespaceType.SITE))),
    INVENTORY_RECORD("ProductInventoryRecordPO", "Inventory Record", 1511, asList(new AuditObjectOccurrence(AuditCategoryType.INVENTORY, AuditNamespaceType.INVENTORY))),

    INVENTORYLIST("ProductInventoryListPO", "Inventory List", 1510, true, true, asList(INVENTORYLIST_SITE_ASSIGNMENT), asList(new AuditObjectOccurrence(AuditCategoryType.INVENTORY, AuditNamespaceType.INVENTORY))),

    /**
     * An update list may cross categories. PRICESCALE_TABLE occurs only in the pricebook category
     * and INVENTORY_RECORD only in the inventory category, while PRODUCT itself is a catalog type.
     */
    PRODUCT("ProductPO", "Product", 1130, false, true, asList(PRODUCT_CATEGORY_ASSIGNMENT, PRODUCT_OPTION, PRODUCT_OPTION_BINDING, VARIATION_ATTRIBUTE, VARIATION_PRODUCT_ASSIGNMENT, PRODUCT_LINK, PRODUCT_SET_ASSIGNMENT, BUNDLE_ASSIGNMENT, RECOMMENDATION, PRICESCALE_TABLE, INVENTORY_RECORD), asList(new AuditObjectOccurrence(AuditCategoryType.CATALOG, AuditNamespaceType.CATALOG))),

    CONTENT_FOLDER_ASSIGNMENT("ContentFolderAssignmentPO", "Folder Assignment", 2100, asList(new AuditObjectOccurrence(AuditCategoryType.CONTENT, AuditNamespaceType.LIBRARY))),
    FOLDER("FolderPO", "Folder", 2101, false, true, asList(CONTENT_FOLDER_ASSIGNMENT, SEARCH_REFINEMENT_DEFINITION, ATTRIBUTE_SCOPE_DEFINITION), asList(new AuditObjectOccurrence(AuditCategoryType.CONTENT, AuditNamespaceType.LIBRARY))),
    CONTENT("ContentPO", "Content", 2102, false, true, asList(CONTENT_FOLDER_ASSIGNMENT), asList(new AuditObjectOccurrence(AuditCategoryType.CONTENT, AuditNamespaceType.LIBRARY))),

    REGIONAL_SETTINGS("RegionalSettingsPO", "Regional Setting", 2301, asList(new AuditObjectOccurrence(AuditCategoryType.PREFERENCE, AuditNamespaceType.ORGANIZATION))),
    LOCALE_INFORMATION("LocaleInformationPO", "Locale", 2300, asList(new AuditObjectOccurrence(AuditCategoryType.PREFERENCE, AuditNamespaceType.ORGANIZATION))),
    PROMOTION_SETTINGS("PromotionSettings", "Promotion Setting", 2305, asList(new AuditObjectOccurrence(AuditCategoryType.PREFERENCE, AuditNamespaceType.SITE))),
    /**
     * Both occurrences use the preference category, so classNameToCategories maps "PreferencePO"
     * to a list with that category ID twice. objectsByCategory still holds the constant once,
     * because it is a set.
     */
    PREFERENCE("PreferencePO", "System Preference", 2302, asList(new AuditObjectOccurrence(AuditCategoryType.PREFERENCE, AuditNamespaceType.ORGANIZATION), new AuditObjectOccurrence(AuditCategoryType.PREFERENCE, AuditNamespaceType.SITE))),
    SITE_PREFERENCE("SitePreferencesPO", "Custom Preference", 2303, asList(new AuditObjectOccurrence(AuditCategoryType.PREFERENCE, AuditNamespaceType.SITE))),
    /**
     * Shares the display name "Custom Preference" with SITE_PREFERENCE in the same preference
     * category. Neither is top-level today, but if both were, the name-ordered TreeSet in the
     * static block would keep only the first one added.
     */
    ORG_PREFERENCE("OrgPreferencesPO", "Custom Preference", 2304, asList(new AuditObjectOccurrence(AuditCategoryType.PREFERENCE, AuditNamespaceType.ORGANIZATION))),

    CUSTOMERLIST_SITE_ASSIGNMENT("CustomerListSiteAssignment", "Customer List Site Assignment", 4111, asList(new AuditObjectOccurrence(AuditCategoryType.PREFERENCE, AuditNamespaceType.SITE), new AuditObjectOccurrence(AuditCategoryType.PREFERENCE, AuditNamespaceType.ORGANIZATION))),
    /**
     * Lists PREFERENCE, which is also in the update lists of SITE and ORGANIZATION. The same type
     * can appear in any number of update lists.
     */
    CUSTOMERLIST("CustomerList", "Customer List", 4110, false, true, asList(PREFERENCE, CUSTOMERLIST_SITE_ASSIGNMENT), asList(new AuditObjectOccurrence(AuditCategoryType.PREFERENCE, AuditNamespaceType.ORGANIZATION))),

    OCAPI_SHOP_SETTINGS("DummyOCAPIShopSettingPO", "OCAPI Shop Setting", 2350, asList(new AuditObjectOccurrence(AuditCategoryType.PREFERENCE, AuditNamespaceType.SITE))),
    OCAPI_DATA_SETTINGS("DummyOCAPIDataSettingPO", "OCAPI Data Setting", 2351, asList(new AuditObjectOccurrence(AuditCategoryType.PREFERENCE, AuditNamespaceType.SITE))),
    OCAPI_BULK_SETTINGS("DummyOCAPIBulkSettingPO", "OCAPI Bulk Setting", 2352, asList(new AuditObjectOccurrence(AuditCategoryType.PREFERENCE, AuditNamespaceType.SITE))),

    /**
     * Its update list mixes assignment types from other categories, such as catalog, pricebook and
     * inventory list site assignments, with site-level settings.
     */
    SITE("RepositoryPO", "Site", 1001, true, true, asList(PREFERENCE, SITE_PREFERENCE, CATALOG_SITE_ASSIGNMENT, PRICEBOOK_SITE_ASSIGNMENT, INVENTORYLIST_SITE_ASSIGNMENT, PROMOTION_SETTINGS, CUSTOMERLIST_SITE_ASSIGNMENT, OCAPI_SHOP_SETTINGS, OCAPI_DATA_SETTINGS, OCAPI_BULK_SETTINGS), asList(new AuditObjectOccurrence(AuditCategoryType.PREFERENCE, AuditNamespaceType.SITE))),
    ORGANIZATION("OrganizationPO", "Organization", 1000, true, true, asList(PREFERENCE, ORG_PREFERENCE, LOCALE_INFORMATION, OAUTH_PROVIDER), asList(new AuditObjectOccurrence(AuditCategoryType.PREFERENCE, AuditNamespaceType.ORGANIZATION))),

    STORE("StorePO", "Store", 3115, false, true, new ArrayList<AuditObjectType>(), asList(new AuditObjectOccurrence(AuditCategoryType.MARKETING, AuditNamespaceType.SITE))),
    SLOTCONFIGURATION_CAMPAIGN_ASSIGNMENT("SlotConfigurationCampaignAssignmentPO", "Slot Configuration Campaign Assignment", 3111, asList(new AuditObjectOccurrence(AuditCategoryType.MARKETING, AuditNamespaceType.SITE))),
    SLOTCONFIGURATION_ABTESTGROUP_ASSIGNMENT("SlotConfigurationABTestGroupAssignmentPO", "Slot Configuration AB Test Assignment", 3112, asList(new AuditObjectOccurrence(AuditCategoryType.MARKETING, AuditNamespaceType.SITE))),
    SLOTCONFIGURATION("SlotConfigurationPO", "Slot Configuration", 3110, false, true, asList(SLOTCONFIGURATION_CAMPAIGN_ASSIGNMENT, SLOTCONFIGURATION_ABTESTGROUP_ASSIGNMENT), asList(new AuditObjectOccurrence(AuditCategoryType.MARKETING, AuditNamespaceType.SITE))),

    PROMOTION_CAMPAIGN_ASSIGNMENT("PromotionCampaignAssignmentPO", "Promotion Campaign Assignment", 1223, asList(new AuditObjectOccurrence(AuditCategoryType.MARKETING, AuditNamespaceType.SITE))),
    PROMOTION_ABTESTGROUP_ASSIGNMENT("PromotionABTestGroupAssignmentPO", "Promotion AB Test Assignment", 1224, asList(new AuditObjectOccurrence(AuditCategoryType.MARKETING, AuditNamespaceType.SITE))),
    SORTINGRULE_CAMPAIGN_ASSIGNMENT("ProductSortingRuleCampaignAssignmentPO", "Sorting Rule Campaign Assignment", 1229, asList(new AuditObjectOccurrence(AuditCategoryType.MARKETING, AuditNamespaceType.SITE), new AuditObjectOccurrence(AuditCategoryType.SEARCH, AuditNamespaceType.SITE))),
    SORTINGRULE_ABTEST_ASSIGNMENT("ProductSortingRuleABTestGroupAssignmentPO", "Sorting Rule AB Test Assignment", 1230, asList(new AuditObjectOccurrence(AuditCategoryType.MARKETING, AuditNamespaceType.SITE), new AuditObjectOccurrence(AuditCategoryType.SEARCH, AuditNamespaceType.SITE))),
    PROMOTION("PromotionPO", "Promotion", 3120, false, true, asList(PROMOTION_CAMPAIGN_ASSIGNMENT, PROMOTION_ABTESTGROUP_ASSIGNMENT), asList(new AuditObjectOccurrence(AuditCategoryType.MARKETING, AuditNamespaceType.SITE))),
    CAMPAIGN("CampaignPO", "Campaign", 3122, false, true, asList(PROMOTION_CAMPAIGN_ASSIGNMENT, SLOTCONFIGURATION_CAMPAIGN_ASSIGNMENT, SORTINGRULE_CAMPAIGN_ASSIGNMENT), asList(new AuditObjectOccurrence(AuditCategoryType.MARKETING, AuditNamespaceType.SITE))),

    COUPON_CODE("CouponCodePO", "Coupon Code", 1226, asList(new AuditObjectOccurrence(AuditCategoryType.MARKETING, AuditNamespaceType.SITE))),
    COUPON("CouponPO", "Coupon", 1225, false, true, asList(COUPON_CODE), asList(new AuditObjectOccurrence(AuditCategoryType.MARKETING, AuditNamespaceType.SITE))),

    ABTEST_GROUP("ABTestGroupPO", "AB Test Segment", 1228, asList(new AuditObjectOccurrence(AuditCategoryType.MARKETING, AuditNamespaceType.SITE))),
    ABTEST("ABTestPO", "AB Test", 1227, false, true, asList(ABTEST_GROUP, SLOTCONFIGURATION_ABTESTGROUP_ASSIGNMENT, PROMOTION_ABTESTGROUP_ASSIGNMENT, SORTINGRULE_ABTEST_ASSIGNMENT), asList(new AuditObjectOccurrence(AuditCategoryType.MARKETING, AuditNamespaceType.SITE))),

    SOURCECODE("SourceCodeGroupPO", "Sourcecode Group", 1231, false, true, asList(PRICEBOOK_ASSIGNMENT), asList(new AuditObjectOccurrence(AuditCategoryType.MARKETING, AuditNamespaceType.SITE))),
    CUSTOMERGROUP("CustomerGroupImpl", "Customer Group", 1232, false, true, new ArrayList<AuditObjectType>(), asList(new AuditObjectOccurrence(AuditCategoryType.MARKETING, AuditNamespaceType.SITE))),

    DYNAMIC_ATTRIBUTE("ProductDynamicSortingPO", "Dynamic Sorting Attribute", 2402, asList(new AuditObjectOccurrence(AuditCategoryType.SEARCH, AuditNamespaceType.SITE))),
    SORTING_OPTION("SiteSortingOptionPO", "Storefront Sorting Option", 2401, asList(new AuditObjectOccurrence(AuditCategoryType.SEARCH, AuditNamespaceType.SITE))),
    SORTING_RULE("ProductSortingRulePO", "Sorting Rule", 2400, false, true, asList(SORTING_OPTION, SORTINGRULE_CAMPAIGN_ASSIGNMENT, SORTINGRULE_ABTEST_ASSIGNMENT), asList(new AuditObjectOccurrence(AuditCategoryType.SEARCH, AuditNamespaceType.SITE))),
    GUIDEDSEARCH_REDIRECT("GuidedSearchRedirectPO", "Search Driven Redirect", 2404, asList(new AuditObjectOccurrence(AuditCategoryType.SEARCH, AuditNamespaceType.SITE))),
    SEARCHABLE_ATTRIBUTE("SearchableAttribute", "Searchable Attribute", 2405, asList(new AuditObjectOccurrence(AuditCategoryType.SEARCH, AuditNamespaceType.SITE))),
    /**
     * This constant and the seven below it share the simple class name "SearchTextMappingPO". The
     * static block overwrites classNameToObject on each, so getByClassName returns the last one
     * declared, COMMON_PHRASE_DICTIONARY. Meanwhile classNameToCategories gathers the search
     * category ID eight times for that name.
     */
    STOPWORD_DICTIONARY("SearchTextMappingPO", "Stopword", 2406, asList(new AuditObjectOccurrence(AuditCategoryType.SEARCH, AuditNamespaceType.SITE))),
    SYNONYM_DICTIONARY("SearchTextMappingPO", "Synonym", 2407, asList(new AuditObjectOccurrence(AuditCategoryType.SEARCH, AuditNamespaceType.SITE))),
    HYPERNYM_DICTIONARY("SearchTextMappingPO", "Hypernym", 2408, asList(new AuditObjectOccurrence(AuditCategoryType.SEARCH, AuditNamespaceType.SITE))),
    SEARCH_SUGGESTION_INCLUSION("SearchTextMappingPO", "Suggestion Phrase", 2409, asList(new AuditObjectOccurrence(AuditCategoryType.SEARCH, AuditNamespaceType.SITE))),
    SEARCH_SUGGESTION_EXCLUSION("SearchTextMappingPO", "Suggestion Black List", 2410, asList(new AuditObjectOccurrence(AuditCategoryType.SEARCH, AuditNamespaceType.SITE))),
    COMPOUND_WORD_DICTIONARY("SearchTextMappingPO", "Compound Word", 2411, asList(new AuditObjectOccurrence(AuditCategoryType.SEARCH, AuditNamespaceType.SITE))),
    CATEGORY_NAME_EXCLUSION("SearchTextMappingPO", "Category Name Exclusion", 2412, asList(new AuditObjectOccurrence(AuditCategoryType.SEARCH, AuditNamespaceType.SITE))),
    COMMON_PHRASE_DICTIONARY("SearchTextMappingPO", "Common Phrase", 2413, asList(new AuditObjectOccurrence(AuditCategoryType.SEARCH, AuditNamespaceType.SITE))),
    SEARCH_SETTING("DummySearchSettingPO", "Search Setting", 2403, false, true, asList(SEARCHABLE_ATTRIBUTE, GUIDEDSEARCH_REDIRECT, STOPWORD_DICTIONARY, CATEGORY_NAME_EXCLUSION, SYNONYM_DICTIONARY, HYPERNYM_DICTIONARY, COMPOUND_WORD_DICTIONARY, COMMON_PHRASE_DICTIONARY, SEARCH_SUGGESTION_INCLUSION, SEARCH_SUGGESTION_EXCLUSION, DYNAMIC_ATTRIBUTE), asList(new AuditObjectOccurrence(AuditCategoryType.SEARCH, AuditNamespaceType.SITE))),

    URL_SETTING("StorefrontURLSettingPO", "Setting", 1801, asList(new AuditObjectOccurrence(AuditCategoryType.URL, AuditNamespaceType.SITE))),
    URL_LOCALE_MAPPING("URLLocaleMappingPO", "Locale Mapping", 1802, asList(new AuditObjectOccurrence(AuditCategoryType.URL, AuditNamespaceType.SITE))),
    PIPELINE_ALIAS("StorefrontURLPO", "Pipeline Alias", 1803, asList(new AuditObjectOccurrence(AuditCategoryType.URL, AuditNamespaceType.SITE))),
    URL_DYNAMIC_MAPPING("DummyURLDynamicMappingPO", "Dynamic Mapping", 1805, asList(new AuditObjectOccurrence(AuditCategoryType.URL, AuditNamespaceType.SITE))),
    URL_STATIC_MAPPING("DummyURLStaticMappingPO", "Static Mapping", 1806, asList(new AuditObjectOccurrence(AuditCategoryType.URL, AuditNamespaceType.SITE))),
    URL_ALIAS("DummyURLAliasesPO", "Hostname Aliases", 1807, asList(new AuditObjectOccurrence(AuditCategoryType.URL, AuditNamespaceType.SITE))),
    REDIRECT_URL("RedirectUrlPO", "Redirect", 1804, asList(new AuditObjectOccurrence(AuditCategoryType.URL, AuditNamespaceType.SITE))),
    URL_CHARACTER_REPLACEMENT("URLCharacterReplacementRulePO", "Character Replacement Rule", 1808, asList(new AuditObjectOccurrence(AuditCategoryType.URL, AuditNamespaceType.SITE))),
    URLRULE("DummyURLRuleSettingPO", "Site URL", 1800, false, true, asList(URL_SETTING, URL_LOCALE_MAPPING, PIPELINE_ALIAS, REDIRECT_URL, URL_DYNAMIC_MAPPING, URL_STATIC_MAPPING, URL_ALIAS, URL_CHARACTER_REPLACEMENT), asList(new AuditObjectOccurrence(AuditCategoryType.URL, AuditNamespaceType.SITE))),

    /**
     * Last constant; the semicolon after it ends the constant list. Its two occurrences share the
     * preference category, so it is added to that category's top-level set twice and kept once.
     */
    SCHEDULE("SchedulePO", "Job Schedule", 2500, false, true, new ArrayList<AuditObjectType>(), asList(new AuditObjectOccurrence(AuditCategoryType.PREFERENCE, AuditNamespaceType.ORGANIZATION), new AuditObjectOccurrence(AuditCategoryType.PREFERENCE, AuditNamespaceType.SITE)))
    ;

    /**
     * Simple class name to constant. When names are shared, the last declared constant wins.
     */
    private static Map<String, AuditObjectType> classNameToObject = new HashMap<String, AuditObjectType>();
    /**
     * Simple class name to category IDs, with one entry appended per occurrence of every constant
     * using that name, duplicates included.
     */
    private static Map<String, List<Integer>> classNameToCategories = new HashMap<String, List<Integer>>();
    /**
     * Type ID to constant. The first declared constant with a given ID is kept.
     */
    private static Map<Integer, AuditObjectType> typeIDToObject = new HashMap<Integer, AuditObjectType>();
    /**
     * Category ID to that category's top-level constants, held in a TreeSet ordered by display
     * name.
     */
    private static Map<Integer, Set<AuditObjectType>> topLevelByCategory = new HashMap<Integer, Set<AuditObjectType>>();
    /**
     * Category ID to every constant occurring in that category, held in an unordered HashSet.
     */
    private static Map<Integer, Set<AuditObjectType>> objectsByCategory = new HashMap<Integer, Set<AuditObjectType>>();
    /**
     * Category ID to the namespace types paired with it in any occurrence.
     */
    private static Map<Integer, Set<AuditNamespaceType>> namespacesByCategory = new HashMap<Integer, Set<AuditNamespaceType>>();

    /**
     * Lookup key for getByClassName and getCategoryByClassName; it is not unique across constants.
     */
    private String simpleClassName;
    private String typeName;
    /**
     * The category and namespace pairs for this type. The static block and getCategoryForNamespace
     * read them in list order.
     */
    private List<AuditObjectOccurrence> occurences;
    private int typeID;
    /**
     * True only where the long constructor passes true; the short constructors always pass false.
     */
    private boolean namespace;
    private boolean topLevelObject;
    /**
     * The list exactly as passed to the constructor, exposed only as an iterator through
     * getUpdateTypes.
     */
    private List<AuditObjectType> updateTypes;

    static {
        // The map fields above are initialized before this block runs because static initializers
        // execute in textual order. Moving a map declaration below the block would leave it null
        // here and fail class loading. Because values() follows declaration order, that order
        // decides which constant wins a shared class name or type ID.
        for (AuditObjectType auditObjectType : AuditObjectType.values()) {

            // put replaces any earlier constant stored under the same class name, so later
            // declarations win.
            classNameToObject.put(auditObjectType.getSimpleClassName(), auditObjectType);
            // The containsKey guard keeps the first constant for a type ID. A later constant with
            // the same ID, such as one built by the constructor that copies another type's ID,
            // does not replace it.
            if (!typeIDToObject.containsKey(auditObjectType.getID())) {
               typeIDToObject.put(auditObjectType.getID(), auditObjectType);
            }
            // Every occurrence adds one entry to each per-category map. A type occurring in three
            // categories is therefore registered under all three.
            for (AuditObjectOccurrence occurrence : auditObjectType.occurences) {
                Integer categoryId = occurrence.category.getID();
                AuditNamespaceType namespace = occurrence.namespace;
                String className = auditObjectType.getSimpleClassName();

                // Get-or-create: a fresh list is made the first time a class name is seen. Putting
                // it back is harmless when it already existed, since it is the same list.
                List<Integer> cats = classNameToCategories.get(className);
                if (cats == null) {
                    cats = new ArrayList<Integer>();
                }
                cats.add(categoryId);
                classNameToCategories.put(className, cats);

                // Only top-level constants enter topLevelByCategory. A category whose occurrences
                // are all non-top-level gets no entry, and getTopLevelTypes then throws for it.
                if (auditObjectType.isTopLevelObject()) {
                    Set<AuditObjectType> topLevelSet = topLevelByCategory.get(categoryId);
                    if (topLevelSet == null) {
                        // Ordering by display name gives getTopLevelTypes its alphabetical result.
                        // It also means two top-level types with equal names in one category count
                        // as one element, and only the first added is kept.
                        topLevelSet = new TreeSet<AuditObjectType>(new Comparator<AuditObjectType>() {
                            public int compare(AuditObjectType auditObjectType, AuditObjectType auditObjectType1) {
                                return auditObjectType.getName().compareTo(auditObjectType1.getName());
                            }
                        });
                    }
                    topLevelSet.add(auditObjectType);
                    topLevelByCategory.put(categoryId, topLevelSet);
                }
                // A HashSet keeps one entry per constant even when a type has several occurrences
                // in the same category, but its iteration order is not defined.
                Set<AuditObjectType> allObjectsSet = objectsByCategory.get(categoryId);
                if (allObjectsSet == null) {
                    allObjectsSet = new HashSet<AuditObjectType>();
                }
                allObjectsSet.add(auditObjectType);
                objectsByCategory.put(categoryId, allObjectsSet);

                // Collects the namespaces seen with each category. For example, the preference
                // category gathers ORGANIZATION and SITE from PREFERENCE, SCHEDULE and others.
                Set<AuditNamespaceType> namespacesSet = namespacesByCategory.get(categoryId);
                if (namespacesSet == null) {
                    namespacesSet = new HashSet<AuditNamespaceType>();
                }
                namespacesSet.add(namespace);
                namespacesByCategory.put(categoryId, namespacesSet);
            }
        }
    }

    /**
    * Create the instance with all attributes.
    *
    * @param simpleClassName the name of the class that implements this type, e.g. 'ProductPO'
    * @param typeName the name of the type as displayed to the ui, e.g. 'Product'
    * @param typeID the unique ID of this meta type
    * @param occurences the category and namespace occurrence metadata for this object type
    */
    AuditObjectType(String simpleClassName, String typeName, int typeID, boolean namespace, boolean topLevelObject, List<AuditObjectType> updateTypes, List<AuditObjectOccurrence> occurences) {
        // The namespace, top-level and update-list arguments are stored here as well. The two
        // shorter constructors both delegate to this one.
        this.simpleClassName = simpleClassName;
        this.typeName = typeName;
        this.typeID = typeID;
        this.namespace = namespace;
        this.topLevelObject = topLevelObject;
        // The list is kept as passed, without copying. Arrays.asList arguments give fixed-size
        // lists, and the short constructor supplies a new empty ArrayList per constant.
        this.updateTypes = updateTypes;
        this.occurences = occurences;
    }

    /**
     * Shorthand for leaf types: not a namespace, not top-level, and an empty update list of their
     * own.
     */
    AuditObjectType(String simpleClassName, String typeName, int typeID, List<AuditObjectOccurrence> occurences) {
        this(simpleClassName, typeName, typeID, false, false, new ArrayList<AuditObjectType>(), occurences);
    }

    /**
     * Builds a type under another class name that reuses an existing constant's display name and
     * type ID. The static block then keeps the existing constant in typeIDToObject, because it
     * skips IDs already present.
     */
    AuditObjectType(String simpleClassName, AuditObjectType extendz, List<AuditObjectOccurrence> occurences) {
        this(simpleClassName, extendz.getName(), extendz.getID(), occurences);
    }

    /**
    * @return The simple class name of this type, e.g. 'ProductPO'
    */
    public String getSimpleClassName() {
        return simpleClassName;
    }

    /**
    * @return  The type name of this meta type, e.g. 'Product'
    */
    public String getName() {
        return typeName;
    }

    /**
     * @return The numeric id of this type as integer
     */
    public int getID() {
        return typeID;
    }

    /**
     * @return The numeric id of this type as string
     */
    public String getIDAsString() {
        // String concatenation turns the int into its decimal text, so 1130 becomes "1130".
        return "" + typeID;
    }

    /**
     * @return true if object is a namespace, false otherwise.
     */
    public boolean isNamespace() {
        return namespace;
    }

    /**
     * @return true if object is a top level object, false otherwise.
     */
    public boolean isTopLevelObject() {
        return topLevelObject;
    }

    /**
     * @return an iterator returning all type definitions, which should be updated whenever this type is modified.
     */
    public Iterator<AuditObjectType> getUpdateTypes() {
        // Callers get only an iterator, not the list, so they can walk the update types without
        // holding the list itself.
        return updateTypes.iterator();
    }

    /**
     * Returns a category for a given namespace type.
     *
     * @param namespaceId - an ID of a namespace type you're looking for
     * @return The category ID for a given object and namespace type. If the category cannot be found - 0 is returned
     */
    public Integer getCategoryForNamespace(Integer namespaceId) {
        // Scans occurrences in declaration order and returns the category of the first one whose
        // namespace ID matches. For PRICEBOOK_ASSIGNMENT with the site namespace ID, the
        // pricebook/pricebook pair is skipped and the marketing category ID is returned. A null
        // argument throws NullPointerException when intValue is called.
        for (AuditObjectOccurrence occurrence : occurences) {
            if (occurrence.namespace.getID() == namespaceId.intValue()) {
                return occurrence.category.getID();
            }
        }

        // Zero means no occurrence uses that namespace. Callers must check for it rather than
        // expect an exception.
        return 0;
    }

    /**
    * @return The audit type instance for the provided class name or throws <code>IllegalArgumentException</code> if unknown class
    */
    public static AuditObjectType getByClassName(String simpleClassName) {
        // isBlank rejects null, empty and whitespace-only names with the same exception type used
        // for unknown names.
        if (StringUtils.isBlank(simpleClassName)) {
            throw new IllegalArgumentException("Class name must not be empty");
        }

        // The containsKey check turns a miss into an exception instead of a null result. For
        // example, "ProductPO" resolves to PRODUCT, while a name never declared throws.
        if (!classNameToObject.containsKey(simpleClassName)) {
            throw new IllegalArgumentException("Audit object unknown for class name: " + simpleClassName);
        }

        return classNameToObject.get(simpleClassName);
    }

    /**
     * @param simpleClassName - simple class name of the implementation class
     * @return The category IDs for a given object. An object type can occur in several categories, one entry per occurrence.
     *         If the type cannot be found <code>IllegalArgumentException</code> will be thrown
     */
    public static List<Integer> getCategoryByClassName(String simpleClassName) {
        // Same blank-name rule as getByClassName.
        if (StringUtils.isBlank(simpleClassName)) {
            throw new IllegalArgumentException("Class name must not be empty");
        }

        // A known name always has at least one category, because the static block only creates an
        // entry while processing an occurrence.
        if (!classNameToCategories.containsKey(simpleClassName)) {
            throw new IllegalArgumentException("Audit object unknown for class name: " + simpleClassName);
        }

        // Returns the stored list itself, with one element per occurrence. "PreferencePO" gives
        // the preference category ID twice, and changes made by the caller would show up in later
        // calls.
        return classNameToCategories.get(simpleClassName);
    }

    /**
     * Locates an auditable type by its ID, if not found an <code>IllegalArgumentException</code> will be thrown.
     * @param typeId The ID of the audit type
     * @return The object matching the id
     */
    public static AuditObjectType getByID(int typeId) {
        // Throws for any ID not declared. Because the map keeps the first constant per ID, a later
        // constant sharing an ID can never be returned here.
        if (!typeIDToObject.containsKey(typeId)) {
            throw new IllegalArgumentException("Audit object unknown for id: " + typeId);
        }
        return typeIDToObject.get(typeId);
    }

    /**
     * Locates all top level types for a given category, sorted by name. If no category found using
     * the provided ID, then an <code>IllegalArgumentException</code> will be thrown.
     *
     * @return The collection of top level types for the given category
     */
    public static Collection<AuditObjectType> getTopLevelTypes(int categoryId) {
        // A category is present only if at least one top-level type occurs in it. A valid category
        // with only leaf types still throws.
        if (!topLevelByCategory.containsKey(categoryId)) {
            throw new IllegalArgumentException("Auditing category unknown for ID: " + categoryId);
        }

        // The returned TreeSet is the map's own instance, iterated in display-name order.
        return topLevelByCategory.get(categoryId);
    }

    /**
     * Collects the top level types of all categories.
     *
     * @return The collection of top level types over all categories
     */
    public static Collection<AuditObjectType> getTopLevelTypes() {
        // A new list is built on each call, so callers may modify it without touching the static
        // maps.
        List<AuditObjectType> allTopLevelObjects =  new ArrayList<AuditObjectType>();
        // Category order follows HashMap iteration and is unspecified; only each category's block
        // is sorted by name. A type that is top-level in two categories would be added once per
        // category.
        for (Set<AuditObjectType> categoryObject : topLevelByCategory.values()) {
            allTopLevelObjects.addAll(categoryObject);
        }

        // An empty list is impossible here, since several constants are top-level and the static
        // block registers each under its categories.
        return allTopLevelObjects;
    }

    /**
     * Locates all object types for a given category. If no category found using the provided ID,
     * then an <code>IllegalArgumentException</code> will be thrown.
     *
     * @param categoryId The category you're looking for
     * @return The object types associated with this category
     */
    public static Collection<AuditObjectType> getObjectTypes(int categoryId) {
        // Every category used by any occurrence has an entry, so this throws only for IDs that no
        // constant declares.
        if (!objectsByCategory.containsKey(categoryId)) {
            throw new IllegalArgumentException("Auditing category unknown for ID: " + categoryId);
        }
        // The map's own HashSet is returned, in no defined order.
        return objectsByCategory.get(categoryId);
    }

    /**
     * Locates all namespace types associated with the given category. If no category found using
     * the provided ID, then an <code>IllegalArgumentException</code> will be thrown.
     *
     * @param categoryId The category you're looking for.
     * @return The namespace types associated with the suggested category id.
     */
    public static Collection<AuditNamespaceType> getNamespaceTypes(int categoryId) {
        // Any category appearing in an occurrence is present here, mirroring objectsByCategory.
        if (!namespacesByCategory.containsKey(categoryId)) {
            throw new IllegalArgumentException("Auditing category unknown for ID: " + categoryId);
        }

        // Returns the stored set, which holds each namespace once no matter how many types pair it
        // with this category.
        return namespacesByCategory.get(categoryId);
    }
}
