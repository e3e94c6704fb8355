/*
 * Shared names and values for staging: a log scope, Oracle SQL for table statistics, keys for
 * process parameters, numeric option codes, and the string ids of resource groups and staging
 * groups. As interface fields they are implicitly public static final. Several values repeat
 * across fields, so comparing a string against one constant can also match another.
 */
package com.dralelor.beehive.core.capi.staging;

import com.dralelor.beehive.core.capi.log.LogScope;

/**
 * Classes that implement this interface can use the constants without qualifying them.
 */
public interface StagingConstants
{
    public final static String LOG_SCOPE_NAME = "staging";

    /**
     * Created once when the interface is initialized, from LOG_SCOPE_NAME, so the scope and its
     * name always agree.
     */
    public final static LogScope LOG_SCOPE = new LogScope(LOG_SCOPE_NAME);

    /**
     * Limit on table names. Each of TABLE_SUFFIX_1, TABLE_SUFFIX_2 and SOURCE_VIEW_SUFFIX adds two
     * characters, so a 21-character name becomes 23 characters with a suffix.
     */
    public final static int MAX_TABLE_NAME_LENGTH = 21;

    /**
     * Written as a java.text.MessageFormat pattern: each doubled quote '' yields one literal
     * quote. Formatting with "PRODUCT" as argument 0 gives gather_table_stats(user, 'PRODUCT',
     * cascade => TRUE), an Oracle PL/SQL block that also gathers statistics for the table's
     * indexes.
     */
    public static final String ANALYZE_TABLE_STMT = "begin dbms_stats.gather_table_stats(user, ''{0}'', cascade => TRUE); end;";
    /**
     * Sums the inserts, updates and deletes Oracle has tracked for one table. The ? takes the
     * table name, which the dictionary stores in uppercase for unquoted names, matching the
     * uppercasing done when tables are configured.
     */
    public static final String MODIFIED_ROWS_STMT = "SELECT (INSERTS+UPDATES+DELETES) AS MODIFICATIONCOUNT FROM USER_TAB_MODIFICATIONS WHERE TABLE_NAME=?";
    /**
     * Reads the row count recorded by the last statistics run. It is NULL in the dictionary for a
     * table that has never been analyzed.
     */
    public static final String STATS_ROWS_COUNT_STMT = "SELECT NUM_ROWS FROM USER_TAB_STATISTICS WHERE TABLE_NAME=?";

    public static final String DEFAULT_TARGET_SYSTEM_NAME = "LiveSystem";
    public static final String TARGET_SYSTEM_ID = "TargetSystemID";
    public static final String TARGET_SYSTEM = "TargetSystem";
    public static final String TARGET_SYSTEM_NAME_PRD = "Production";
    public static final String TARGET_SYSTEM_NAME_DEV = "Development";
    public static final String STAGING_SYSTEM_TYPE = "StagingSystemType";
    public static final String STAGING_SYSTEM_NONE = "NONE";
    public static final String STAGING_SYSTEM_EDITING = "EDITING";
    public static final String STAGING_SYSTEM_LIVE = "LIVE";

    /**
     * Suffixes appended to a base name: "PRODUCT" + TABLE_SUFFIX_1 gives "PRODUCT$1", and with
     * SOURCE_VIEW_SUFFIX it gives "PRODUCT$S".
     */
    public static final String TABLE_SUFFIX_1 = "$1";
    public static final String TABLE_SUFFIX_2 = "$2";
    public static final String SOURCE_VIEW_SUFFIX = "$S";

    public static final String DB_LINK_NAME = "ISEDITING";

    /**
     * Ends with a slash, so a name can be appended directly: URL_PATH + "x" ends in "/staging/x".
     */
    public static final String URL_PATH = "/on/dralelor.servlet/staging/";

