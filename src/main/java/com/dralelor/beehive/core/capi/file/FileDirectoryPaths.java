/*
 * Builds directory and file paths for named entities across four storage locations (system,
 * systemsettings, sharedata, localdata), all derived once at class load from the IS_HOME, DW_HOME
 * and IS_CODE system properties. The static fields compose the path strings, and the static
 * initializer registers each entity in one shared map through addEntityInfo. It then walks the
 * config directories so that every file found there also becomes an entity keyed by its bare file
 * name. The public getters pick one location slot of an entity and return either that directory
 * or, for entities carrying a file name, the name resolved inside it, as a File or as a path
 * string. The map is written only while the class initializes and is only read afterwards; a
 * lookup yields null when the entity is unknown or has nothing at the requested location.
 */
package com.dralelor.beehive.core.capi.file;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * <p/>
 * This class is to store and retrieve File information through defined entities.
 * <p/>
 * This class has a Hash with a set of entities. Each entity has a list of
 * Directory and a File Name. All retrieval hereafter is emphasized by the
 * entities that are built into this class.
 * <p/>
 * Each entity will have a set of Directory, one per file system location
 * (system, systemsettings, sharedata, localdata).
 * <p/>
 * This class will be built by the IS_HOME and DW_HOME home directory
 * paths and then links to the above listed above.
 */
public class FileDirectoryPaths {

	/**
	 * Read once at class load. When the property is unset this stays null, and every path
	 * concatenated from it below starts with the literal text "null", because Java string
	 * concatenation turns a null operand into that word. The static block only logs that case and
	 * goes on.
	 */
	private final static String isHomeDirectory = System.getProperty("IS_HOME");

	/**
	 * Unlike IS_HOME this field is not final. It feeds only the webserverinstance path and the two
	 * DW_HOME getters, and it stays null when the property is unset.
	 */
	private static String dwHomeDirectory = System.getProperty("DW_HOME");

	/**
	 * Holds the IS_HOME value itself and is the base of every location root below. The one
	 * exception is SYSTEM_DIR, when IS_CODE is set. Unlike the derived paths, this field is null
	 * rather than "null"-prefixed when IS_HOME is unset.
	 */
	private static String APPSERVERINSTANCE_DIR  = isHomeDirectory;

	/**
	 * With DW_HOME set to /dw on a system whose separator is a slash, this is
	 * /dw/webserverinstance. If DW_HOME is unset it is null/webserverinstance, never null.
	 */
	private static String WEBSERVERINSTANCE_DIR = dwHomeDirectory+File.separator+"webserverinstance";

	/**
	 * Exposed only through the two sitereports getters. It is not registered as an entity, so the
	 * entity-based lookups cannot reach it.
	 */
	private final static String SITEREPORTS_DIR = APPSERVERINSTANCE_DIR+File.separator+"sitereports";

	/**
	 * When IS_CODE is set, its value replaces IS_HOME/system as the root of every system-location
	 * path, including bin, tools, resources, webapps, sample and everything built on them. The
	 * property is read twice, once for the test and once for the value.
	 */
	private final static String SYSTEM_DIR = ((null != System.getProperty("IS_CODE"))?System.getProperty("IS_CODE") : APPSERVERINSTANCE_DIR+File.separator+"system");

	/**
	 * Root of the systemsettings location. addFileEntities uses it as the substring that assigns a
	 * scanned file to the systemsettings slot.
	 */
	private final static String SYSTEMSETTINGS_DIR = APPSERVERINSTANCE_DIR+File.separator+"systemsettings";

	/**
	 * Root of the sharedata location. It is also used as the substring test that puts a scanned
	 * file on the sharedata slot.
	 */
	private final static String SHAREDATA_DIR = APPSERVERINSTANCE_DIR+File.separator+"sharedata";

	/**
	 * Root of the localdata location. addFileEntities checks this substring first, so it takes
	 * precedence over the other two roots when classifying scanned files.
	 */
	private final static String LOCALDATA_DIR = APPSERVERINSTANCE_DIR+File.separator+"localdata";

	/**
	 * The realmdata root is returned as is by the realmdata getters. As an entity it appears only
	 * as the parent of realmdata/data, which sits on the sharedata slot of REALMDATA_DIR_ENTITY.
	 */
	private final static String REALMDATA_DIR = APPSERVERINSTANCE_DIR+File.separator+"realmdata";

	// #######################################################
	// # The list of Entities and its Directories is below   #
	// #######################################################
	//
	//
	// =======> SYSTEM_DIR Entity
	public final static String SYSTEM_DIR_ENTITY = "SYSTEM_DIR_ENTITY";
	/**
	 * Every entity has four slots, passed to addEntityInfo in the fixed order system,
	 * systemsettings, sharedata, localdata. A null slot means the entity has no directory at that
	 * location, and lookups there return null.
	 */
	private static final String SYSTEM_DIR_ON_SYSTEM = FileDirectoryPaths.SYSTEM_DIR;
	private static final String SYSTEM_DIR_ON_SYSTEMSETTINGS = null;
	private static final String SYSTEM_DIR_ON_SHAREDATA = null;
	private static final String SYSTEM_DIR_ON_LOCALDATA = null;

	// =======> SYSTEMSETTINGS_DIR Entity
	public final static String SYSTEMSETTINGS_DIR_ENTITY = "SYSTEMSETTINGS_DIR_ENTITY";
	private static final String SYSTEMSETTINGS_DIR_ON_SYSTEM = null;
	private static final String SYSTEMSETTINGS_DIR_ON_SYSTEMSETTINGS = FileDirectoryPaths.SYSTEMSETTINGS_DIR;
	private static final String SYSTEMSETTINGS_DIR_ON_SHAREDATA = null;
	private static final String SYSTEMSETTINGS_DIR_ON_LOCALDATA = null;

	// =======> SHAREDATA_DIR Entity
	public final static String SHAREDATA_DIR_ENTITY = "SHAREDATA_DIR_ENTITY";
	private static final String SHAREDATA_DIR_ON_SYSTEM = null;
	private static final String SHAREDATA_DIR_ON_SYSTEMSETTINGS = null;
	private static final String SHAREDATA_DIR_ON_SHAREDATA = FileDirectoryPaths.SHAREDATA_DIR;
	private static final String SHAREDATA_DIR_ON_LOCALDATA = null;

	// =======> LOCALDATA_DIR Entity
	public final static String LOCALDATA_DIR_ENTITY = "LOCALDATA_DIR_ENTITY";
	private static final String LOCALDATA_DIR_ON_SYSTEM = null;
	private static final String LOCALDATA_DIR_ON_SYSTEMSETTINGS = null;
	private static final String LOCALDATA_DIR_ON_SHAREDATA = null;
	private static final String LOCALDATA_DIR_ON_LOCALDATA = FileDirectoryPaths.LOCALDATA_DIR;

	// =======> BIN_DIR Entity
	public final static String BIN_DIR_ENTITY = "BIN_DIR_ENTITY";
	/**
	 * Exists only on the system location. With IS_CODE unset and IS_HOME=/is this is
	 * /is/system/bin, and it is also the directory of the synchronize.sh file entity.
	 */
	private static final String BIN_DIR_ON_SYSTEM = FileDirectoryPaths.SYSTEM_DIR + File.separator + "bin";
	private static final String BIN_DIR_ON_SYSTEMSETTINGS = null;
	private static final String BIN_DIR_ON_SHAREDATA = null;
	private static final String BIN_DIR_ON_LOCALDATA = null;

	// =======> TOOLS_DIR Entity
	public final static String TOOLS_DIR_ENTITY = "TOOLS_DIR_ENTITY";
	private static final String TOOLS_DIR_ON_SYSTEM = FileDirectoryPaths.SYSTEM_DIR + File.separator + "tools";
	private static final String TOOLS_DIR_ON_SYSTEMSETTINGS = null;
	private static final String TOOLS_DIR_ON_SHAREDATA = null;
	private static final String TOOLS_DIR_ON_LOCALDATA = null;

	// =======> DEV_DIR Entity
	public final static String DEV_DIR_ENTITY = "DEV_DIR_ENTITY";
	/**
	 * Built from TOOLS_DIR_ON_SYSTEM, so it must stay declared after it. Static fields initialize
	 * in textual order, and a qualified reference to a later field would read null here and yield
	 * a path starting with "null".
	 */
	private static final String DEV_DIR_ON_SYSTEM = FileDirectoryPaths.TOOLS_DIR_ON_SYSTEM + File.separator + "dev";
	private static final String DEV_DIR_ON_SYSTEMSETTINGS = null;
	private static final String DEV_DIR_ON_SHAREDATA = null;
	private static final String DEV_DIR_ON_LOCALDATA = null;

	// =======> RESOURCES_DIR Entity
	public final static String RESOURCES_DIR_ENTITY = "RESOURCES_DIR_ENTITY";
	/**
	 * Parent of most system-location entities (cluster, impex, cartridges, certificates, staging,
	 * search, permission, studio and more). Moving it changes all of them at once.
	 */
	private static final String RESOURCES_DIR_ON_SYSTEM = FileDirectoryPaths.SYSTEM_DIR + File.separator + "resources";
	private static final String RESOURCES_DIR_ON_SYSTEMSETTINGS = null;
	private static final String RESOURCES_DIR_ON_SHAREDATA = null;
	private static final String RESOURCES_DIR_ON_LOCALDATA = null;

	// =======> ENGINE_DIR Entity
	public final static String ENGINE_DIR_ENTITY = "ENGINE_DIR_ENTITY";
	private static final String ENGINE_DIR_ON_SYSTEM = FileDirectoryPaths.SYSTEM_DIR + File.separator + "engine";
	private static final String ENGINE_DIR_ON_SYSTEMSETTINGS = null;
	private static final String ENGINE_DIR_ON_SHAREDATA = null;
	private static final String ENGINE_DIR_ON_LOCALDATA = null;

	// =======> SAMPLE_DIR Entity
	public final static String SAMPLE_DIR_ENTITY = "SAMPLE_DIR_ENTITY";
	private static final String SAMPLE_DIR_ON_SYSTEM = FileDirectoryPaths.SYSTEM_DIR + File.separator + "sample";
	private static final String SAMPLE_DIR_ON_SYSTEMSETTINGS = null;
	private static final String SAMPLE_DIR_ON_SHAREDATA = null;
	private static final String SAMPLE_DIR_ON_LOCALDATA = null;

	// =======> CONFIG_DIR Entity
	public final static String CONFIG_DIR_ENTITY = "CONFIG_DIR_ENTITY";
	private static final String CONFIG_DIR_ON_SYSTEM = null;
	/**
	 * The config directory exists on systemsettings, sharedata and localdata but not on system.
	 * These three are exactly the directories that buildFileEntities4ConfigDirectories walks to
	 * register file-name entities.
	 */
	private static final String CONFIG_DIR_ON_SYSTEMSETTINGS = FileDirectoryPaths.SYSTEMSETTINGS_DIR + File.separator + "config";
	/**
	 * SHAREDATA_DIR_ON_SHAREDATA equals SHAREDATA_DIR, so with IS_HOME=/is this is
	 * /is/sharedata/config. It is also the base for the cluster, servers-like and provider
	 * subdirectories on sharedata.
	 */
	private static final String CONFIG_DIR_ON_SHAREDATA = FileDirectoryPaths.SHAREDATA_DIR_ON_SHAREDATA + File.separator + "config";
	private static final String CONFIG_DIR_ON_LOCALDATA = FileDirectoryPaths.LOCALDATA_DIR + File.separator + "config";

