package com.dralelor.beehive.core.capi.common;

/**
 * Indicates a failure of the system (configuration, lookup, persistence, I/O) that the caller
 * cannot repair; it carries the message and, where there is one, the exception that caused it.
 * Unchecked, so such failures need no throws clause; many methods still declare it.
 */
public class SystemException extends RuntimeException
{
	private static final long serialVersionUID = 1946412097L;

	/**
	 * Create a SystemException without a message.
	 */
	public SystemException()
	{
		super();
	}

	/**
	 * Create a SystemException with the given text.
	 * @param message The text of the exception.
	 */
	public SystemException( String message )
	{
		super( message );
	}

	/**
	 * Create a SystemException caused by another exception; the message is the cause's text.
	 * @param cause The cause of the exception.
	 */
	public SystemException( Throwable cause )
	{
		super( cause );
	}

	/**
	 * Create a SystemException with the given text and cause.
	 * @param message The text of the exception.
	 * @param cause The cause of the exception.
	 */
	public SystemException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
