package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.capi.request.Session;

/**
 * Creates sessions, which allows a subclass of Session to be supplied.
 */
public interface SessionFactory {
	/**
	 * Each call is expected to return a new Session.
	 */
	public Session create();
}
