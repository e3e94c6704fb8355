package com.dralelor.beehive.core.capi.user;

/**
 *	Exception thrown when providing a non-unique login id within a domain.
 * 
 */
public class LoginNotUniqueException extends AuthenticationException
{
	/**
	 * Login IDs are expected to be unique within a domain. This signals a clash found while
	 * assigning one.
	 */
	private static final long serialVersionUID = 1946412097L;

	public LoginNotUniqueException()
	{
		this("");
	}

	public LoginNotUniqueException(String aMessage)
	{
		super(aMessage);
	}
}