    /**
     * Holds the same text, "StagingProcess", as STAGING_PROCESS_NAME.
     */
    public static final String LIVE_PIPELINE_NAME = "StagingProcess";
    public static final String LOCKING_PIPELINE_NAME = "StagingResources";
    public static final String STAGING_CONTEXT = "StagingContext";
    public static final String IDENTIFICATION_TABLE_NAME = "StagingIdentification";
    public static final String SITE_CONTENT = "SiteContent";
    /**
     * Holds the same text, "CatalogContent", as SG_CATALOG_CONTENT.
     */
    public static final String CATALOG_CONTENT = "CatalogContent";
    public static final String CUSTOMERLIST_CONTENT = "CustomerlistContent";
    public static final String INVALID_SITES = "InvalidSites";
    public static final String INVALID_UNITS = "InvalidUnits";
    public static final String INVALID_CATALOGS = "InvalidCatalogs";
    public static final String REFRESH_PAGE_CACHE = "RefreshPageCache";

    /**
     * Catalog, site and customer-list selection each use the same three codes: 0 for none, 1 for
     * all, 2 for selected.
     */
    public static final int NO_CATALOGS = 0;
    public static final int ALL_CATALOGS = 1;
    public static final int SELECTED_CATALOGS = 2;
    public static final int NO_SITES = 0;
    public static final int ALL_SITES = 1;
    public static final int SELECTED_SITES = 2;
    public static final int NO_CUSTOMERLISTS = 0;
    public static final int ALL_CUSTOMERLISTS = 1;
    public static final int SELECTED_CUSTOMERLISTS = 2;

    public static final String CREATED_BY = "CreatedBy";
    public static final String STARTED_BY = "StartedBy";
    /**
     * A prefix only; a full key is this text followed by a further string, such as
     * "ResetTargetSystem_" + "X".
     */
    public static final String REQ_INIT_PREFIX = "ResetTargetSystem_";
    public static final String SCHEDULED_AT = "ScheduledAt";
    public static final String RECUR_INTERVAL = "RecurInterval";
    public static final String ORIGIN_PROCESS = "OriginProcess";
    public static final String CHILD_PROCESS = "ChildProcess";

    /**
     * Interval codes start at 1, so 0 matches none of them.
     */
    public static final int RECUR_INTERVAL_DAY = 1;
    public static final int RECUR_INTERVAL_WEEK = 2;
    public static final int RECUR_INTERVAL_MONTH = 3;

    public static final String NOTIFICATION_TYPE = "NotificationType";
    public static final String NOTIFICATION_EMAIL = "NotificationEmail";
    public static final String NOTIFICATION_MINUTES = "NotificationMinutes";

    /**
     * Used as a pair with NOTIFICATION_SENT_VALUE, whose value is 1.
     */
    public static final String NOTIFICATION_SENT_NAME = "NotificationEmailSent";
    public static final int NOTIFICATION_SENT_VALUE = 1;

    public static final String NOTIFICATION_NAME_NONE = "NOTIFICATION_TYPE_NONE";
    /**
     * This field's text is "NOTIFICATION_TYPE_END", which does not follow the pattern of its field
     * name, unlike the other three.
     */
    public static final String NOTIFICATION_NAME_ALL = "NOTIFICATION_TYPE_END";
    public static final String NOTIFICATION_NAME_ERROR = "NOTIFICATION_TYPE_ERROR";
    public static final String NOTIFICATION_NAME_PERIODICALLY = "NOTIFICATION_TYPE_PERIODICALLY";

    /**
     * Notification codes run from 1 to 4, whereas the selection codes above start at 0.
     */
    public static final int NOTIFICATION_TYPE_NONE = 1;
    public static final int NOTIFICATION_TYPE_ALL = 2;
    public static final int NOTIFICATION_TYPE_ERROR = 3;
    public static final int NOTIFICATION_TYPE_PERIODICALLY = 4;

    public static final String STAGING_PROCESS_NAME = "StagingProcess";
    public static final String REPLICATION_PROCESS_NAME = "ReplicationProcess";
    public static final String PROCESS_ID = "ProcessID";
    public static final String STAGING_PROCESS_ID = "StagingProcessID";
    public static final String REPLICATION_PROCESS_ID = "ReplicationProcessID";