	// =======> CLUSTER_DIR Entity
	public final static String CLUSTER_DIR_ENTITY = "CLUSTER_DIR_ENTITY";
	/**
	 * On system the cluster directory hangs off resources. On the other three locations it hangs
	 * off their config directory, so the scan of config trees also reaches files inside cluster.
	 */
	private static final String CLUSTER_DIR_ON_SYSTEM = FileDirectoryPaths.RESOURCES_DIR_ON_SYSTEM
			+ File.separator + "cluster";
	private static final String CLUSTER_DIR_ON_SYSTEMSETTINGS = FileDirectoryPaths.CONFIG_DIR_ON_SYSTEMSETTINGS
			+ File.separator + "cluster";
	private static final String CLUSTER_DIR_ON_SHAREDATA = FileDirectoryPaths.CONFIG_DIR_ON_SHAREDATA
			+ File.separator + "cluster";
	private static final String CLUSTER_DIR_ON_LOCALDATA = FileDirectoryPaths.CONFIG_DIR_ON_LOCALDATA
			+ File.separator + "cluster";

	// =======> CYBERSOURCE_DIR Entity
	public final static String CYBERSOURCE_DIR_ENTITY = "CYBERSOURCE_DIR_ENTITY";
	private static final String CYBERSOURCE_DIR_ON_SYSTEM = null;
	/**
	 * Present only on systemsettings and sharedata, each under the config directory of its
	 * location. The system and localdata slots stay empty, so lookups there return null.
	 */
	private static final String CYBERSOURCE_DIR_ON_SYSTEMSETTINGS = FileDirectoryPaths.CONFIG_DIR_ON_SYSTEMSETTINGS
			+ File.separator + "cybersource";
	private static final String CYBERSOURCE_DIR_ON_SHAREDATA = FileDirectoryPaths.CONFIG_DIR_ON_SHAREDATA
			+ File.separator + "cybersource";
	private static final String CYBERSOURCE_DIR_ON_LOCALDATA = null;

	// =======> VERISIGN_DIR Entity
	public final static String VERISIGN_DIR_ENTITY = "VERISIGN_DIR_ENTITY";
	private static final String VERISIGN_DIR_ON_SYSTEM = null;
	private static final String VERISIGN_DIR_ON_SYSTEMSETTINGS = FileDirectoryPaths.CONFIG_DIR_ON_SYSTEMSETTINGS
			+ File.separator + "verisign";
	private static final String VERISIGN_DIR_ON_SHAREDATA = FileDirectoryPaths.CONFIG_DIR_ON_SHAREDATA
			+ File.separator + "verisign";
	private static final String VERISIGN_DIR_ON_LOCALDATA = null;

	// =======> PAYPAL_DIR Entity
	public final static String PAYPAL_DIR_ENTITY = "PAYPAL_DIR_ENTITY";
	private static final String PAYPAL_DIR_ON_SYSTEM = null;
	private static final String PAYPAL_DIR_ON_SYSTEMSETTINGS = FileDirectoryPaths.CONFIG_DIR_ON_SYSTEMSETTINGS
			+ File.separator + "paypal";
	private static final String PAYPAL_DIR_ON_SHAREDATA = FileDirectoryPaths.CONFIG_DIR_ON_SHAREDATA
			+ File.separator + "paypal";
	private static final String PAYPAL_DIR_ON_LOCALDATA = null;

	// =======> ORACLE_DIR Entity
	public final static String ORACLE_DIR_ENTITY = "ORACLE_DIR_ENTITY";
	private static final String ORACLE_DIR_ON_SYSTEM = null;
	private static final String ORACLE_DIR_ON_SYSTEMSETTINGS = null;
	/**
	 * Only the sharedata slot is set, under sharedata/config.
	 */
	private static final String ORACLE_DIR_ON_SHAREDATA = FileDirectoryPaths.CONFIG_DIR_ON_SHAREDATA
			+ File.separator + "oracle";
	private static final String ORACLE_DIR_ON_LOCALDATA = null;

	// =======> IMPEX_DIR Entity
	public final static String IMPEX_DIR_ENTITY = "IMPEX_DIR_ENTITY";
	/**
	 * The system slot lies under resources and the systemsettings slot under
	 * systemsettings/config. Any file found below the latter by the scan is also registered by its
	 * own name.
	 */
	private static final String IMPEX_DIR_ON_SYSTEM = FileDirectoryPaths.RESOURCES_DIR_ON_SYSTEM
			+ File.separator + "impex";
	private static final String IMPEX_DIR_ON_SYSTEMSETTINGS = FileDirectoryPaths.CONFIG_DIR_ON_SYSTEMSETTINGS
			+ File.separator + "impex";
	private static final String IMPEX_DIR_ON_SHAREDATA = null;
	private static final String IMPEX_DIR_ON_LOCALDATA = null;

	// =======> PUBLIC_DIR Entity
	public final static String PUBLIC_DIR_ENTITY = "PUBLIC_DIR_ENTITY";
	private static final String PUBLIC_DIR_ON_SYSTEM = null;
	private static final String PUBLIC_DIR_ON_SYSTEMSETTINGS = null;
	/**
	 * Points at the sharedata root itself, so this entity resolves to the same directory as
	 * SHAREDATA_DIR_ENTITY on that location.
	 */
	private static final String PUBLIC_DIR_ON_SHAREDATA = FileDirectoryPaths.SHAREDATA_DIR;
	private static final String PUBLIC_DIR_ON_LOCALDATA = null;

	// =======> CARTRIDGES_DIR Entity
	public final static String CARTRIDGES_DIR_ENTITY = "CARTRIDGES_DIR_ENTITY";

	/**
	 * Directory of the version.properties and cartridgelist.properties file entities declared
	 * further down. Changing it moves both files.
	 */
	private static final String CARTRIDGES_DIR_ON_SYSTEM = FileDirectoryPaths.RESOURCES_DIR_ON_SYSTEM
			+ File.separator + "cartridges";
	private static final String CARTRIDGES_DIR_ON_SYSTEMSETTINGS = null;
	private static final String CARTRIDGES_DIR_ON_SHAREDATA = FileDirectoryPaths.SHAREDATA_DIR
			+ File.separator + "cartridges";
	private static final String CARTRIDGES_DIR_ON_LOCALDATA = null;

	// =======> CERTIFICATES_DIR Entity
	public final static String CERTIFICATES_DIR_ENTITY = "CERTIFICATES_DIR_ENTITY";
	private static final String CERTIFICATES_DIR_ON_SYSTEM = FileDirectoryPaths.RESOURCES_DIR_ON_SYSTEM
			+ File.separator + "certificates";
	private static final String CERTIFICATES_DIR_ON_SYSTEMSETTINGS = null;
	private static final String CERTIFICATES_DIR_ON_SHAREDATA = FileDirectoryPaths.SHAREDATA_DIR
			+ File.separator + "certificates";
	private static final String CERTIFICATES_DIR_ON_LOCALDATA = null;

	// =======> SSH_FINGERPRINT_DIR Entity
	public final static String SSH_FINGERPRINT_DIR_ENTITY = "SSH_FINGERPRINT_DIR_ENTITY";
	/**
	 * Only a sharedata constant exists for this entity, and the static block registers it with
	 * literal nulls for the other three slots.
	 */
	private static final String SSH_FINGERPRINT_DIR_ON_SHAREDATA = FileDirectoryPaths.SHAREDATA_DIR + File.separator + "ssh_fingerprint";

	// =======> SITES_DIR Entity
	public final static String SITES_DIR_ENTITY = "SITES_DIR_ENTITY";
	/**
	 * Sites, reports and source on system all lie under the sample directory rather than under
	 * resources.
	 */
	private static final String SITES_DIR_ON_SYSTEM = FileDirectoryPaths.SAMPLE_DIR_ON_SYSTEM
			+ File.separator + "sites";
	private static final String SITES_DIR_ON_SYSTEMSETTINGS = null;
	/**
	 * Public, unlike the other slot constants, so callers can read the sharedata sites path
	 * without a map lookup.
	 */
	public static final String SITES_DIR_ON_SHAREDATA = FileDirectoryPaths.SHAREDATA_DIR
			+ File.separator + "sites";
	private static final String SITES_DIR_ON_LOCALDATA = null;

	// =======> REPORTS_DIR Entity
	public final static String REPORTS_DIR_ENTITY = "REPORTS_DIR_ENTITY";
	private static final String REPORTS_DIR_ON_SYSTEM = FileDirectoryPaths.SAMPLE_DIR_ON_SYSTEM
			+ File.separator + "reports";
	private static final String REPORTS_DIR_ON_SYSTEMSETTINGS = null;
	private static final String REPORTS_DIR_ON_SHAREDATA = FileDirectoryPaths.SHAREDATA_DIR
			+ File.separator + "reports";
	private static final String REPORTS_DIR_ON_LOCALDATA = null;

	// =======> RRD_DIR Entity
	public final static String RRD_DIR_ENTITY = "RRD_DIR_ENTITY";
	private static final String RRD_DIR_ON_SYSTEM = FileDirectoryPaths.RESOURCES_DIR_ON_SYSTEM
			+ File.separator + "rrd";
	private static final String RRD_DIR_ON_SYSTEMSETTINGS = null;
	private static final String RRD_DIR_ON_SHAREDATA = FileDirectoryPaths.SHAREDATA_DIR
			+ File.separator + "rrd";
	private static final String RRD_DIR_ON_LOCALDATA = null;

	// =======> STAGING_DIR Entity
	public final static String STAGING_DIR_ENTITY = "STAGING_DIR_ENTITY";
	private static final String STAGING_DIR_ON_SYSTEM = FileDirectoryPaths.RESOURCES_DIR_ON_SYSTEM
			+ File.separator + "staging";
	private static final String STAGING_DIR_ON_SYSTEMSETTINGS = null;
	private static final String STAGING_DIR_ON_SHAREDATA = null;
	private static final String STAGING_DIR_ON_LOCALDATA = null;

	// =======> SEARCHDEF_DIR Entity
	public final static String SEARCHDEF_DIR_ENTITY = "SEARCHDEF_DIR_ENTITY";
	private static final String SEARCHDEF_DIR_ON_SYSTEM = FileDirectoryPaths.RESOURCES_DIR_ON_SYSTEM
			+ File.separator + "search";
	private static final String SEARCHDEF_DIR_ON_SYSTEMSETTINGS = null;
	private static final String SEARCHDEF_DIR_ON_SHAREDATA = null;
	private static final String SEARCHDEF_DIR_ON_LOCALDATA = null;

	// =======> PERMISSIONDEF_DIR Entity
	public final static String PERMISSIONDEF_DIR_ENTITY = "PERMISSIONDEF_DIR_ENTITY";
	private static final String PERMISSIONDEF_DIR_ON_SYSTEM = FileDirectoryPaths.RESOURCES_DIR_ON_SYSTEM
	+ File.separator + "permission";
	private static final String PERMISSIONDEF_DIR_ON_SYSTEMSETTINGS = null;
	private static final String PERMISSIONDEF_DIR_ON_SHAREDATA = null;
	private static final String PERMISSIONDEF_DIR_ON_LOCALDATA = null;

