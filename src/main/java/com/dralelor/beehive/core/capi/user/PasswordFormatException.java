package com.dralelor.beehive.core.capi.user;

/**
 *	Exception to be thrown while providing passwords which do not fullfill criteria (defined by domains)
 * 
 */
public class PasswordFormatException extends AuthenticationException
{
	/**
	 * Raised when a password fails the domain's rules, for example the minimum length or required
	 * alpha or numeric characters.
	 */
	private static final long serialVersionUID = 1946412097L;

	public PasswordFormatException()
	{
		this("");
	}

	public PasswordFormatException(String aMessage)
	{
		super(aMessage);
	}

}
