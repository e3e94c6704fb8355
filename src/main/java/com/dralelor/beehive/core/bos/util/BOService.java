package com.dralelor.beehive.core.bos.util;

import com.dralelor.beehive.core.rapi.common.Service;

/**
 * The BOService interface.
 *
 */
public interface BOService extends Service
{
	/**
	 * The service name to be used to lookup the service
	 */
	public static final String SERVICE_NAME = "BOService";

}
