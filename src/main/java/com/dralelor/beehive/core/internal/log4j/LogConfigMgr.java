package com.dralelor.beehive.core.internal.log4j;

import com.dralelor.beehive.core.capi.common.Manager;

import java.util.Iterator;

/**
 * The Interface LogConfigMgr.
 */
public interface LogConfigMgr extends Manager
{
	
	/**
	 * Log type enum, indicates the log type
	 * with the persisted log configuration.
	 */
	public enum LogTypeEnum
	{
		SYSTEM,
		CUSTOM;
	}

	/** The name this manager is registered. */
	public static final String REGISTRY_NAME = "LogConfigMgr";

	/**
	 * Creates the log configuration for the provided log type code.
	 * If the log configuration already exists, then the existing instance is returned,
	 * and nothing is created.
	 * 
	 * @param typeCode the log type code
	 * 
	 * @return the new or existing log configuration
	 */
	LogConfigPO createLogConfig(LogTypeEnum typeCode);

	/**
	 * Assigns a new log category to the provided log config,
	 * under the provided log level.
	 * The new log category is checked to ensure if it exits already,
	 * under the provided log level. If it exists, then no creation is done.
	 * 
	 * @param logConfig the log config context in which the log category is created
	 * @param name the log category name
	 * @param logLevel the log level under which the log category is assigned
	 * @return true if the log category was created, false in case the log category already exists under same log level
	 */
	boolean createLogCategory(LogConfigPO logConfig, String name, String logLevel);

	/**
	 * Gets the log config.
	 * 
	 * @param typeCode the type code
	 * @return the log config
	 */
	LogConfigPO getLogConfig(LogTypeEnum typeCode);

	/**
	 * Updates all enabled log categories for the specified log config.
	 * 
	 * @param logConfig the log config
	 * @param enabledLogCategoryUUIDs log category ids that shall be enabled
	 */
	void updateEnabledLogCategories(LogConfigPO logConfig, Iterator<String> enabledLogCategoryUUIDs);

	/**
	 * Enables or disables the log categories of the specified log config
	 * that match the provided category name and log level.
	 * 
	 * @param logConfig the log config
	 * @param categoryName the category name
	 * @param logLevel the log level for the matching category name
	 * @param enabled true if the matching category name and logLevel shall be enabled
	 */
	void setLogCategoryEnabled(LogConfigPO logConfig, String categoryName, String logLevel, boolean enabled);

	/**
	 * Delete the log category with the specified id.
	 * 
	 * @param logCategoryId the id of the log category to delete
	 */
	void deleteLogCategory(String logCategoryId);

	/**
	 * Delete all of the log categories for the provided {@link LogConfigPO} model object.
	 * The deletion is performed only for the provided log level.
	 * 
	 * @param logConfig configuration for which we delete all categories
	 * @param logLevel log level for which we delete all categories
	 */
	void deleteAllLogCategories(LogConfigPO logConfig, String logLevel);

	/**
	 * Start logging for the debug level on custom category.
	 */
	void startCustomDebugLogging();

	/**
	 * Stop logging for the debug level on custom category.
	 */
	void stopCustomDebugLogging();

	/**
	 * Start logging for the info level on custom category.
	 */
	void startCustomInfoLogging();

	/**
	 * Stop logging for the info level on custom category.
	 */
	void stopCustomInfoLogging();
}
