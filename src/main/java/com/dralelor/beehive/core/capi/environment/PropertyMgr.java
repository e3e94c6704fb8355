package com.dralelor.beehive.core.capi.environment;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.internal.environment.PropertyMgrImpl;

import java.io.IOException;
import java.util.Properties;

/**
 * Service to read and persist server properties. The service differentiates between three different types of
 * properties: system settings, shared data and local data.
 */

public abstract class PropertyMgr implements Manager
{
	/**
	 * <p>public static PropertyMgr getInstance()</p>
	 * Returns the one and only existing property manager instance. This is the only place to get a PropertyMgr.
	 *
	 * @return The PropertyMgr instance
	 */
	public static PropertyMgr getInstance()
	{
		// Delegates to the implementation's singleton, so every caller shares one manager and one
		// set of properties.
		return PropertyMgrImpl.getInstance();
	}

	/**
	 * <p>public abstract Properties getProperties()</p>
	 * Returns the property objects directly. This is <b>unsafe</b>. Changes cannot be detected and
	 * saved to the database. Just use to read properties as a whole e.g. for serialization.
	 *
	 * @return The properties
	 */
	public abstract Properties getProperties();

	/**
	 * <p>public abstract void setProperty(String key, String value, int type)</p>
	 * Set a property to a key/value pair. Only local data properties can be modificated
	 *
	 * @param key Concerning property
	 * @param value Value
	 * @param type Type of property
	 */
	public abstract void setProperty(String key, String value, int type);

	/**
	 * <p>public abstract String getProperty(String key)</p>
	 * Getting a property
	 * @param key Concerning property
	 * @return The value to this key
	 */
	public abstract String getProperty(String key);

	/**
	 * <p>public abstract String getProperty(String key, String defaultValue)</p>
	 * Getting a property considering a fallback if property does not exist
	 * @param key Concerning property
	 * @param defaultValue Fallback value if property does not exist
	 * @return The value to this key or the fallback value
	 */
	public abstract String getProperty(String key, String defaultValue);

	/**
	 * <p>public abstract String getProperty(String key, int type)</p>
	 * Get a property. Since it is possible to define properties of the same name for different types and sources, it
	 * is necessary to declare the desired type.
	 *
	 * @param key Concerning property
	 * @param type Type
	 * @return The value to this key of this type
	 */
	public abstract String getProperty(String key, int type);

	/**
	 * <p>public abstract String getProperty(String key, String defaultValue, int type)</p>
	 * Get a property. Since it is possible to define properties of the same name for different types and sources, it
	 * is necessary to declare the desired type.
	 *
	 * @param key Concerning property
	 * @param defaultValue Default fallback value
	 * @param type Type
	 * @return The value to this key of this type
	 */
	public abstract String getProperty(String key, String defaultValue, int type);

	/**
	 * <p>public abstract void setProperties(Properties prop)</p>
	 * Exchanges all existing properties with the given ones. Only local data properties can be modificated
	 * @param prop New properties
	 */
	public abstract void setProperties(Properties prop);

	/**
	 * <p>public abstract void setProperty(String key, String value)</p>
	 * Setting a property as a key/value pair
	 * @param key Concerning property
	 * @param value Value
	 */
	public abstract void setProperty(String key, String value);

	/**
	 * <p>public abstract void printProperties()</p>
	 */
	public abstract void printProperties();

	/**
	 * <p>public abstract void readAllProperties()</p>
	 */
	public abstract void readAllProperties() throws IOException;

	/**
	 * <p>public static final int SYSTEMSETTINGS_PROP_TYPE = 1;</p>
	 */
	public static final int SYSTEMSETTINGS_PROP_TYPE = 1;

	/**
	 * <p>public static final int SHAREDATA_PROP_TYPE = 2;</p>
	 */
	public static final int SHAREDATA_PROP_TYPE = 2;

	/**
	 * <p>public static final int LOCALDATA_PROP_TYPE = 3;</p>
	 */
	public static final int LOCALDATA_PROP_TYPE = 3;

	/**
	 * <p>public static final int UNKNOWN_PROP_TYPE = 0;</p>
	 */
	public static final int UNKNOWN_PROP_TYPE = 0;

	/**
	 * <p>public static final String DW_SOURCE_DIR_PROP = "IS_SOURCE";</p>
	 */
	public static final String DW_SOURCE_DIR_PROP = "IS_SOURCE";

	/**
	 * <p>public static final String DW_TARGET_DIR_PROP = "IS_TARGET";</p>
	 */
	public static final String DW_TARGET_DIR_PROP = "IS_TARGET";

	/**
	 * <p>public static final String DW_OS_PLATFORM_PROP = "DW_OS_PLATFORM";</p>
	 */
	public static final String DW_OS_PLATFORM_PROP = "DW_OS_PLATFORM";

	/**
	 * <p>public static final String DW_REPORT_SOURCES_PROP = "DW_REPORT_SOURCES";</p>
	 */
	public static final String DW_REPORT_SOURCES_PROP = "DW_REPORT_SOURCES";

	/**
	 * <p>public static final String DW_ORACLE_HOME_PROP = "ORACLE_HOME";</p>
	 */
	public static final String DW_ORACLE_HOME_PROP = "ORACLE_HOME";

	/**
	 * <p>public static final String DW_NLS_LANG_PROP = "NLS_LANG";</p>
	 */
	public static final String DW_NLS_LANG_PROP = "NLS_LANG";

	/**
	 * <p>public static final String DW_NLS_SORT_PROP = "NLS_SORT";</p>
	 */
	public static final String DW_NLS_SORT_PROP = "NLS_SORT";

	/**
	 * <p>public static final String IS_HOME_DIR_PROP = "IS_HOME";</p>
	 */
	public static final String IS_HOME_DIR_PROP = "IS_HOME";

	/**
	 * <p>public static final String DW_HOME_DIR_PROP = "DW_HOME";</p>
	 */
	public static final String DW_HOME_DIR_PROP = "DW_HOME";

	/**
	 * <p>public static final String DW_PROCESS_ID_PROP = "DW_PROCESS_ID";</p>
	 */
	public static final String DW_PROCESS_ID_PROP = "DW_PROCESS_ID";

	/**
	 * <p>public static final String DW_SERVERNAME_PROP = "DW_SERVERNAME";</p>
	 * This is the name of the server cluster instance we are running on.
	 */
	public static final String DW_SERVERNAME_PROP = "DW_SERVERNAME";
} // PropertyMgr
