package com.dralelor.beehive.core.capi.common;

import com.dralelor.beehive.core.capi.domain.PersistentObject;

import org.joda.time.DateTime;

/**
 * Implementation of {@link Manager} interface.
 * 
 */
public class ManagerImpl implements Manager
{
	/**
	 * Updates the last-modified timestamp on the specified {@link PersistentObject}.
	 * 
	 * @param p
	 *        the {@link PersistentObject} which should we 'touch'.
	 */
	protected void touch(PersistentObject p)
	{
		// Stamps the current time, so two touches in the same millisecond give equal values; p
		// must not be null.
		p.setLastModified(DateTime.now().toDate());
	}
}
