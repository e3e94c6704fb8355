package com.dralelor.beehive.core.capi.common;

/**
 * Checked exception with an optional message; no constructor takes a cause.
 */
public class LoopException extends Exception
{

	private static final long serialVersionUID = 1946412097L;

	/**
     * Create a LoopException.
     */
    public LoopException()
    {
    	super();
    }

    /**
     * Create a LoopException with a text string.
     * @param text The text of the exception.
     */
    public LoopException( String text )
    {
        super( text );
    }

    
}
