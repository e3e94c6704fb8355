package com.dralelor.beehive.core.rapi.common;

import org.w3c.dom.Document;

abstract public class XMLConnection extends ConnectionImpl
{
	public XMLConnection()
	{
		super();
	}

	/**
	 	* return the version of the response XML
	 */ 
	abstract public String getHeaderVersion();

	/**
	 	* get the XML response for the given action
	 */ 
	public Document getXMLResponse(String action, String urlParameters)
	{
		// The short form passes null as the third argument of the full form.
		return getXMLResponse(action, urlParameters, null);
	}

	abstract public Document getXMLResponse(String action, String urlParameters, String xmlURLString);

	/**
	 	* get the XMLResponse for the given URL
	 */ 
	public Document getXMLResponseForURL(String urlString, String login, String password)
	{
		// The short form passes null for the URL parameters.
		return getXMLResponseForURL(urlString, login, password, null);
	}

	/**
	 	* get the XMLResponse for the given URL and URL parameters
	 */ 
	abstract public Document getXMLResponseForURL(String urlString, String login, String password, String urlParameters);

	
}