	// =======> GEOLOCATION_DIR Entity
	public final static String GEOLOCATION_DIR_ENTITY = "GEOLOCATION_DIR_ENTITY";
	private static final String GEOLOCATION_DIR_ON_SYSTEM = FileDirectoryPaths.RESOURCES_DIR_ON_SYSTEM
			+ File.separator + "geolocation";
	private static final String GEOLOCATION_DIR_ON_SYSTEMSETTINGS = FileDirectoryPaths.RESOURCES_DIR_ON_SYSTEM
			+ File.separator + "geolocation";
	private static final String GEOLOCATION_DIR_ON_SHAREDATA = null;
	private static final String GEOLOCATION_DIR_ON_LOCALDATA = null;

	// =======> SEARCH_ENGINES_DIR Entity
	public final static String SEARCH_ENGINES_DIR_ENTITY = "SEARCH_ENGINES_DIR_ENTITY";
	private static final String SEARCH_ENGINES_DIR_ON_SYSTEM = FileDirectoryPaths.RESOURCES_DIR_ON_SYSTEM
			+ File.separator + "search-engines";
	private static final String SEARCH_ENGINES_DIR_ON_SYSTEMSETTINGS = null;
	private static final String SEARCH_ENGINES_DIR_ON_SHAREDATA = null;
	private static final String SEARCH_ENGINES_DIR_ON_LOCALDATA = null;

	// =======> LOCALIZATION_DIR Entity
	public final static String LOCALIZATION_DIR_ENTITY = "LOCALIZATION_DIR_ENTITY";
	private static final String LOCALIZATION_DIR_ON_SYSTEM = FileDirectoryPaths.RESOURCES_DIR_ON_SYSTEM
			+ File.separator + "localization";
	private static final String LOCALIZATION_DIR_ON_SYSTEMSETTINGS = null;
	private static final String LOCALIZATION_DIR_ON_SHAREDATA = null;
	private static final String LOCALIZATION_DIR_ON_LOCALDATA = null;

	// =======> DEMOSITE_DIR Entity

	public final static String DEMOSITE_DIR_ENTITY = "DEMOSITE_DIR_ENTITY";
	private static final String DEMOSITE_DIR_ON_SYSTEM = FileDirectoryPaths.RESOURCES_DIR_ON_SYSTEM
			+ File.separator + "demosite";
	private static final String DEMOSITE_DIR_ON_SYSTEMSETTINGS = null;
	private static final String DEMOSITE_DIR_ON_SHAREDATA = null;
	private static final String DEMOSITE_DIR_ON_LOCALDATA = null;

	// =======> SOURCE_DIR Entity
	public final static String SOURCE_DIR_ENTITY = "SOURCE_DIR_ENTITY";
	private static final String SOURCE_DIR_ON_SYSTEM = FileDirectoryPaths.SAMPLE_DIR_ON_SYSTEM
			+ File.separator + "source";
	private static final String SOURCE_DIR_ON_SYSTEMSETTINGS = null;
	private static final String SOURCE_DIR_ON_SHAREDATA = null;
	private static final String SOURCE_DIR_ON_LOCALDATA = null;

	// =======> TEMP_DIR Entity
	public final static String TEMP_DIR_ENTITY = "TEMP_DIR_ENTITY";
	private static final String TEMP_DIR_ON_SYSTEM = null;
	private static final String TEMP_DIR_ON_SYSTEMSETTINGS = null;
	private static final String TEMP_DIR_ON_SHAREDATA = null;
	/**
	 * The only slot is localdata. The temp getters return this string directly, and webreferences
	 * below is derived from it.
	 */
	private static final String TEMP_DIR_ON_LOCALDATA = FileDirectoryPaths.LOCALDATA_DIR
			+ File.separator + "temp";

	// =======> WEBREFERENCES_DIR Entity

	public final static String WEBREFERENCES_DIR_ENTITY = "WEBREFERENCES_DIR_ENTITY";
	private static final String WEBREFERENCES_DIR_ON_SYSTEM = null;
	private static final String WEBREFERENCES_DIR_ON_SYSTEMSETTINGS = null;
	private static final String WEBREFERENCES_DIR_ON_SHAREDATA = null;
	/**
	 * With IS_HOME=/is this is /is/localdata/temp/webreferences.
	 */
	private static final String WEBREFERENCES_DIR_ON_LOCALDATA = FileDirectoryPaths.TEMP_DIR_ON_LOCALDATA + File.separator + "webreferences";

	// =======> LOG_DIR Entity
	public final static String LOG_DIR_ENTITY = "LOG_DIR_ENTITY";
	private static final String LOG_DIR_ON_SYSTEM = null;
	private static final String LOG_DIR_ON_SYSTEMSETTINGS = null;
	/**
	 * The log, securitylog, init and errorpages directories all sit directly under the sharedata
	 * root. The debug log file entity reuses this log directory.
	 */
	private static final String LOG_DIR_ON_SHAREDATA = FileDirectoryPaths.SHAREDATA_DIR_ON_SHAREDATA + File.separator + "log";
	private static final String LOG_DIR_ON_LOCALDATA = null;

	// =======> SECURITYLOG_DIR Entity
	public final static String SECURITYLOG_DIR_ENTITY = "SECURITYLOG_DIR_ENTITY";
	private static final String SECURITYLOG_DIR_ON_SYSTEM = null;
	private static final String SECURITYLOG_DIR_ON_SYSTEMSETTINGS = null;
	private static final String SECURITYLOG_DIR_ON_SHAREDATA = FileDirectoryPaths.SHAREDATA_DIR_ON_SHAREDATA + File.separator + "securitylog";
	private static final String SECURITYLOG_DIR_ON_LOCALDATA = null;

	// =======> INIT_DIR Entity
	public final static String INIT_DIR_ENTITY = "INIT_DIR_ENTITY";
	private static final String INIT_DIR_ON_SYSTEM = null;
	private static final String INIT_DIR_ON_SYSTEMSETTINGS = null;
	private static final String INIT_DIR_ON_SHAREDATA = FileDirectoryPaths.SHAREDATA_DIR_ON_SHAREDATA + File.separator + "init";
	private static final String INIT_DIR_ON_LOCALDATA = null;

	// =======> WEBAPPS_DIR Entity
	public final static String WEBAPPS_DIR_ENTITY = "WEBAPPS_DIR_ENTITY";
	/**
	 * Set on both system and localdata. ROOT derives from the system path, custom from the
	 * localdata path.
	 */
	private static final String WEBAPPS_DIR_ON_SYSTEM = FileDirectoryPaths.SYSTEM_DIR
			+ File.separator + "webapps";
	private static final String WEBAPPS_DIR_ON_SYSTEMSETTINGS = null;
	private static final String WEBAPPS_DIR_ON_SHAREDATA = null;
	private static final String WEBAPPS_DIR_ON_LOCALDATA = FileDirectoryPaths.LOCALDATA_DIR
			+ File.separator + "webapps";

	// =======> ROOT_DIR Entity
	public final static String ROOT_DIR_ENTITY = "ROOT_DIR_ENTITY";
	/**
	 * With IS_CODE unset and IS_HOME=/is this is /is/system/webapps/ROOT.
	 */
	private static final String ROOT_DIR_ON_SYSTEM = FileDirectoryPaths.WEBAPPS_DIR_ON_SYSTEM
			+ File.separator + "ROOT";
	private static final String ROOT_DIR_ON_SYSTEMSETTINGS = null;
	private static final String ROOT_DIR_ON_SHAREDATA = null;
	private static final String ROOT_DIR_ON_LOCALDATA = null;

	// =======> CUSTOM_DIR Entity
	public final static String CUSTOM_DIR_ENTITY = "CUSTOM_DIR_ENTITY";
	private static final String CUSTOM_DIR_ON_SYSTEM = null;
	private static final String CUSTOM_DIR_ON_SYSTEMSETTINGS = null;
	private static final String CUSTOM_DIR_ON_SHAREDATA = null;
	/**
	 * With IS_HOME=/is this is /is/localdata/webapps/custom.
	 */
	private static final String CUSTOM_DIR_ON_LOCALDATA = FileDirectoryPaths.WEBAPPS_DIR_ON_LOCALDATA + File.separator + "custom";

	// =======> STUDIO_DIR Entity
	public final static String STUDIO_DIR_ENTITY = "STUDIO_DIR_ENTITY";
	private static final String STUDIO_DIR_ON_SYSTEM = FileDirectoryPaths.RESOURCES_DIR_ON_SYSTEM
			+ File.separator + "studio";
	private static final String STUDIO_DIR_ON_SYSTEMSETTINGS = null;
	private static final String STUDIO_DIR_ON_SHAREDATA = null;
	private static final String STUDIO_DIR_ON_LOCALDATA = null;

	// =======> MOCK_DIR Entity
	public final static String MOCK_DIR_ENTITY = "MOCK_DIR_ENTITY";
	/**
	 * Derived from the studio directory on system, so it must stay declared after
	 * STUDIO_DIR_ON_SYSTEM.
	 */
	private static final String MOCK_DIR_ON_SYSTEM = FileDirectoryPaths.STUDIO_DIR_ON_SYSTEM
	+ File.separator + "mock";
	private static final String MOCK_DIR_ON_SYSTEMSETTINGS = null;
	private static final String MOCK_DIR_ON_SHAREDATA = null;
	private static final String MOCK_DIR_ON_LOCALDATA = null;

	// =======> SERVERS_DIR Entity
	public final static String SERVERS_DIR_ENTITY = "SERVERS_DIR_ENTITY";
	private static final String SERVERS_DIR_ON_SYSTEM = null;
	private static final String SERVERS_DIR_ON_SYSTEMSETTINGS = null;
	private static final String SERVERS_DIR_ON_SHAREDATA = null;
	/**
	 * Lies inside localdata/config, so files under it are also registered by the config scan under
	 * their bare names on the localdata slot.
	 */
	private static final String SERVERS_DIR_ON_LOCALDATA = FileDirectoryPaths.CONFIG_DIR_ON_LOCALDATA + File.separator + "servers";

	// ==============================
	// =======> FILES ENTITY BELOW
	// ==============================
	//
	// =======> CARTRIDGESVERSION_PROP_FILE_NAME Entity
	public final static String CARTRIDGESVERSION_PROP_FILE_ENTITY = "CARTRIDGESVERSION_PROP_FILE_ENTITY";
	/**
	 * File entities pair a file name with the directory that holds it, and the file getters join
	 * the two. With IS_CODE unset and IS_HOME=/is the system lookup gives
	 * /is/system/resources/cartridges/version.properties.
	 */
	public static final String CARTRIDGESVERSION_PROP_FILE_NAME = "version.properties";
	private static final String CARTRIDGESVERSION_PROP_FILE_ON_SYSTEM = FileDirectoryPaths.CARTRIDGES_DIR_ON_SYSTEM;
	private static final String CARTRIDGESVERSION_PROP_FILE_ON_SYSTEMSETTINGS = null;
	private static final String CARTRIDGESVERSION_PROP_FILE_ON_SHAREDATA = null;
	private static final String CARTRIDGESVERSION_PROP_FILE_ON_LOCALDATA = null;

	// =======> WEBSERVICESWSDD_PROP_FILE_NAME Entity
	public final static String WEBSERVICESWSDD_PROP_FILE_ENTITY = "WEBSERVICESWSDD_PROP_FILE_ENTITY";
	public static final String WEBSERVICESWSDD_PROP_FILE_NAME = "webservices.wsdd";
	/**
	 * Located in the cluster directory under resources on system. The other three slots are empty,
	 * so only the system getters resolve this file.
	 */
	private static final String WEBSERVICESWSDD_PROP_FILE_ON_SYSTEM = FileDirectoryPaths.CLUSTER_DIR_ON_SYSTEM;
	private static final String WEBSERVICESWSDD_PROP_FILE_ON_SYSTEMSETTINGS = null;
	private static final String WEBSERVICESWSDD_PROP_FILE_ON_SHAREDATA = null;
	private static final String WEBSERVICESWSDD_PROP_FILE_ON_LOCALDATA = null;

