package com.dralelor.beehive.core.rapi.common;

import java.util.Properties;

/**
 *	The interface for all clients of Business Interface layers.
 *
 */
public interface Connection 
{
	/**
	 *	This method is used to initialize the Connection Interface. 
	 *
	 *	@param	aProviderType	identifies the type of the created   
	 *							RI instance; it selects the service
	 *							configuration used to look up services.
	 * 	@param	someProperties	to configure the provider.
	 */

	public void init(String aProviderType, Properties someProperties);

	/**
	 *	Lookup the service specified by the connection.
	 *
	 *	@param	aName	name of the Service, as defined in configuration
	 * 							file to specify this Service in the Service
	 *							Library.
	 * 	@param	someProperties	to configure the requested Service
	 *
	 *	@return	a Service instance.
	 */

	public Service getService(String aName, Properties someProperties);

	/**
	 *	Get the given property for the connection.
	 *
	 * 	@param	aName	name of the property
	 * 
	 *	@return	the property of the connection.
	 *
	 */

	public String getProperty(String aName);

	/**
	 *	Get the given property for the connection.
	 *
	 * 	@param	aName		name of the property
	 * 	@param	aDefValue	a default value to be used if the given property
	 *						isn't set.
	 * 
	 *	@return	the property of the connection.
	 *
	 */

	public String getProperty(String aName, String aDefValue);

	/**
	 *	Store the given property for the connection.
	 *
	 * 	@param	aName	name of the property
	 * 	@param	aValue	the new value of the property (if set to null
	 *					the property is removed).
	 *
	 */

	public void putProperty(String aName, String aValue);
}
