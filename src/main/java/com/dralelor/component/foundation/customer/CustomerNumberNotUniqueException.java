package com.dralelor.component.foundation.customer;

import com.dralelor.beehive.core.capi.user.AuthenticationException;

/**
 * Signals an exception while creating a new Customer with a customer number that is not unique.
 */
public class CustomerNumberNotUniqueException extends AuthenticationException
{
	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 1946412097L;

	/**
	 * Default ctor.
	 */
	public CustomerNumberNotUniqueException(){
		// Carries no message; callers that need to tell this apart from other
		// AuthenticationExceptions must go by the exception type.
		super();
	}

	/**
	 * Use this ctor in order to pass a custom message.
	 */
	public CustomerNumberNotUniqueException(String message){
		// The message is passed unchanged to AuthenticationException.
		super(message);
	}
}