	// =======> CLUSTERID_PROP_FILE_NAME Entity
	public final static String CLUSTERID_PROP_FILE_ENTITY = "CLUSTERID_PROP_FILE_ENTITY";
	public static final String CLUSTERID_PROP_FILE_NAME = "cluster.id";
	private static final String CLUSTERID_PROP_FILE_ON_SYSTEM = null;
	private static final String CLUSTERID_PROP_FILE_ON_SYSTEMSETTINGS = null;
	/**
	 * Resolves to IS_HOME/sharedata/config/cluster/cluster.id. Because that directory is inside a
	 * scanned config tree, the same file may also be registered under the key "cluster.id" on the
	 * sharedata slot.
	 */
	private static final String CLUSTERID_PROP_FILE_ON_SHAREDATA = FileDirectoryPaths.CLUSTER_DIR_ON_SHAREDATA;
	private static final String CLUSTERID_PROP_FILE_ON_LOCALDATA = null;

	// =======> CATRIDGELIST_PROP_FILE_NAME Entity
	public final static String CATRIDGELIST_PROP_FILE_ENTITY = "CATRIDGELIST_PROP_FILE_ENTITY";
	public static final String CATRIDGELIST_PROP_FILE_NAME = "cartridgelist.properties";
	private static final String CATRIDGELIST_PROP_FILE_ON_SYSTEM = FileDirectoryPaths.CARTRIDGES_DIR_ON_SYSTEM;
	private static final String CATRIDGELIST_PROP_FILE_ON_SYSTEMSETTINGS = null;
	private static final String CATRIDGELIST_PROP_FILE_ON_SHAREDATA = null;
	private static final String CATRIDGELIST_PROP_FILE_ON_LOCALDATA = null;

	// =======> DEBUGCYBERSOURCE_LOG_FILE_NAME Entity
	public final static String DEBUGCYBERSOURCE_LOG_FILE_ENTITY = "DEBUGCYBERSOURCE_PROP_FILE_ENTITY";
	/**
	 * The file name goes into the sharedata log directory. The map key is the string value of the
	 * entity constant, so lookups must pass the constant itself.
	 */
	public static final String DEBUGCYBERSOURCE_LOG_FILE_NAME = "debug-cybersource.log";
	private static final String DEBUGCYBERSOURCE_PROP_FILE_ON_SYSTEM = null;
	private static final String DEBUGCYBERSOURCE_PROP_FILE_ON_SYSTEMSETTINGS = null;
	private static final String DEBUGCYBERSOURCE_PROP_FILE_ON_SHAREDATA = FileDirectoryPaths.LOG_DIR_ON_SHAREDATA;
	private static final String DEBUGCYBERSOURCE_PROP_FILE_ON_LOCALDATA = null;

	// =======> PAYPALERRORMAPPINGS_PROP_FILE_NAME Entity
	public final static String PAYPALERRORMAPPINGS_PROP_FILE_ENTITY = "PAYPALERRORMAPPINGS_PROP_FILE_ENTITY";
	public static final String PAYPALERRORMAPPINGS_PROP_FILE_NAME = "errormappings.properties";
	private static final String PAYPALERRORMAPPINGS_PROP_FILE_ON_SYSTEM = null;
	private static final String PAYPALERRORMAPPINGS_PROP_FILE_ON_SYSTEMSETTINGS = null;
	/**
	 * Resolves inside the provider subdirectory under sharedata/config declared above. The other
	 * three slots are empty.
	 */
	private static final String PAYPALERRORMAPPINGS_PROP_FILE_ON_SHAREDATA = FileDirectoryPaths.PAYPAL_DIR_ON_SHAREDATA;
	private static final String PAYPALERRORMAPPINGS_PROP_FILE_ON_LOCALDATA = null;

	// =======> SYNCHRONIZE SH FILE NAME Entity
	public final static String SYNCHRONIZE_SH_FILE_ENTITY = "SYNCHRONIZE_SH_FILE_ENTITY";
	public static final String SYNCHRONIZE_SH_FILE_NAME = "synchronize.sh";
	/**
	 * The trailing separator does not change the result: java.io.File normalizes the path and
	 * drops it, so joining the name gives bin/synchronize.sh.
	 */
	private static final String SYNCHRONIZE_SH_FILE_ON_SYSTEM = FileDirectoryPaths.BIN_DIR_ON_SYSTEM
			+ File.separator;
	private static final String SYNCHRONIZE_SH_FILE_ON_SYSTEMSETTINGS = null;
	private static final String SYNCHRONIZE_SH_FILE_ON_SHAREDATA = null;
	private static final String SYNCHRONIZE_SH_FILE_ON_LOCALDATA = null;

	// =======> WEBADAPTER_PROP_FILE_NAME Entity
	public static final String WEBADAPTER_PROP_FILE_NAME = "webadapter.properties";

	// =======> ISBUILD_PROP_FILE_NAME Entity
	public static final String ISBUILD_PROP_FILE_NAME = "isbuild.properties";

	// =======> VERISIGN_PROP_FILE_NAME Entity
	public static final String VERISIGN_PROP_FILE_NAME = "verisign.properties";

	// =======> CYBERSOURCELIVE_PROP_FILE_NAME Entity
	public static final String CYBERSOURCELIVE_PROP_FILE_NAME = "cybersource-live.properties";

	// =======> CYBERSOURCETEST_PROP_FILE_NAME Entity
	public static final String CYBERSOURCETEST_PROP_FILE_NAME = "cybersource-test.properties";

	// =======> APPSERVER_PROP_FILE_NAME Entity
	public static final String APPSERVER_PROP_FILE_NAME = "appserver.properties";

	// =======> DRALELOR_PROP_FILE_NAME Entity
	public static final String DRALELOR_PROP_FILE_NAME = "dralelor.properties";

	// =======> CLEARTEXTURL_PROP_FILE_NAME Entity
	public static final String CLEARTEXTURL_PROP_FILE_NAME = "cleartexturl.properties";

	// =======> SSH_FINGERPRINT_PROP_FILE_NAME Entity
	public static final String SSH_FINGERPRINT_PROP_FILE_NAME = "known_hosts";

	// =======> GEOLOCATION_DATA_FILE_NAME Entity
	public static final String GEOLOCATION_DATA_FILE_NAME = "GeoLiteCity.dat";

	/**
	 * Single store for all entities. Keys are the declared entity strings or bare file names added
	 * by the scan. It is a plain HashMap, filled only during class initialization and only read
	 * afterwards. It must be declared before the static block that fills it.
	 */
	private static Map<String, FileDirEntityInfo> entityInfoHash = new HashMap<String, FileDirEntityInfo>();

	// =======> ERRORPAGES_DIR Entity
	public final static String ERRORPAGES_DIR_ENTITY = "ERRORPAGES_DIR_ENTITY";
	private static final String ERRORPAGES_DIR_ON_SYSTEM = null;
	private static final String ERRORPAGES_DIR_ON_SYSTEMSETTINGS = null;
	private static final String ERRORPAGES_DIR_ON_SHAREDATA = FileDirectoryPaths.SHAREDATA_DIR_ON_SHAREDATA
			+ File.separator + "errorpages";
	private static final String ERRORPAGES_DIR_ON_LOCALDATA = null;

	// =======> REALMDATA_DIR Entity
	public final static String REALMDATA_DIR_ENTITY = "REALMDATA_DIR_ENTITY";
	private static final String REALMDATA_DIR_ON_SYSTEM = null;
	private static final String REALMDATA_DIR_ON_SYSTEMSETTINGS = null;
	/**
	 * The realmdata/data path is stored on the sharedata slot, so it is reached through the
	 * sharedata getters even though it is not below SHAREDATA_DIR.
	 */
	private static final String REALMDATA_DIR_ON_SHAREDATA = FileDirectoryPaths.REALMDATA_DIR
	+ File.separator + "data";
	private static final String REALMDATA_DIR_ON_LOCALDATA = null;

	// =======> SEARCHINDEX_DIR Entity
	public final static String SEARCHINDEX_DIR_ENTITY = "SEARCHINDEX_DIR_ENTITY";

	/**
	 * These three keys have no slot constants. The static block registers them with inline-built
	 * paths under resources/migration on the system location only.
	 */
	public final static String MIGRATION_BASE_DIR = "MIGRATION_BASE_DIR";
	public final static String MIGRATION_BOOTSTRAP_DIR = "MIGRATION_BOOTSTRAP_DIR";
	public final static String MIGRATION_DUMP_DIR = "MIGRATION_DUMP_DIR";

	/**
	 * Constants declared for use with this class
	 */
	private static final int FILESYSTEM_LOCATION_SYSTEM = 1;
	/**
	 * Location codes passed to the private lookup methods. A value outside 1 to 4 reaches the
	 * default branch of the switch, which logs and returns null.
	 */
	private static final int FILESYSTEM_LOCATION_SYSTEMSETTINGS = 2;
	private static final int FILESYSTEM_LOCATION_SHAREDATA = 3;
	private static final int FILESYSTEM_LOCATION_LOCAL = 4;

