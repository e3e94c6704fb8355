/*
 * Reloads the custom log configuration whenever a CustomLogEvent arrives and passes it to
 * CustomLogConfigHandler, which applies its levels and file switches.
 */
package com.dralelor.beehive.core.internal.log4j;

import com.dralelor.beehive.core.capi.event.EventHandler;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.Serializable;

public class CustomLogConfigEventHandler implements EventHandler
{
	private final CustomLogConfigHandler configHandler;

	public CustomLogConfigEventHandler(CustomLogConfigHandler configHandler)
	{
		this.configHandler = Preconditions.checkNotNull(configHandler);
	}

	@Override
	public void handleEvent(Serializable event, String channelID) throws IOException
	{
		if (event == null)
		{
			throw new NullPointerException("NotificationEvent is null.");
		}
		
		// Every CustomLogEvent type triggers the same full reload; other events are ignored, as is
		// a missing configuration.
		if (event instanceof CustomLogEvent)
		{
			final LogConfigPO configuration = CustomLogConfigHelper.getLogConfig();
			if (configuration != null)
			{
				this.configHandler.apply(configuration);
			}
		}
	}
}
