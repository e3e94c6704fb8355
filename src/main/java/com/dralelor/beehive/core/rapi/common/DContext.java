/*
 * Immutable value holding a locale, currency and session id, all set only in the constructor and
 * possibly null; its XML codec writes and reads these three fields.
 */
package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.core.common.DValue;

import java.io.Serializable;

public class DContext extends DValue implements Serializable 
{
	public DContext(String locale, String currency, String sessionID)
	{
		this.locale 	= locale;
		this.currency	= currency;
		this.sessionID  = sessionID;	
	}

	public String getLocale()
	{
		return(locale);
	}

	public String getCurrency()
	{
		return(currency);
	}

	public String getSessionID()
	{
		return(sessionID);
	}

	private String locale;
	private String currency;
	private String sessionID;    
}