	/**
	 * This is static initializer block for this class
	 * <p/>
	 * This will define all entities for this Class.
	 * <p/>
	 * The following is what the addEntityInfo Argument represents <BR />
	 * Argument sFileName is a Null or a FileName.<BR />
	 * Argument sOnLocal create a File Instance of Location on LocalDir.<BR />
	 * Argument sOnShareData create a File Instance of Location on ShareDataDir.<BR />
	 * Argument sOnSystemSettings create a File Instance of Location on SystemSettings.<BR />
	 * Argument sOnSystem create a File Instance of Location on System.<BR />
	 * Null pointer can be passed as arguments.
	 */
	static {

		// A missing IS_HOME is only reported, to standard output and the logger. Initialization
		// continues, and every derived path then begins with the text "null".
		if (isHomeDirectory == null) {

			String msg = "Can't obtain the IS_Home Directory.";

			System.out.println("ERROR: " + msg);

			Logger.log(LogScope.ERROR, "core", null, "core.StdInfo1", msg);

		} else {

			// Echoed both to standard output and at debug level through the logger, so the
			// resolved home shows up even before logging is configured.
			String msg = "IS_Home set to " + isHomeDirectory;
			System.out.println(msg);
			Logger.log(LogScope.DEBUG, "core", null, "core.StdInfo1", msg);
		}

		// =======> SYSTEM_DIR Entity
		addEntityInfo(SYSTEM_DIR_ENTITY, null, SYSTEM_DIR_ON_SYSTEM,
				SYSTEM_DIR_ON_SYSTEMSETTINGS, SYSTEM_DIR_ON_SHAREDATA,
				SYSTEM_DIR_ON_LOCALDATA);

		// =======> SYSTEMSETTINGS_DIR Entity
		addEntityInfo(SYSTEMSETTINGS_DIR_ENTITY, null,
				SYSTEMSETTINGS_DIR_ON_SYSTEM,
				SYSTEMSETTINGS_DIR_ON_SYSTEMSETTINGS,
				SYSTEMSETTINGS_DIR_ON_SHAREDATA,
				SYSTEMSETTINGS_DIR_ON_LOCALDATA);

		// =======> SHAREDATA_DIR Entity
		addEntityInfo(SHAREDATA_DIR_ENTITY, null, SHAREDATA_DIR_ON_SYSTEM,
				SHAREDATA_DIR_ON_SYSTEMSETTINGS, SHAREDATA_DIR_ON_SHAREDATA,
				SHAREDATA_DIR_ON_LOCALDATA);

		// =======> LOCALDATA_DIR Entity
		addEntityInfo(LOCALDATA_DIR_ENTITY, null, LOCALDATA_DIR_ON_SYSTEM,
				LOCALDATA_DIR_ON_SYSTEMSETTINGS, LOCALDATA_DIR_ON_SHAREDATA,
				LOCALDATA_DIR_ON_LOCALDATA);

		// =======> BIN_DIR Entity
		addEntityInfo(BIN_DIR_ENTITY, null, BIN_DIR_ON_SYSTEM,
				BIN_DIR_ON_SYSTEMSETTINGS, BIN_DIR_ON_SHAREDATA,
				BIN_DIR_ON_LOCALDATA);

		// =======> TOOLS_DIR Entity
		addEntityInfo(TOOLS_DIR_ENTITY, null, TOOLS_DIR_ON_SYSTEM,
				TOOLS_DIR_ON_SYSTEMSETTINGS, TOOLS_DIR_ON_SHAREDATA,
				TOOLS_DIR_ON_LOCALDATA);

		// =======> DEV_DIR Entity
		addEntityInfo(DEV_DIR_ENTITY, null, DEV_DIR_ON_SYSTEM,
				DEV_DIR_ON_SYSTEMSETTINGS, DEV_DIR_ON_SHAREDATA,
				DEV_DIR_ON_LOCALDATA);

		// =======> RESOURCES_DIR Entity
		addEntityInfo(RESOURCES_DIR_ENTITY, null, RESOURCES_DIR_ON_SYSTEM,
				RESOURCES_DIR_ON_SYSTEMSETTINGS, RESOURCES_DIR_ON_SHAREDATA,
				RESOURCES_DIR_ON_LOCALDATA);

		// =======> ENGINE_DIR Entity
		addEntityInfo(ENGINE_DIR_ENTITY, null, ENGINE_DIR_ON_SYSTEM,
				ENGINE_DIR_ON_SYSTEMSETTINGS, ENGINE_DIR_ON_SHAREDATA,
				ENGINE_DIR_ON_LOCALDATA);

		// =======> SAMPLE_DIR Entity
		addEntityInfo(SAMPLE_DIR_ENTITY, null, SAMPLE_DIR_ON_SYSTEM,
				SAMPLE_DIR_ON_SYSTEMSETTINGS, SAMPLE_DIR_ON_SHAREDATA,
				SAMPLE_DIR_ON_LOCALDATA);

		// =======> CONFIG_DIR Entity
		addEntityInfo(CONFIG_DIR_ENTITY, null, CONFIG_DIR_ON_SYSTEM,
				CONFIG_DIR_ON_SYSTEMSETTINGS, CONFIG_DIR_ON_SHAREDATA,
				CONFIG_DIR_ON_LOCALDATA);

		// =======> CLUSTER_DIR Entity
		addEntityInfo(CLUSTER_DIR_ENTITY, null, CLUSTER_DIR_ON_SYSTEM,
				CLUSTER_DIR_ON_SYSTEMSETTINGS, CLUSTER_DIR_ON_SHAREDATA,
				CLUSTER_DIR_ON_LOCALDATA);

		// =======> CYBERSOURCE_DIR Entity
		addEntityInfo(CYBERSOURCE_DIR_ENTITY, null, CYBERSOURCE_DIR_ON_SYSTEM,
				CYBERSOURCE_DIR_ON_SYSTEMSETTINGS, CYBERSOURCE_DIR_ON_SHAREDATA,
				CYBERSOURCE_DIR_ON_LOCALDATA);

		// =======> VERISIGN_DIR Entity
		addEntityInfo(VERISIGN_DIR_ENTITY, null, VERISIGN_DIR_ON_SYSTEM,
				VERISIGN_DIR_ON_SYSTEMSETTINGS, VERISIGN_DIR_ON_SHAREDATA,
				VERISIGN_DIR_ON_LOCALDATA);

		// =======> PAYPAL_DIR Entity
		addEntityInfo(PAYPAL_DIR_ENTITY, null, PAYPAL_DIR_ON_SYSTEM,
				PAYPAL_DIR_ON_SYSTEMSETTINGS, PAYPAL_DIR_ON_SHAREDATA,
				PAYPAL_DIR_ON_LOCALDATA);

		// =======> ORACLE_DIR Entity
		addEntityInfo(ORACLE_DIR_ENTITY, null, ORACLE_DIR_ON_SYSTEM,
				ORACLE_DIR_ON_SYSTEMSETTINGS, ORACLE_DIR_ON_SHAREDATA,
				ORACLE_DIR_ON_LOCALDATA);

		// =======> IMPEX_DIR Entity
		addEntityInfo(IMPEX_DIR_ENTITY, null, IMPEX_DIR_ON_SYSTEM,
				IMPEX_DIR_ON_SYSTEMSETTINGS, IMPEX_DIR_ON_SHAREDATA,
				IMPEX_DIR_ON_LOCALDATA);

		// =======> PUBLIC_DIR Entity
		addEntityInfo(PUBLIC_DIR_ENTITY, null, PUBLIC_DIR_ON_SYSTEM,
				PUBLIC_DIR_ON_SYSTEMSETTINGS, PUBLIC_DIR_ON_SHAREDATA,
				PUBLIC_DIR_ON_LOCALDATA);

		// =======> CARTRIDGES_DIR Entity
		addEntityInfo(CARTRIDGES_DIR_ENTITY, null, CARTRIDGES_DIR_ON_SYSTEM,
				CARTRIDGES_DIR_ON_SYSTEMSETTINGS, CARTRIDGES_DIR_ON_SHAREDATA,
				CARTRIDGES_DIR_ON_LOCALDATA);

		// =======> CERTIFICATES_DIR Entity
		addEntityInfo(CERTIFICATES_DIR_ENTITY, null,
				CERTIFICATES_DIR_ON_SYSTEM,
				CERTIFICATES_DIR_ON_SYSTEMSETTINGS,
				CERTIFICATES_DIR_ON_SHAREDATA,
				CERTIFICATES_DIR_ON_LOCALDATA);

		// =======> SITES_DIR Entity
		addEntityInfo(SITES_DIR_ENTITY, null, SITES_DIR_ON_SYSTEM,
				SITES_DIR_ON_SYSTEMSETTINGS, SITES_DIR_ON_SHAREDATA,
				SITES_DIR_ON_LOCALDATA);

		// =======> REPORTS_DIR Entity
		addEntityInfo(REPORTS_DIR_ENTITY, null, REPORTS_DIR_ON_SYSTEM,
				REPORTS_DIR_ON_SYSTEMSETTINGS, REPORTS_DIR_ON_SHAREDATA,
				REPORTS_DIR_ON_LOCALDATA);

		// =======> RRD_DIR Entity
		addEntityInfo(RRD_DIR_ENTITY, null, RRD_DIR_ON_SYSTEM,
				RRD_DIR_ON_SYSTEMSETTINGS, RRD_DIR_ON_SHAREDATA,
				RRD_DIR_ON_LOCALDATA);

		// =======> STAGING_DIR Entity
		addEntityInfo(STAGING_DIR_ENTITY, null, STAGING_DIR_ON_SYSTEM,
				STAGING_DIR_ON_SYSTEMSETTINGS, STAGING_DIR_ON_SHAREDATA,
				STAGING_DIR_ON_LOCALDATA);

		// =======> SEARCHDEF_DIR Entity
		addEntityInfo(SEARCHDEF_DIR_ENTITY, null, SEARCHDEF_DIR_ON_SYSTEM,
				SEARCHDEF_DIR_ON_SYSTEMSETTINGS, SEARCHDEF_DIR_ON_SHAREDATA,
				SEARCHDEF_DIR_ON_LOCALDATA);

		// =======> PERMISSIONDEF_DIR Entity
		addEntityInfo(PERMISSIONDEF_DIR_ENTITY, null, PERMISSIONDEF_DIR_ON_SYSTEM,
				PERMISSIONDEF_DIR_ON_SYSTEMSETTINGS, PERMISSIONDEF_DIR_ON_SHAREDATA,
				PERMISSIONDEF_DIR_ON_LOCALDATA);

		// =======> GEOLOCATION_DIR Entity
		addEntityInfo(GEOLOCATION_DIR_ENTITY, null, GEOLOCATION_DIR_ON_SYSTEM,
				GEOLOCATION_DIR_ON_SYSTEMSETTINGS, GEOLOCATION_DIR_ON_SHAREDATA,
				GEOLOCATION_DIR_ON_LOCALDATA);

		// =======> SEARCH_ENGINES_DIR Entity
		addEntityInfo(SEARCH_ENGINES_DIR_ENTITY, null, SEARCH_ENGINES_DIR_ON_SYSTEM,
				SEARCH_ENGINES_DIR_ON_SYSTEMSETTINGS, SEARCH_ENGINES_DIR_ON_SHAREDATA,
				SEARCH_ENGINES_DIR_ON_LOCALDATA);

		// =======> LOCALIZATION_DIR Entity
		addEntityInfo(LOCALIZATION_DIR_ENTITY, null,
				LOCALIZATION_DIR_ON_SYSTEM,
				LOCALIZATION_DIR_ON_SYSTEMSETTINGS,
				LOCALIZATION_DIR_ON_SHAREDATA,
				LOCALIZATION_DIR_ON_LOCALDATA);

		// =======> DEMOSITE_DIR_ENTITY Entity
		addEntityInfo(DEMOSITE_DIR_ENTITY, null,
				DEMOSITE_DIR_ON_SYSTEM,
				DEMOSITE_DIR_ON_SYSTEMSETTINGS,
				DEMOSITE_DIR_ON_SHAREDATA,
				DEMOSITE_DIR_ON_LOCALDATA);

		// =======> SOURCE_DIR Entity
		addEntityInfo(SOURCE_DIR_ENTITY, null, SOURCE_DIR_ON_SYSTEM,
				SOURCE_DIR_ON_SYSTEMSETTINGS, SOURCE_DIR_ON_SHAREDATA,
				SOURCE_DIR_ON_LOCALDATA);

		// =======> TEMP_DIR Entity
		addEntityInfo(TEMP_DIR_ENTITY, null, TEMP_DIR_ON_SYSTEM,
				TEMP_DIR_ON_SYSTEMSETTINGS, TEMP_DIR_ON_SHAREDATA,
				TEMP_DIR_ON_LOCALDATA);

		// =======> WEBREFERENCES_DIR Entity

		addEntityInfo(WEBREFERENCES_DIR_ENTITY, null, WEBREFERENCES_DIR_ON_SYSTEM,
				WEBREFERENCES_DIR_ON_SYSTEMSETTINGS, WEBREFERENCES_DIR_ON_SHAREDATA,
				WEBREFERENCES_DIR_ON_LOCALDATA);

		// =======> LOG_DIR Entity
		addEntityInfo(LOG_DIR_ENTITY, null, LOG_DIR_ON_SYSTEM,
				LOG_DIR_ON_SYSTEMSETTINGS, LOG_DIR_ON_SHAREDATA,
				LOG_DIR_ON_LOCALDATA);

		// =======> SECURITYLOG_DIR Entity
		addEntityInfo(SECURITYLOG_DIR_ENTITY, null, SECURITYLOG_DIR_ON_SYSTEM,
				SECURITYLOG_DIR_ON_SYSTEMSETTINGS, SECURITYLOG_DIR_ON_SHAREDATA,
				SECURITYLOG_DIR_ON_LOCALDATA);

		// =======> INIT_DIR Entity
		addEntityInfo(INIT_DIR_ENTITY, null, INIT_DIR_ON_SYSTEM,
				INIT_DIR_ON_SYSTEMSETTINGS, INIT_DIR_ON_SHAREDATA,
				INIT_DIR_ON_LOCALDATA);

		// =======> WEBAPPS_DIR Entity
		addEntityInfo(WEBAPPS_DIR_ENTITY, null, WEBAPPS_DIR_ON_SYSTEM,
				WEBAPPS_DIR_ON_SYSTEMSETTINGS, WEBAPPS_DIR_ON_SHAREDATA,
				WEBAPPS_DIR_ON_LOCALDATA);

		// =======> ROOT_DIR Entity
		addEntityInfo(ROOT_DIR_ENTITY, null, ROOT_DIR_ON_SYSTEM,
				ROOT_DIR_ON_SYSTEMSETTINGS, ROOT_DIR_ON_SHAREDATA,
				ROOT_DIR_ON_LOCALDATA);

		// =======> CUSTOM_DIR Entity
		addEntityInfo(CUSTOM_DIR_ENTITY, null, CUSTOM_DIR_ON_SYSTEM,
				CUSTOM_DIR_ON_SYSTEMSETTINGS, CUSTOM_DIR_ON_SHAREDATA,
				CUSTOM_DIR_ON_LOCALDATA);

		// =======> STUDIO_DIR Entity
		addEntityInfo(STUDIO_DIR_ENTITY, null, STUDIO_DIR_ON_SYSTEM,
				STUDIO_DIR_ON_SYSTEMSETTINGS, STUDIO_DIR_ON_SHAREDATA,
				STUDIO_DIR_ON_LOCALDATA);

		// =======> MOCK_DIR Entity
		addEntityInfo(MOCK_DIR_ENTITY, null, MOCK_DIR_ON_SYSTEM,
				MOCK_DIR_ON_SYSTEMSETTINGS, MOCK_DIR_ON_SHAREDATA,
				MOCK_DIR_ON_LOCALDATA);

		// =======> SERVERS_DIR Entity
		addEntityInfo(SERVERS_DIR_ENTITY, null, SERVERS_DIR_ON_SYSTEM,
				SERVERS_DIR_ON_SYSTEMSETTINGS, SERVERS_DIR_ON_SHAREDATA,
				SERVERS_DIR_ON_LOCALDATA);

		// =======> CARTRIDGESVERSION_PROP_FILE_NAME Entity
		addEntityInfo(CARTRIDGESVERSION_PROP_FILE_ENTITY, CARTRIDGESVERSION_PROP_FILE_NAME,
				CARTRIDGESVERSION_PROP_FILE_ON_SYSTEM,
				CARTRIDGESVERSION_PROP_FILE_ON_SYSTEMSETTINGS,
				CARTRIDGESVERSION_PROP_FILE_ON_SHAREDATA,
				CARTRIDGESVERSION_PROP_FILE_ON_LOCALDATA);

		// =======> WEBSERVICESWSDD_PROP_FILE_NAME Entity
		addEntityInfo(WEBSERVICESWSDD_PROP_FILE_ENTITY, WEBSERVICESWSDD_PROP_FILE_NAME,
				WEBSERVICESWSDD_PROP_FILE_ON_SYSTEM,
				WEBSERVICESWSDD_PROP_FILE_ON_SYSTEMSETTINGS,
				WEBSERVICESWSDD_PROP_FILE_ON_SHAREDATA,
				WEBSERVICESWSDD_PROP_FILE_ON_LOCALDATA);

		// =======> CLUSTERID_PROP_FILE_NAME Entity
		addEntityInfo(CLUSTERID_PROP_FILE_ENTITY, CLUSTERID_PROP_FILE_NAME,
				CLUSTERID_PROP_FILE_ON_SYSTEM,
				CLUSTERID_PROP_FILE_ON_SYSTEMSETTINGS,
				CLUSTERID_PROP_FILE_ON_SHAREDATA,
				CLUSTERID_PROP_FILE_ON_LOCALDATA);

		// =======> CATRIDGELIST_PROP_FILE_NAME Entity
		addEntityInfo(CATRIDGELIST_PROP_FILE_ENTITY, CATRIDGELIST_PROP_FILE_NAME,
				CATRIDGELIST_PROP_FILE_ON_SYSTEM,
				CATRIDGELIST_PROP_FILE_ON_SYSTEMSETTINGS,
				CATRIDGELIST_PROP_FILE_ON_SHAREDATA,
				CATRIDGELIST_PROP_FILE_ON_LOCALDATA);

		// =======> CLEARTEXTURL_PROP_FILE_NAME and WEBADAPTER_PROP_FILE_NAME Entities, looked up by their file names
		addEntityInfo(CLEARTEXTURL_PROP_FILE_NAME, CLEARTEXTURL_PROP_FILE_NAME, null, CONFIG_DIR_ON_SYSTEMSETTINGS, null, null);
		// Like the line above, this registers an entity keyed by its own file name before the scan
		// runs, so the given slot is kept. The scan can still fill other empty slots. For example,
		// a webadapter.properties found under localdata/config adds a localdata slot while the
		// sharedata slot stays as given here.
		addEntityInfo(WEBADAPTER_PROP_FILE_NAME, WEBADAPTER_PROP_FILE_NAME, null, null, CONFIG_DIR_ON_SHAREDATA, null);

		// =======> DEBUGCYBERSOURCE_PROP_FILE_NAME Entity
		addEntityInfo(DEBUGCYBERSOURCE_LOG_FILE_ENTITY, DEBUGCYBERSOURCE_LOG_FILE_NAME,
				DEBUGCYBERSOURCE_PROP_FILE_ON_SYSTEM,
				DEBUGCYBERSOURCE_PROP_FILE_ON_SYSTEMSETTINGS,
				DEBUGCYBERSOURCE_PROP_FILE_ON_SHAREDATA,
				DEBUGCYBERSOURCE_PROP_FILE_ON_LOCALDATA);

		// =======> PAYPALERRORMAPPINGS_PROP_FILE_NAME Entity
		addEntityInfo(PAYPALERRORMAPPINGS_PROP_FILE_ENTITY, PAYPALERRORMAPPINGS_PROP_FILE_NAME,
				PAYPALERRORMAPPINGS_PROP_FILE_ON_SYSTEM,
				PAYPALERRORMAPPINGS_PROP_FILE_ON_SYSTEMSETTINGS,
				PAYPALERRORMAPPINGS_PROP_FILE_ON_SHAREDATA,
				PAYPALERRORMAPPINGS_PROP_FILE_ON_LOCALDATA);

		// =======> SYNCHRONIZE SH FILE NAME Entity
		addEntityInfo(SYNCHRONIZE_SH_FILE_ENTITY, SYNCHRONIZE_SH_FILE_NAME,
				SYNCHRONIZE_SH_FILE_ON_SYSTEM,
				SYNCHRONIZE_SH_FILE_ON_SYSTEMSETTINGS,
				SYNCHRONIZE_SH_FILE_ON_SHAREDATA,
				SYNCHRONIZE_SH_FILE_ON_LOCALDATA);

		// =======> ERRORPAGES_DIR_ENTITY Entity
		addEntityInfo(ERRORPAGES_DIR_ENTITY, null,
				ERRORPAGES_DIR_ON_SYSTEM,
				ERRORPAGES_DIR_ON_SYSTEMSETTINGS,
				ERRORPAGES_DIR_ON_SHAREDATA,
				ERRORPAGES_DIR_ON_LOCALDATA);

		// =======> REALMDATA_DIR Entity
		addEntityInfo(REALMDATA_DIR_ENTITY, null, REALMDATA_DIR_ON_SYSTEM,
				REALMDATA_DIR_ON_SYSTEMSETTINGS, REALMDATA_DIR_ON_SHAREDATA,
				REALMDATA_DIR_ON_LOCALDATA);

		// =======> SEARCHINDEX_DIR Entity
		addEntityInfo(SEARCHINDEX_DIR_ENTITY, null, null,
				null, null,
				LOCALDATA_DIR_ON_LOCALDATA + File.separator + "search");

		//=======> MIGRATION_BASE_DIR
		addEntityInfo(MIGRATION_BASE_DIR, null, RESOURCES_DIR_ON_SYSTEM + File.separator +"migration",
				null, null,
				null);
		//=======> MIGRATION_BOOTSTRAP_DIR
		addEntityInfo(MIGRATION_BOOTSTRAP_DIR, null, RESOURCES_DIR_ON_SYSTEM + File.separator +"migration" + File.separator + "bootstrap",
				null, null,
				null);
		//=======> MIGRATION_DUMP_DIR
		addEntityInfo(MIGRATION_DUMP_DIR, null, RESOURCES_DIR_ON_SYSTEM + File.separator +"migration" + File.separator + "dump",
				null, null,
				null);

		// =======> SSH_FINGERPRINT_DIR Entity
		addEntityInfo(SSH_FINGERPRINT_DIR_ENTITY, null,
				null,
				null,
				SSH_FINGERPRINT_DIR_ON_SHAREDATA,
				null);

		// Must run after all registrations above. It reads CONFIG_DIR_ENTITY and the three
		// location-root entities from the map, and because addEntityInfo only fills empty slots,
		// every slot assigned above wins over a scanned file of the same name.
		buildFileEntities4ConfigDirectories();
		// A repeated scan can only fill slots that are still empty. Files already registered keep
		// the directory found first, so this call adds something only if new files appeared since
		// the first pass.
		buildFileEntities4ConfigDirectories();
	}

