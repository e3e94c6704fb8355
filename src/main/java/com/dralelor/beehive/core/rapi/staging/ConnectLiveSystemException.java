/*
 * A connection failure that carries a message plus the exception that caused it, kept in its own
 * field and returned, possibly null, by getOriginalException.
 */
package com.dralelor.beehive.core.rapi.staging;

import com.dralelor.beehive.core.rapi.soap.ConnectException;

public class ConnectLiveSystemException extends ConnectException
{
	private static final long serialVersionUID = 63027324575601L;
	
	private Exception originalException = null;	

	public ConnectLiveSystemException(String aMessage, Exception ex)
	{
		super(aMessage);		
		originalException = ex;
	}

	public Exception getOriginalException()
	{
		return originalException;
	}
}
