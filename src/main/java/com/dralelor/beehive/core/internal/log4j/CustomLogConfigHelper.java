package com.dralelor.beehive.core.internal.log4j;

import com.dralelor.beehive.core.capi.naming.NamingMgr;

/**
 * Fetches the custom log configuration through the registered LogConfigMgr.
 */
public class CustomLogConfigHelper
{
	/**
	 * Gets the log config.
	 * 
	 * @return the log config
	 */
	public static LogConfigPO getLogConfig()
	{
		final LogConfigMgr mgr = (LogConfigMgr) NamingMgr.getInstance().lookupManager(LogConfigMgr.REGISTRY_NAME);
		// Returns null when no custom configuration exists.
		return mgr.getLogConfig(LogConfigMgr.LogTypeEnum.CUSTOM);
	}
}
