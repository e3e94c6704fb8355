/*
 * Stores log configurations, one per LogTypeEnum value found by the ordinal held in typeCode, and
 * the log categories attached to them. Apart from createLogConfig and the duplicate case of
 * createLogCategory, each method that changes categories or file switches ends by distributing a
 * REFRESH_LOG_CATEGORIES CustomLogEvent on the CustomLog channel, to which a handler such as
 * CustomLogConfigEventHandler reacts by reloading and reapplying the custom configuration. The
 * four start/stop methods share updateCustomLogConfig, which creates the custom configuration on
 * demand. Factories, the event manager and the system domain are looked up through NamingMgr on
 * every call rather than held in fields.
 */
package com.dralelor.beehive.core.internal.log4j;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.event.EventMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class LogConfigMgrImpl implements LogConfigMgr
{
	/**
	 * {@inheritDoc}
	 */
	@Override
	public LogConfigPO createLogConfig(LogTypeEnum typeCode)
	{
		LogConfigPO instance = getLogConfig(typeCode);

		if (instance != null)
		{
			// no need to create since one for this type already exists.
			return instance;
		}

		instance = getLogConfigHome().create(getSystemDomain());
		// The type is stored as its enum ordinal (SYSTEM 0, CUSTOM 1), which getLogConfig queries
		// on, so reordering LogTypeEnum changes which stored config each type finds. Unlike the
		// other changes, no refresh event is sent here.
		instance.setTypeCode(typeCode.ordinal());

		return instance;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean createLogCategory(LogConfigPO config, String categoryName, String logLevel)
	{
		if (config == null)
		{
			throw new IllegalArgumentException("LogConfig" + " is not allowed to be null");
		}

		if (categoryName == null || categoryName.isEmpty())
		{
			throw new IllegalArgumentException("Category name" + " is not allowed to be empty");
		}

		// A duplicate needs the same name, compared case-sensitively, and the same level, compared
		// ignoring case: with an existing checkout/DEBUG, (checkout, debug) returns false without
		// an event, while (checkout, INFO) adds a second category.
		for (LogCategoryPO category : config.getLogCategoryPOs())
		{
			if (categoryName.equals(category.getId()))
			{
				if (logLevel.equalsIgnoreCase(category.getLogLevel()))
				{
					return false;
				}
			}
		}

		LogCategoryPO newCat = getLogCategoryHome().create(getSystemDomain(), categoryName, logLevel, config);

		sendRefreshEvent(CustomLogEvent.REFRESH_LOG_CATEGORIES);

		// True unless the factory returned null; the refresh event has already been sent either
		// way.
		return (newCat != null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public LogConfigPO getLogConfig(LogTypeEnum typeCode)
	{
		// When several configs share the ordinal, the first the iterator yields wins; null means
		// none exists yet.
		Collection<LogConfigPO> result = getLogConfigHome().getObjectsByAttribute("typeCode", typeCode.ordinal(), false);

		if (result != null && result.iterator().hasNext())
			return result.iterator().next();

		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateEnabledLogCategories(LogConfigPO config, Iterator<String> enabledLogCategoryUUIDs)
	{
		if (config == null)
		{
			throw new IllegalArgumentException("LogConfig" + " is not allowed to be null");
		}

		// Categories whose UUID is not listed are disabled, so an empty iterator disables every
		// category of the config.
		List<String> enabledLogCategories = new ArrayList<String>();
		while (enabledLogCategoryUUIDs.hasNext())
		{
			enabledLogCategories.add(enabledLogCategoryUUIDs.next());
		}

		for (LogCategoryPO category : config.getLogCategoryPOs())
		{
			if (enabledLogCategories.contains(category.getUUID()))
			{
				category.setEnabled(true);
			}
			else
			{
				category.setEnabled(false);
			}
		}

		sendRefreshEvent(CustomLogEvent.REFRESH_LOG_CATEGORIES);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setLogCategoryEnabled(LogConfigPO config, String categoryName, String logLevel, boolean enabled)
	{
		if (config == null)
		{
			throw new IllegalArgumentException("LogConfig" + " is not allowed to be null");
		}

		if (categoryName == null || categoryName.isEmpty())
		{
			throw new IllegalArgumentException("Category name" + " is not allowed to be empty");
		}

		// Here the level is compared case-sensitively, so debug does not match a stored DEBUG;
		// every match is updated, and the event is sent even if nothing matched.
		for (LogCategoryPO category : config.getLogCategoryPOs())
		{
			if (category.getId().equals(categoryName))
			{
				if (category.getLogLevel().equals(logLevel))
				{
					category.setEnabled(enabled);
				}
			}
		}

		sendRefreshEvent(CustomLogEvent.REFRESH_LOG_CATEGORIES);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void deleteLogCategory(String uuid)
	{
		getLogCategoryHome().remove(uuid);

		sendRefreshEvent(CustomLogEvent.REFRESH_LOG_CATEGORIES);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void deleteAllLogCategories(LogConfigPO config, String logLevel)
	{
		if (config == null)
		{
			throw new IllegalArgumentException("LogConfig" + " is not allowed to be null");
		}

		for (LogCategoryPO category : config.getLogCategoryPOs())
		{
			// Matches on level alone, ignoring case and category name, so ERROR removes every
			// error category of the config.
			if (logLevel.equalsIgnoreCase(category.getLogLevel()))
			{
				category.remove();
			}
		}

		sendRefreshEvent(CustomLogEvent.REFRESH_LOG_CATEGORIES);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void startCustomDebugLogging()
	{
		updateCustomLogConfig(new CustomLogEvent(CustomLogEvent.START_DEBUG_LOGGING));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stopCustomDebugLogging()
	{
		updateCustomLogConfig(new CustomLogEvent(CustomLogEvent.STOP_DEBUG_LOGGING));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void startCustomInfoLogging()
	{
		updateCustomLogConfig(new CustomLogEvent(CustomLogEvent.START_INFO_LOGGING));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stopCustomInfoLogging()
	{
		updateCustomLogConfig(new CustomLogEvent(CustomLogEvent.STOP_INFO_LOGGING));
	}

	/**
	 * Update custom log config on debug or info logging to file events.
	 * 
	 * @param ev the custom log event
	 */
	private void updateCustomLogConfig(CustomLogEvent ev)
	{
		// Creates the custom configuration when none exists yet.
		final LogConfigPO logConfig = createLogConfig(LogTypeEnum.CUSTOM);

		// Each branch writes only when the flag would change, and a null flag counts as off; the
		// refresh event below is sent even when nothing was written.
		if (ev.getType().equals(CustomLogEvent.START_DEBUG_LOGGING))
		{
			if (!Boolean.TRUE.equals(logConfig.isDebugToFile()))
			{
				logConfig.setDebugToFile(true);
			}
		}
		else if (ev.getType().equals(CustomLogEvent.START_INFO_LOGGING))
		{
			if (!Boolean.TRUE.equals(logConfig.isInfoToFile()))
			{
				logConfig.setInfoToFile(true);
			}
		}
		else if (ev.getType().equals(CustomLogEvent.STOP_DEBUG_LOGGING))
		{
			if (Boolean.TRUE.equals(logConfig.isDebugToFile()))
			{
				logConfig.setDebugToFile(false);
			}
		}
		else if (ev.getType().equals(CustomLogEvent.STOP_INFO_LOGGING))
		{
			if (Boolean.TRUE.equals(logConfig.isInfoToFile()))
			{
				logConfig.setInfoToFile(false);
			}
		}

		sendRefreshEvent(CustomLogEvent.REFRESH_LOG_CATEGORIES);
	}

	/**
	 * Sends a refresh event with the provided type.
	 * 
	 * @param eventType type of the event
	 */
	private void sendRefreshEvent(String eventType)
	{
		sendCustomLogEvent(new CustomLogEvent(eventType));
	}

	/**
	 * Sends a custom log event.
	 * 
	 * @param event The custom Log Event
	 */
	public void sendCustomLogEvent(CustomLogEvent event)
	{
		// A failed distribution is only logged, so the persistent change made by the caller stays
		// in place without listeners being told.
		try
		{
			final EventMgr eventMgr = (EventMgr) NamingMgr.getInstance().lookupManager("EventMgr");
			eventMgr.distributeEvent(event, CustomLogEvent.CUSTOM_LOG_CHANNEL);
		}
		catch (IOException ex)
		{
			Logger.log(LogScope.ERROR, "LogHelper", this, "core.Exception", ex);
		}
	}

	/**
	 * Gets the log category home.
	 * 
	 * @return the log category home
	 */
	private LogCategoryPOFactory getLogCategoryHome()
	{
		return (LogCategoryPOFactory) NamingMgr.getInstance().lookupFactory(LogCategoryPO.class);
	}

	/**
	 * Gets the log config home.
	 * 
	 * @return the log config home
	 */
	private LogConfigPOFactory getLogConfigHome()
	{
		return (LogConfigPOFactory) NamingMgr.getInstance().lookupFactory(LogConfigPO.class);
	}

	/**
	 * Gets the system domain.
	 * 
	 * @return the system domain
	 */
	private Domain getSystemDomain()
	{
		final DomainMgr mgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
		return mgr.getSystemDomain();
	}
}