    public static final String PROCESS_MODE_INIT = "Init";
    /**
     * PROCESS_MODE_IMMEDIATE and PROCESS_MODE_SCHEDULED hold the same string, so a mode equal to
     * "ReplicationPublication" matches both.
     */
    public static final String PROCESS_MODE_IMMEDIATE = "ReplicationPublication";
    public static final String PROCESS_MODE_SCHEDULED = "ReplicationPublication";
    public static final String PROCESS_MODE_UNDO = "Undo";

    /**
     * The code-related modes are these names with CODE_REPLICATION_PREFIX in front: "Code" +
     * "Replication" gives "CodeReplication", and "Code" + "ReplicationPublication" gives
     * PROCESS_MODE_CODE_IMMEDIATE. PROCESS_MODE_INIT has no Code counterpart here.
     */
    public static final String PROCESS_MODE_REPLICATION = "Replication";
    public static final String PROCESS_MODE_PUBLICATION = "Publication";
    public static final String PROCESS_MODE_CODE_IMMEDIATE = "CodeReplicationPublication";
    public static final String PROCESS_MODE_CODE_REPLICATION = "CodeReplication";
    public static final String PROCESS_MODE_CODE_PUBLICATION = "CodePublication";
    public static final String PROCESS_MODE_CODE_UNDO = "CodeUndo";

    public static final String CODE_REPLICATION_PREFIX = "Code";
    public static final String CODE_VERSION_ID = "CodeVersionID";

    public static final String LOCKGROUPID = "LockGroupID";
    public static final String LOCKRESULT = "LockResult";

    /**
     * Resource group ids are uppercase with underscores. All start with ORGANIZATION_ or SITE_,
     * except RG_SITE and RG_CATALOG.
     */
    public final static String RG_ORGANIZATION_SITE = "ORGANIZATION_SITE";
    public final static String RG_ORGANIZATION_TYPE_DEFINITION = "ORGANIZATION_TYPE_DEFINITION";
    public final static String RG_ORGANIZATION_PREFERENCE = "ORGANIZATION_PREFERENCE";
    public final static String RG_ORGANIZATION_PREFERENCE_SYSTEM = "ORGANIZATION_PREFERENCE_SYSTEM";
    public final static String RG_ORGANIZATION_PREFERENCE_CUSTOM = "ORGANIZATION_PREFERENCE_CUSTOM";
    public final static String RG_ORGANIZATION_CATALOG = "ORGANIZATION_CATALOG";
    public final static String RG_ORGANIZATION_PRICE_BOOK = "ORGANIZATION_PRICE_BOOK";
    public final static String RG_ORGANIZATION_CUSTOM_OBJECT = "ORGANIZATION_CUSTOM_OBJECT";
    public final static String RG_ORGANIZATION_STATIC_CONTENT = "ORGANIZATION_STATIC_CONTENT";
    public final static String RG_ORGANIZATION_REFERENCE_DATA = "ORGANIZATION_REFERENCE_DATA";
    public final static String RG_ORGANIZATION_CUSTOMERLIST = "ORGANIZATION_CUSTOMERLIST";
    public final static String RG_ORGANIZATION_OAUTH_PROVIDERS = "ORGANIZATION_OAUTH_PROVIDERS";
    public final static String RG_ORGANIZATION_IP_GEOLOCATIONS = "ORGANIZATION_IP_GEOLOCATIONS";
    public final static String RG_SITE_CUSTOMER_GROUP = "SITE_CUSTOMER_GROUP";
    public final static String RG_SITE_CONTENT = "SITE_CONTENT";
    public final static String RG_SITE_PROMOTION = "SITE_PROMOTION";
    public final static String RG_SITE_COUPON = "SITE_COUPON";
    public final static String RG_SITE_COUPON_CONFIGURATION = "SITE_COUPON_CONFIGURATION";
    public final static String RG_SITE_COUPON_CODE = "SITE_COUPON_CODE";
    public final static String RG_SITE_SLOT = "SITE_SLOT";
    public final static String RG_SITE_CUSTOM_OBJECT = "SITE_CUSTOM_OBJECT";
    public final static String RG_SITE_SEARCH_INDEX = "SITE_SEARCH_INDEX";
    public final static String RG_SITE_PREFERENCE = "SITE_PREFERENCE";
    public final static String RG_SITE_PREFERENCE_SYSTEM = "SITE_PREFERENCE_SYSTEM";
    public final static String RG_SITE_PREFERENCE_CUSTOM = "SITE_PREFERENCE_CUSTOM";
    public final static String RG_SITE_PAYMENT_METHOD = "SITE_PAYMENT_METHOD";
    public final static String RG_SITE_SHIPPING_METHOD = "SITE_SHIPPING_METHOD";
    public final static String RG_SITE_TAX = "SITE_TAX";
    public final static String RG_SITE_OCAPI_SETTINGS = "SITE_OCAPI_SETTINGS";
    public final static String RG_SITE_SOURCECODE = "SITE_SOURCECODE";
    public final static String RG_SITE_STORE = "SITE_STORE";
    public final static String RG_SITE_ACTIVEDATAFEED = "SITE_ACTIVEDATAFEED";
    public final static String RG_SITE_SORTING = "SITE_SORTING";
    public final static String RG_SITE_ABTEST = "SITE_ABTEST";
    public final static String RG_SITE = "SITE";
    /**
     * RG_SITE_URL and the four RG_SITE_URL_* ids below share the prefix "SITE_URL".
     */
    public final static String RG_SITE_URL = "SITE_URL";
    public final static String RG_SITE_URL_REDIRECT = "SITE_URL_REDIRECT";
    public final static String RG_SITE_URL_PIPELINE = "SITE_URL_PIPELINE";
    public final static String RG_SITE_URL_CATEGORY = "SITE_URL_CATEGORY";
    public final static String RG_SITE_URL_FOLDER = "SITE_URL_FOLDER";
    public final static String RG_CATALOG = "CATALOG";

