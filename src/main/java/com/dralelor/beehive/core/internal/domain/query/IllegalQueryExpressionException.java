package com.dralelor.beehive.core.internal.domain.query;

/**
 * Unchecked, so it passes through the visitor methods, whose signatures declare no exceptions, and
 * through the sort builder.
 */
public class IllegalQueryExpressionException extends RuntimeException
{
	private static final long serialVersionUID = 1946412097;

	/**
	 * Constructs a <code>IllegalQueryExpressionException</code> with message.
	 * 
	 * @param msg
	 *            the error message
	 */
	public IllegalQueryExpressionException( String msg )
	{
		super( msg );
	}

	/**
	 * Constructs a <code>IllegalQueryExpressionException</code> with
	 * message and causing exception.
	 * 
	 * @param msg
	 *            the error message
	 * @param cause
	 *            the initial throwable to be wrapped.
	 */
	public IllegalQueryExpressionException( String msg, Throwable cause )
	{
		super( msg, cause );
	}
}
