/*
 * Resolves named services for a provider type and holds connection properties. init stores the
 * type and properties and creates the per-connection service cache, so it must run before
 * getService. A lookup reads the provider's properties file, which is cached by type for all
 * connections, maps the service name to a class name, and creates that class once per connection.
 */
package com.dralelor.beehive.core.rapi.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

public abstract class ConnectionImpl implements Connection
{

	/**
	 *	This method is used to initialize the data access layer interface. It has to
	 *	be called once before any data access is requested.<br>
	 */
	public void init(String aProviderType, Properties someProperties)
	{
		this.type	 = aProviderType;
		this.props	 = someProperties;
		this.services = new Hashtable<String, Service>();
	}

	/**
	 *	Lookup the service specified by the connection.
	 */
	public Service getService(String aName, Properties someProperties)
	{
		Service service = this.services.get(aName);

		// If there is no configuration or no entry for the name, the lookup returns null without
		// caching anything, so a later call tries again.
		if (service == null)
		{
			try
			{
				Properties configuration = getServiceConfiguration(this.type);
				if (configuration != null) 
				{
					String implName = configuration.getProperty(aName);
					if (implName != null) 
					{
						// The class needs a public no-argument constructor; any reflection failure
						// is printed and yields null.
						Class implClass = Class.forName(implName);
						service = (Service)implClass.newInstance();
						System.err.println("######### Service.init() disabled !!!");
						this.services.put(aName, service);
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				return(null);
			}
		}
		return(service);
	}

	/**
	 *	Get the given property for the connection.
	 */
	public String getProperty(String aName)
	{
		if (props != null)
		{
			return(props.getProperty(aName));
		}
		else
		{
			return(null);
		}
	}

	/**
	 *	Get the given property for the connection.
	 */
	public String getProperty(String aName, String aDefValue)
	{
		if (props != null)
		{
			return(props.getProperty(aName, aDefValue));
		}
		else
		{
			return(aDefValue);
		}
	}

	/**
	 *	Store the given property for the connection.
	 */
	public void putProperty(String aName, String aValue)
	{
		// Writes go into the Properties object given to init, so the caller sees them; a null name
		// is ignored.
		if (props == null) props = new Properties();

		if (aName != null)
		{
			if (aValue == null)
			{
				props.remove(aName);
			}
			else
			{
				props.put(aName, aValue);
			}
		}
	}

	private Hashtable<String, Service>		services;
	private static Hashtable<String, Properties>	loadedConfiguration;
	private String							type;
	private Properties						props;

	private static synchronized Properties getServiceConfiguration(String aProviderType)
	{
		Properties properties = null;

		if (loadedConfiguration == null)
		{
			loadedConfiguration = new Hashtable<String, Properties>();
		}
		else
		{
			properties = loadedConfiguration.get(aProviderType);
		}

		if (properties == null)
		{
			try
			{
				properties = new Properties();
				// Example: provider type "mock" reads resources/ri/mock.properties through the
				// system class loader; a load that fails with IOException is not cached.
				String	    fileName = "resources/ri/" + aProviderType + ".properties";
				InputStream in 		 = ClassLoader.getSystemResourceAsStream(fileName);

				properties.load(in);
				loadedConfiguration.put(aProviderType, properties);
			}
			catch (IOException io)
			{
				io.printStackTrace();
				return(null);
			}
		}
		return(properties);
	}
}
