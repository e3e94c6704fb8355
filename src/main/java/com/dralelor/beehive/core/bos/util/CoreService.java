package com.dralelor.beehive.core.bos.util;

/**
 * The CoreService interface.
 *
 */
public interface CoreService extends BOService
{
	/**
	 * The service name to be used to lookup the service
	 */
	public static final String SERVICE_NAME = "CoreService";

}
