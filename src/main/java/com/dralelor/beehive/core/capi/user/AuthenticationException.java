package com.dralelor.beehive.core.capi.user;

/**
 *	Base exception for errors related to domain authentication.
 * 
 */
@SuppressWarnings("serial")
abstract public class AuthenticationException extends Exception
{
	/**
	 * Passes an empty string rather than null, so getMessage on any subclass never returns null.
	 */
	public AuthenticationException()
	{
		this("");
	}

	public AuthenticationException(String aMessage)
	{
		super(aMessage);
	}
}