	/**
	 * DW_HOME
	 */
	public static File getDwHomeDirectoryAsFile() {

		// java.io.File throws NullPointerException for a null path, so this getter fails when
		// DW_HOME is unset, while the String variant returns null.
		return new File(dwHomeDirectory);
	}
	/**
	 * DW_HOME
	 */
	public static String getDwHomeDirectoryAsString() {

		// Returns null when DW_HOME is unset.
		return dwHomeDirectory;
	}
	/**
	 * IS_HOME
	 */
	public static File getAppserverinstanceDirectoryAsFile() {

		// Throws NullPointerException when IS_HOME is unset, because APPSERVERINSTANCE_DIR is then
		// null rather than a derived string.
		return new File(APPSERVERINSTANCE_DIR);
	}
	/**
	 * IS_HOME
	 */
	public static String getAppserverinstanceDirectoryAsString() {

		// Returns null when IS_HOME is unset.
		return APPSERVERINSTANCE_DIR;
	}
	/**
	 * DW_HOME/webserverinstance
	 */
	public static File getWebserverinstanceDirectoryAsFile() {

		// Never throws, since the path is a concatenation and is at least
		// "null/webserverinstance".
		return new File(WEBSERVERINSTANCE_DIR);
	}
	/**
	 * DW_HOME/webserverinstance
	 */
	public static String getWebserverinstanceDirectoryAsString() {

		return WEBSERVERINSTANCE_DIR;
	}
	/**
	 * IS_HOME/sitereports
	 */
	public static File getSiteReportsDirectoryAsFile() {

		// Never null, since the path is a concatenation.
		return new File(SITEREPORTS_DIR);
	}
	/**
	 * IS_HOME/sitereports
	 */
	public static String getSiteReportsDirectoryAsString() {

		return SITEREPORTS_DIR;
	}
	/**
	 * IS_CODE, or IS_HOME/system if IS_CODE is not set
	 */
	public static File getSystemDirectoryAsFile() {

		// Returns IS_CODE when set. Otherwise it returns IS_HOME/system.
		return new File(SYSTEM_DIR);
	}
	/**
	 * IS_CODE, or IS_HOME/system if IS_CODE is not set
	 */
	public static String getSystemDirectoryAsString() {

		return SYSTEM_DIR;
	}
	/**
	 * IS_HOME/systemsettings
	 */
	public static File getSystemSettingsDirectoryAsFile() {

		// Never null, since the path is a concatenation.
		return new File(SYSTEMSETTINGS_DIR);
	}
	/**
	 * IS_HOME/systemsettings
	 */
	public static String getSystemSettingsDirectoryAsString() {

		return SYSTEMSETTINGS_DIR;
	}
	/**
	 * IS_HOME/sharedata
	 */
	public static File getSharedataDirectoryAsFile() {

		// Never null, since the path is a concatenation.
		return new File(SHAREDATA_DIR);
	}
	/**
	 * IS_HOME/sharedata
	 */
	public static String getSharedataDirectoryAsString() {

		return SHAREDATA_DIR;
	}
	/**
	 * IS_HOME/realmdata
	 */
	public static File getRealmdataDirectoryAsFile() {

		// Never null, since the path is a concatenation.
		return new File(REALMDATA_DIR);
	}
	/**
	 * IS_HOME/realmdata
	 */
	public static String getRealmdataDirectoryAsString() {

		return REALMDATA_DIR;
	}
	/**
	 * IS_HOME/localdata/temp
	 */
	public static File getLocaldataTempDirectoryAsFile() {

		// Reads the constant directly rather than through the map, so the result does not depend
		// on TEMP_DIR_ENTITY's registration.
		return new File(TEMP_DIR_ON_LOCALDATA);
	}
	/**
	 * IS_HOME/localdata/temp
	 */
	public static String getLocaldataTempDirectoryAsString() {

		return TEMP_DIR_ON_LOCALDATA;
	}
	/**
	 * IS_HOME/localdata
	 */
	public static File getLocaldataDirectoryAsFile() {

		// Never null, since the path is a concatenation.
		return new File(LOCALDATA_DIR);
	}
	/**
	 * IS_HOME/localdata
	 */
	public static String getLocaldataDirectoryAsString() {

		return LOCALDATA_DIR;
	}
	/**
	 * This public method is used to get the File information from the System
	 * Directory. Based on which Entity a request is made, we'll check if we can
	 * get file on the System level. If we can, we'll return the information.
	 */
	public static File getFileFromSystemAsFile(String sEntity) {

		// Returns null for directory-only entities, because they were registered with a null file
		// name. It also returns null when the entity has no system slot.
		return getFileFromAsFile(sEntity, FILESYSTEM_LOCATION_SYSTEM);
	}

