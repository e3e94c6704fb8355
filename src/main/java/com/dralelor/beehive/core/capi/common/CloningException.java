package com.dralelor.beehive.core.capi.common;

/**
 * Checked exception for a failed copy; the no-argument form uses an empty message rather than
 * null.
 */
public class CloningException extends Exception
{
	private static final long serialVersionUID = 1946412097L;
	
	/**
	 * Create a CloningException.
	 */
	public CloningException()
	{
		super( "" );
	}

	/**
	 * Create a CloningException with the given text.
	 * @param text The text of the exception.
	 */
	public CloningException( String text )
	{
		super( text );
	}

	/**
	 * Create a CloningException with the given cause.
	 * @param cause The cause of the exception.
	 */
	public CloningException( Throwable cause )
	{
		super( cause );
	}
	
}
