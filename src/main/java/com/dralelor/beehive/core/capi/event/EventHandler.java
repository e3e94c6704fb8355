package com.dralelor.beehive.core.capi.event;

import java.io.IOException;
import java.io.Serializable;

/** 
 * A handler for locally received event types.
 *
 */
public interface EventHandler
{
	/**
	 * IOException is declared so handlers can propagate transport or serialization failures to the
	 * event manager.
	 */
	public abstract void handleEvent(Serializable p_event, String p_eventType) throws IOException;
}
