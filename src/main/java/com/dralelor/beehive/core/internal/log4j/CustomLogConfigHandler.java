package com.dralelor.beehive.core.internal.log4j;

import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.kernel.logging.filter.LogFileEnabledStatus;
import com.dralelor.kernel.logging.logger.EcomLoggerLevels;
import com.dralelor.kernel.logging.logger.EcomLoggerLevels.LevelOverride;
import com.google.api.client.util.Maps;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Level;

/**
 * Turns the stored custom log categories into logger level overrides and file output switches.
 */
public class CustomLogConfigHandler
{
	private final Joiner dot = Joiner.on('.');
	private final InstanceType instanceType;
	private static final String CUSTOM = "custom";
	private static Set<String> implicitSystemCategories = ImmutableSet.of("org.apache.axis.transport.http"); 

	public CustomLogConfigHandler(InstanceType instanceType)
	{
		this.instanceType = Preconditions.checkNotNull(instanceType);
	}

	public void apply(final LogConfigPO configuration)
	{
		// Sorted map so overrides reach the logger setup in a stable key order.
		final Map<String, LevelOverride> overrides = Maps.newTreeMap();
		Level rootLevel = null;

		for (final LogCategoryPO category : configuration.getLogCategoryPOs())
		{
			if (category.isEnabled())
			{
				final Level level = Level.toLevel(category.getLogLevel());

				// if the categoryLevel is level DEBUG or lower
				// and we look at the log categories for PRODUCTION instance
				// then we skip this configuration
				if (Level.DEBUG.isGreaterOrEqual(level) && InstanceType.PRODUCTION.equals(this.instanceType))
				{
					continue;
				}
				// the ALL category sets the root level
				// for all custom categories
				else if (StringUtils.equalsIgnoreCase(category.getId(), "ALL"))
				{
					// Several ALL rows may be enabled; the finest level wins, e.g. ERROR then WARN
					// gives WARN.
					rootLevel = rootLevel == null || rootLevel.isGreaterOrEqual(level) ? level : rootLevel;
				}
				// otherwise we deal with a specific category configuration
				// for "category.getId()" logging category
				else
				{
					// Category "foo" becomes logger "custom.foo".
					final String loggerId = this.dot.join(CUSTOM, category.getId());
					final LevelOverride existing = overrides.get(loggerId);

					// Duplicate ids keep the finest level, the same rule as for ALL.
					if (existing == null || existing.getLevel().isGreaterOrEqual(level))
					{
						overrides.put(loggerId, new LevelOverride(level));
					}
				}
			}
		}

		if (rootLevel != null)
		{
			LevelOverride rootOverride = new LevelOverride(rootLevel);
			
			// The ALL level sits on the "custom" parent logger, so every "custom.*" logger without
			// its own override inherits it.
			overrides.put(CUSTOM, rootOverride);
			
			// These non-custom loggers follow the same root level as custom ones.
			for(String systemCategory: implicitSystemCategories)
			{
				overrides.put(systemCategory, rootOverride);
			}
		}

		// The overrides replace those in place; with no enabled categories the empty map removes
		// them, so the custom loggers inherit their levels again.
		EcomLoggerLevels.setCustomOverrides(overrides);

		// set the custom logger category for debug and info logging to file
		final LogFileEnabledStatus fileStatus = LogFileEnabledStatus.getStatus();
		
		// The file switches are always set, even when the overrides are empty.
		fileStatus.setCustomDebugEnabled(Boolean.TRUE.equals(configuration.isDebugToFile()));
		fileStatus.setCustomInfoEnabled(Boolean.TRUE.equals(configuration.isInfoToFile()));
	}

}