    /** staging group names * */
    public final static String SG_DOMAIN = "Domain";
    /**
     * Staging group ids are mixed case and are separate values from the uppercase RG_* ids; some
     * texts, like SG_LINK_FILES's "LinkFile", differ from their field names.
     */
    public final static String SG_REPOSITORY = "Repository";
    public final static String SG_CUSTOMER_GROUP = "CustomerGroup";
    public final static String SG_CUSTOMER_LIST = "CustomerList";
    public final static String SG_OAUTH_PROVIDER = "OAuthProvider";
    public final static String SG_CUSTOMER_LIST_ASSIGNMENT = "CustomerListAssignment";
    public final static String SG_CATALOG = "Catalog";
    public final static String SG_CATALOG_CONTENT = "CatalogContent";
    public final static String SG_PRICE_SCALE = "PriceScale";
    public final static String SG_PROMOTION = "Promotion";
    public final static String SG_COUPON_CONFIGURATION = "CouponConfiguration";
    public final static String SG_COUPON_CODE = "CouponCode";
    public final static String SG_SLOT = "Slot";
    public final static String SG_SEARCHINDEX_TABLES = "SearchIndexTables";
    public final static String SG_LIBRARY = "Library";
    public final static String SG_LIBRARY_CONTENT = "LibraryContent";
    public final static String SG_PAYMENTPROCESSOR = "PaymentProcessor";
    public final static String SG_PAYMENTMETHOD = "PaymentMethod";
    public final static String SG_SHIPPINGMETHOD = "ShippingMethod";
    public final static String SG_TAX = "Tax";
    public final static String SG_SOURCECODE = "SourceCode";
    public final static String SG_STORE = "Store";
    public final static String SG_PRICEBOOK_SITE_ASSIGNMENT = "PriceBookSiteAssignment";
    public final static String SG_CATALOG_SITE_ASSIGNMENT = "CatalogSiteAssignment";
    public final static String SG_INVENTORYLIST_SITE_ASSIGNMENT = "InventoryListSiteAssignment";
    public final static String SG_REGIONAL_SETTING = "RegionalSetting";
    public final static String SG_PREFERENCE = "Preference";
    /**
     * Both extend SG_PREFERENCE with an underscore and a suffix, e.g. "Preference" + "_Tax".
     */
    public final static String SG_PREFERENCE_TAX = "Preference_Tax";
    public final static String SG_PREFERENCE_PAYMENT = "Preference_Payment";
    public final static String SG_ORG_CUSTOM_PREFERENCE = "OrgCustomPreference";
    public final static String SG_SITE_CUSTOM_PREFERENCE = "SiteCustomPreference";
    public final static String SG_OBJECT_TYPE_DEFINITION = "ObjectTypeDefinition";
    public final static String SG_CUSTOM_OBJECT = "CustomObject";
    public final static String SG_GEOLOCATION = "GeoLocation";
    public final static String SG_SEARCH_REFINEMENT = "SearchRefinement";
    public final static String SG_ACTIVEDATAFEED = "ActiveDataFeed";
    public final static String SG_SORTING = "Sorting";
    public final static String SG_CAMPAIGN = "Campaign";
    public final static String SG_SLOTSCENARIOS = "SlotScenarios";
    public final static String SG_SORTINGSCENARIOS = "SortingScenarios";
    public final static String SG_ABTEST = "ABTest";
    public final static String SG_REDIRECT_URL = "RedirectUrl";
    public final static String SG_STOREFRONT_URL = "StorefrontUrl";
    /**
     * Prefix of the next three ids: "StorefrontUrl_" + "Pipeline" gives
     * SG_STOREFRONT_URL_PIPELINE. SG_STOREFRONT_URL itself lacks the underscore and so does not
     * start with this prefix.
     */
    public final static String SG_STOREFRONT_URL_PREFIX = "StorefrontUrl_";
    public final static String SG_STOREFRONT_URL_PIPELINE = "StorefrontUrl_Pipeline";
    public final static String SG_STOREFRONT_URL_CATEGORY = "StorefrontUrl_Category";
    public final static String SG_STOREFRONT_URL_FOLDER = "StorefrontUrl_Folder";
    public final static String SG_SITE_STATIC = "SiteStatic";
    public final static String SG_UNIT_STATIC = "UnitStatic";
    public final static String SG_SEARCHINDEX_FILES = "SearchIndexFiles";
    public final static String SG_LINK_FILES = "LinkFile";
    public final static String SG_OCAPI_SETTINGS = "OcapiSettings";

    /** resource group names */
    public final static String RG_SITE_NAME = "Site";
    /**
     * Holds the same text as SG_CATALOG ("Catalog"). Several of these names contain spaces, such
     * as "Pipeline URLs".
     */
    public final static String RG_CATALOG_NAME = "Catalog";
    public final static String RG_URL_PIPELINE_NAME = "Pipeline URLs";
    public final static String RG_URL_CATEGORY_NAME = "Category URLs";
    public final static String RG_URL_FOLDER_NAME = "Folder URLs";
    public final static String RG_URL_REDIRECT_NAME = "URL Mappings";
    public final static String RG_PREFERENCES_SYSTEM_NAME = "System Preferences";
    public final static String RG_PREFERENCES_CUSTOM_NAME = "Custom Preferences";

    /**
     * RG_UNKNOWN and DOMAIN_UNKNOWN are both "N/A", so the value alone does not tell which one is
     * meant.
     */
    public static final String RG_UNKNOWN = "N/A";
    public static final String DOMAIN_UNKNOWN = "N/A";

    /**
     * Appended after a name: "Shop" + SITE_SUFFIX gives "Shop-Site".
     */
    public static final String SITE_SUFFIX = "-Site";

}