	/**
	 * This public method is used to get the File information from the System
	 * Directory. Based on which Entity a request is made, we'll check if we can
	 * get file on the System level. If we can, we'll return the information.
	 */
	public static String getFileFromSystemAsString(String sEntity) {

		// Same rules as the File variant. The path string comes from File.getPath of the joined
		// directory and name.
		return getFileFromAsString(sEntity, FILESYSTEM_LOCATION_SYSTEM);
	}

	/**
	 * Reads the systemsettings slot. The result is null if the entity is unknown, carries no file
	 * name, or has no systemsettings directory.
	 */
	public static File getFileFromSystemSettingsAsFile(String sEntity) {

		return getFileFromAsFile(sEntity, FILESYSTEM_LOCATION_SYSTEMSETTINGS);
	}

	/**
	 * String form of the systemsettings file lookup. It is null in the same cases.
	 */
	public static String getFileFromSystemSettingsAsString(String sEntity) {

		return getFileFromAsString(sEntity, FILESYSTEM_LOCATION_SYSTEMSETTINGS);
	}

	/**
	 * Reads the sharedata slot. For example, CLUSTERID_PROP_FILE_ENTITY gives
	 * IS_HOME/sharedata/config/cluster/cluster.id.
	 */
	public static File getFileFromShareDataAsFile(String sEntity) {

		return getFileFromAsFile(sEntity, FILESYSTEM_LOCATION_SHAREDATA);
	}

	/**
	 * String form of the sharedata file lookup. It is null in the same cases.
	 */
	public static String getFileFromShareDataAsString(String sEntity) {

		return getFileFromAsString(sEntity, FILESYSTEM_LOCATION_SHAREDATA);
	}

	/**
	 * Reads the localdata slot, which for scanned files is set when the file sits anywhere below
	 * IS_HOME/localdata/config.
	 */
	public static File getFileFromLocalDataAsFile(String sEntity) {

		return getFileFromAsFile(sEntity, FILESYSTEM_LOCATION_LOCAL);
	}

	/**
	 * String form of the localdata file lookup. It is null in the same cases.
	 */
	public static String getFileFromLocalDataAsString(String sEntity) {

		return getFileFromAsString(sEntity, FILESYSTEM_LOCATION_LOCAL);
	}
	/**
	 * Looks up fileIn by entity key in the order localdata, sharedata, systemsettings and returns
	 * the first hit. The system location is never consulted. For webadapter.properties present
	 * only as registered on sharedata, the localdata miss falls through and the sharedata path is
	 * returned. A name that is not a key at all logs an error on each of the three attempts.
	 */
	public static String getFirstFileFromConfigDirAsString(String fileIn) {

		String retObj = null;

		// Localdata is tried first, so a copy found by the scan under localdata/config overrides
		// sharedata and systemsettings copies of the same name.
		if ((retObj = FileDirectoryPaths.getFileFromLocalDataAsString(fileIn)) != null) {
			return retObj;
		}
		if ((retObj = FileDirectoryPaths.getFileFromShareDataAsString(fileIn)) != null) {
			return retObj;
		}
		if ((retObj = FileDirectoryPaths.getFileFromSystemSettingsAsString(fileIn)) != null) {
			return retObj;
		}
		// Reached only after the systemsettings lookup, so retObj is null here.
		return retObj;
	}

	/**
	 * This method is use to get the System Directory based on the Entity class
	 */
	public static String getDirectoryFromSystemAsString(String sEntity) {

		// Returns the slot directory itself, whether or not the entity has a file name. For a file
		// entity that is the directory containing the file.
		return getDirectoryFromAsString(sEntity, FILESYSTEM_LOCATION_SYSTEM);
	}

	/**
	 * This method is use to get the System Directory based on the Entity class
	 */
	public static File getDirectoryFromSystemAsFile(String sEntity) {

		// The result is null for an unknown or empty key, or when the entity has no system slot.
		return getDirectoryFromAsFile(sEntity, FILESYSTEM_LOCATION_SYSTEM);
	}

	/**
	 * Reads the systemsettings slot, for example IS_HOME/systemsettings/config for
	 * CONFIG_DIR_ENTITY.
	 */
	public static String getDirectoryFromSystemSettingsAsString(String sEntity) {

		return getDirectoryFromAsString(sEntity,
				FILESYSTEM_LOCATION_SYSTEMSETTINGS);
	}

	/**
	 * File form of the systemsettings directory lookup.
	 */
	public static File getDirectoryFromSystemSettingsAsFile(String sEntity) {

		return getDirectoryFromAsFile(sEntity,
				FILESYSTEM_LOCATION_SYSTEMSETTINGS);
	}

	/**
	 * Reads the sharedata slot. buildFileEntities4ConfigDirectories uses this to find
	 * sharedata/config.
	 */
	public static String getDirectoryFromShareDataAsString(String sEntity) {

		return getDirectoryFromAsString(sEntity, FILESYSTEM_LOCATION_SHAREDATA);
	}

	/**
	 * File form of the sharedata directory lookup.
	 */
	public static File getDirectoryFromShareDataAsFile(String sEntity) {

		return getDirectoryFromAsFile(sEntity, FILESYSTEM_LOCATION_SHAREDATA);
	}

	/**
	 * Reads the localdata slot. buildFileEntities4ConfigDirectories calls this first for the
	 * config entity.
	 */
	public static String getDirectoryFromLocalDataAsString(String sEntity) {

		return getDirectoryFromAsString(sEntity, FILESYSTEM_LOCATION_LOCAL);
	}

	/**
	 * File form of the localdata directory lookup.
	 */
	public static File getDirectoryFromLocalDataAsFile(String sEntity) {

		return getDirectoryFromAsFile(sEntity, FILESYSTEM_LOCATION_LOCAL);
	}


	/**
	 * Use this method to get all entity information for directories and Files
	 */
	public static void dumpAllInfo() {

		// Writes to standard output, not to the logger, and prints every registered key including
		// the file-name keys added by the scan.
		System.out
		.println("##################### File/Directory Paths ####################");
		System.out
		.println("###############################################################");

		// HashMap iteration order is unspecified, so entries may print in a different order from
		// one run to the next.
		Set<Map.Entry<String, FileDirEntityInfo>> entities = entityInfoHash
				.entrySet();
		String sEntity = null;
		FileDirEntityInfo fileDirEntityInfo = null;

		for (Map.Entry<String, FileDirEntityInfo> entity : entities) {

			sEntity = entity.getKey();
			fileDirEntityInfo = entity.getValue();

			// Each block shows the key followed by FileDirEntityInfo.toString and a blank line.
			StringBuilder sBuffer = new StringBuilder("Entity=").append(sEntity)
					.append(":\n").append(fileDirEntityInfo.toString())
					.append("\n");

			System.out.println(sBuffer.toString());
		}

		System.out.println("################# End of File/Directory Paths #################");
		System.out.println("###############################################################");
	}

	/**
	 * This private method is used to retrieve the information Based on the what
	 * Entity and Location is indicated for the retrieval. The information will
	 * be returned to the public method.
	 */
	private static String getDirectoryFromAsString(String sEntity,
			int iFileSystemLocation) {

		// Delegates to the File lookup so both forms share the same null and logging rules.
		File tmpFileObj = getDirectoryFromAsFile(sEntity, iFileSystemLocation);

		if (tmpFileObj == null) {

			return null;
		}

		// getPath returns the normalized path string that the stored File was built from.
		return tmpFileObj.getPath();
	}

	/**
	 * This private method is used to retrieve the information Based on the what
	 * Entity and Location is indicated for the retrieval. The information will
	 * be returned to the public method.
	 */
	private static File getDirectoryFromAsFile(String sEntity,
			int iFileSystemLocation) {

		File retObj = null;

		FileDirEntityInfo fileDirEntityInfo = null;

		// A null or empty key makes getEntityInfo print to standard output and return null, so it
		// lands in the unknown-entity branch below.
		fileDirEntityInfo = getEntityInfo(sEntity);

		if (fileDirEntityInfo == null) {

			// The ERROR log covers both unknown and empty keys, and the method returns null in
			// either case.
			Logger.log(LogScope.ERROR, "core", null, "core.StdInfo1", "FileDirectoryPaths..getDirectoryFromAsFile-> fileDirEntityInfo is null.");

			return retObj;
		}

		// Picks one of the four stored slots. A slot left null at registration makes the method
		// return null without logging.
		switch (iFileSystemLocation) {

		case FILESYSTEM_LOCATION_SYSTEM:

			retObj = fileDirEntityInfo.getSystemDirectory();

			break;

		case FILESYSTEM_LOCATION_SYSTEMSETTINGS:

			retObj = fileDirEntityInfo.getSystemSettingsDirectory();

			break;

		case FILESYSTEM_LOCATION_SHAREDATA:

			retObj = fileDirEntityInfo.getShareDataDirectory();

			break;

		case FILESYSTEM_LOCATION_LOCAL:

			retObj = fileDirEntityInfo.getLocalDataDirectory();

			break;

		default:

			// Only out-of-range codes get here. They are logged at debug level and retObj stays
			// null.
			Logger.log(LogScope.DEBUG, "core", null, "core.StdInfo1", "FileDirectoryPaths.getDirectoryFromAsFile-> encountered invalid iFileSystemLocation.");
		}

		return retObj;
	}

