package com.dralelor.beehive.core.capi.common;

/**
 * Indicates failure in creating an entity, for example because an entity with the same key
 * exists already or a required value is missing. Unchecked, so creation failures need no throws
 * clause.
 */
public class CreateException extends RuntimeException
{
	private static final long serialVersionUID = 1946412097L;

	/**
	 * Create a CreateException with the given text.
	 * @param message The text of the exception.
	 */
	public CreateException( String message )
	{
		super( message );
	}

	/**
	 * Create a CreateException caused by another exception.
	 * @param cause The cause of the exception.
	 */
	public CreateException( Throwable cause )
	{
		super( cause );
	}

	/**
	 * Create a CreateException with the given text and cause.
	 * @param message The text of the exception.
	 * @param cause The cause of the exception.
	 */
	public CreateException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
