package com.dralelor.beehive.core.rapi.common;

/**
 * Indicates that no domain of a given name or other unique domain
 * identifier exists.
 */

public class NoSuchDomainException extends Exception
{
	/**
	 * Fixed serial version so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 8390704357L;

	
	/**
	 * Constructs a new <code>NoSuchDomainException</code> with
	 * <code>null</code> as its detail message.  
	 */
    public NoSuchDomainException()
    {
        super();
    }

	
	/**
	 * Constructs a new <code>NoSuchDomainException</code> with
	 * the specified detail message. 
	 *
	 * @param  s                 the detail message.
	 */
    public NoSuchDomainException(final String s)
    {
        super(s);
    }
}