	/**
	 * This method is used to get the File information for the FullPath.
	 */
	private static File getFileFromAsFile(String sEntity,
			int iFileSystemLocation) {

		FileDirEntityInfo fileDirEntityInfo = null;

		// An unknown entity is logged at error level with its key, unlike the missing-name and
		// missing-directory cases below, which log at debug level.
		fileDirEntityInfo = getEntityInfo(sEntity);

		if (fileDirEntityInfo == null) {

			Logger.log(LogScope.ERROR, "core", null, "core.StdInfo1", "FileDirectoryPaths.getFileFromAsFile-> fileDirEntityInfo is null.  The given sEntity is "
					+ sEntity + ", which is unknown to the system.");

			return null;
		}

		// Directory entities carry a null file name, so every file getter returns null for them.
		String sFileName = fileDirEntityInfo.getFileName();

		if (sFileName == null) {

			Logger.log(LogScope.DEBUG, "core", null, "core.StdInfo1",
					"FileDirectoryPaths.getFileFromAsFile-> sFileName is null for sEntity"
					+ sEntity + ".");

			return null;
		}

		// Resolves the directory through the same slot logic, which fetches the entity from the
		// map a second time.
		File sFullPathFileObj = getDirectoryFromAsFile(sEntity,
				iFileSystemLocation);

		if (sFullPathFileObj == null) {

			Logger.log(LogScope.DEBUG, "core", null, "core.StdInfo1",
					"FileDirectoryPaths.getFileFromAsFile-> sFullPathFileObj is null for sEntity="
					+ sEntity + ".");

			return null;
		}

		// Joins directory and name. For CATRIDGELIST_PROP_FILE_ENTITY on system with IS_CODE=/code
		// this gives /code/resources/cartridges/cartridgelist.properties.
		return new File(sFullPathFileObj, sFileName);

	}

	/**
	 * This method is used to get the File information for the FullPath.
	 */
	private static String getFileFromAsString(String sEntity,
			int iFileSystemLocation) {

		// Shares the null rules of the File lookup.
		File tmpFileObj = getFileFromAsFile(sEntity, iFileSystemLocation);

		if (tmpFileObj == null) {

			return null;
		}

		return tmpFileObj.getPath();
	}

	/**
	 * This method is used to get the File information for the given sEntity
	 */
	private static FileDirEntityInfo getEntityInfo(String sEntity) {

		FileDirEntityInfo retObj = null;

		// Null or empty keys print a message to standard output instead of the logger and yield
		// null.
		if (sEntity == null || sEntity.length() == 0) {

			System.out
			.println("*****  FileDirectoryPaths.getEntityInfo -> Invalid input parameter sEntity.");

			return retObj;
		}

		// The lookup is an exact, case-sensitive match. Scanned files are keyed by their bare
		// name, so two files with the same name in different config subdirectories share one key.
		retObj = entityInfoHash.get(sEntity);

		return retObj;
	}

	/**
	 * This method is to add and create a Entity. For an existing Entity only
	 * the locations not yet set are filled in.
	 */
	private static void addEntityInfo(String sEntity, String sFileName,
			String sOnSystem, String sOnSystemSettings, String sOnShareData,
			String sOnLocal) {

		FileDirEntityInfo fileDirEntityInfo = null;

		File fileOnSystem = null;
		File fileOnSystemSettings = null;
		File fileOnShareData = null;
		File fileOnLocal = null;

		// An empty key is rejected with an error log, and nothing is stored.
		if (sEntity == null || sEntity.length() == 0) {

			Logger.log(LogScope.ERROR, "core", null, "core.StdInfo1", "FileDirectoryPaths.addEntityInfo -> Invalid input parameter sEntity.");

			return;
		}

		// Empty strings are treated like null, so a "" slot leaves that location unset instead of
		// pointing at the working directory.
		if (sOnSystem != null && sOnSystem.length() > 0) {

			fileOnSystem = new File(sOnSystem);
		}
		if (sOnSystemSettings != null && sOnSystemSettings.length() > 0) {

			fileOnSystemSettings = new File(sOnSystemSettings);
		}
		if (sOnShareData != null && sOnShareData.length() > 0) {

			fileOnShareData = new File(sOnShareData);
		}
		if (sOnLocal != null && sOnLocal.length() > 0) {

			fileOnLocal = new File(sOnLocal);
		}

		// A key seen for the first time creates the entry with all four slots and the file name as
		// given.
		fileDirEntityInfo = entityInfoHash.get(sEntity);

		if (fileDirEntityInfo == null) {

			fileDirEntityInfo = new FileDirEntityInfo(sFileName, fileOnSystem,
					fileOnSystemSettings, fileOnShareData, fileOnLocal);

			entityInfoHash.put(sEntity, fileDirEntityInfo);

		} else {

			// For an existing key, each slot is filled only if it is still empty, so the first
			// registration of a slot always wins. The file name of an existing entry is never
			// replaced.
			if (fileOnSystem != null
					&& fileDirEntityInfo.getSystemDirectory() == null) {

				fileDirEntityInfo.setSystemDirectory(fileOnSystem);
			}
			if (fileOnSystemSettings != null
					&& fileDirEntityInfo.getSystemSettingsDirectory() == null) {

				fileDirEntityInfo.setSystemSettingsDirectory(fileOnSystemSettings);
			}
			if (fileOnShareData != null
					&& fileDirEntityInfo.getShareDataDirectory() == null) {

				fileDirEntityInfo.setShareDataDirectory(fileOnShareData);
			}
			if (fileOnLocal != null
					&& fileDirEntityInfo.getLocalDataDirectory() == null) {

				fileDirEntityInfo.setLocalDataDirectory(fileOnLocal);
			}
		}
	}

	private static void buildFileEntities4ConfigDirectories() {

		// Walks the localdata, sharedata and systemsettings config directories in that order. A
		// location whose config slot is unset is skipped, and a directory that does not exist
		// yields no files because listFiles returns null.
		String tmpDir = getDirectoryFromLocalDataAsString(CONFIG_DIR_ENTITY);
		if (tmpDir != null) {
			addFileEntities(tmpDir);
		}

		// Files found here land on the sharedata slot of their name's entity, whatever the
		// localdata pass already registered for that name.
		tmpDir = getDirectoryFromShareDataAsString(CONFIG_DIR_ENTITY);
		if (tmpDir != null) {
			addFileEntities(tmpDir);
		}

		// Systemsettings is walked last. Here a systemsettings copy only fills that slot, and
		// entities registered earlier with a systemsettings slot keep it.
		tmpDir = getDirectoryFromSystemSettingsAsString(CONFIG_DIR_ENTITY);
		if (tmpDir != null) {
			addFileEntities(tmpDir);
		}
	}

	/**
	 * Registers every file found below dirPath as an Entity named after the file,
	 * on the location (localdata, sharedata or systemsettings) whose directory
	 * the file's parent path contains.
	 */
	private static void addFileEntities(String dirPath) {

		// The guard is defensive, since buildFileEntities4ConfigDirectories already skips null
		// directories.
		if (dirPath == null) {

			return;
		}

		// These three roots are always set, because the location-root entities are registered from
		// concatenated, non-null strings before the scan runs.
		String localDir = getDirectoryFromAsString(LOCALDATA_DIR_ENTITY,
				FILESYSTEM_LOCATION_LOCAL);
		String shareDir = getDirectoryFromAsString(SHAREDATA_DIR_ENTITY,
				FILESYSTEM_LOCATION_SHAREDATA);
		String systemsettingsDir = getDirectoryFromAsString(SYSTEMSETTINGS_DIR_ENTITY,
				FILESYSTEM_LOCATION_SYSTEMSETTINGS);

		// Collects every regular file at any depth below dirPath, so files in cluster, servers or
		// other subdirectories are registered too.
		Vector<File> files = getFiles(dirPath);

		int iIndex = 0;
		int iSize = files.size();

		String tmpFileNameOnly = null;
		String tmpPath = null;

		File tmpFileObj = null;

		for (int i = 0; i < iSize; i++) {

			tmpFileObj = files.get(i);
			tmpFileNameOnly = tmpFileObj.getName();

			tmpPath = tmpFileObj.getPath();

			// Strips the name and the separator before it to get the parent path. For
			// /is/localdata/config/cluster/x.properties, the name x.properties starts at index 29,
			// and substring(0, 28) gives /is/localdata/config/cluster.
			iIndex = tmpPath.lastIndexOf(tmpFileNameOnly);
			tmpPath = tmpPath.substring(0, iIndex - 1);

			// Uses substring containment, checked localdata first, then sharedata, then
			// systemsettings. A file whose parent path matches none of the three roots is not
			// registered.
			if (tmpPath.contains(localDir)) {

				// The bare file name serves as both the key and the file name. Only the localdata
				// slot is offered, so an existing entity keeps its other slots and any localdata
				// slot it already had.
				addEntityInfo(tmpFileNameOnly, tmpFileNameOnly, null, null,
						null, tmpPath);

			} else if (tmpPath.contains(shareDir)) {

				// Registers the file's own parent directory on the sharedata slot, not the config
				// root, so later lookups resolve to the exact subdirectory where the file was
				// found.
				addEntityInfo(tmpFileNameOnly, tmpFileNameOnly, null, null,
						tmpPath, null);

			} else if (tmpPath.contains(systemsettingsDir)) {

				// Same as above for systemsettings. If the same name occurs twice under one
				// location, the copy that comes first in listing order keeps the slot.
				addEntityInfo(tmpFileNameOnly, tmpFileNameOnly, null,
						tmpPath, null, null);
			}
		}
	}

	/**
	 * This is recursive method below to retrieve the list of File in a directory.
	 */
	private static Vector<File> getFiles(String dirIn) {

		// Returns a fresh Vector each call. An unreadable or missing directory gives an empty
		// result rather than an error.
		Vector<File> retObj = new Vector<File>();

		File dir = new File(dirIn);
		// listFiles returns null when the path is not a directory or cannot be read. Its element
		// order is not specified, which decides which duplicate name is registered first.
		File[] files = dir.listFiles();

		if (files == null) {

			return retObj;
		}

		int iLen = files.length;

		for (int i = 0; i < iLen; i++) {

			// Anything that is not a regular file is descended into, so subdirectories are walked
			// depth-first and their files are appended after being collected.
			if (files[i].isFile()) {

				retObj.add(files[i]);

			} else {

				// Each recursion returns its own list, which is copied into the caller's list
				// element by element.
				Vector<File> files2 = getFiles(files[i].getPath());
				int iSize2 = files2.size();

				for (int j = 0; j < iSize2; j++) {

					retObj.add(files2.get(j));
				}
			}
		}

		return retObj;
	}
}
