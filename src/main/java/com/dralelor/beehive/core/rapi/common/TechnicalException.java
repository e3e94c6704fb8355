package com.dralelor.beehive.core.rapi.common;

/**
 * Indicates technical problems in connection with services.
 */
public class TechnicalException extends Exception
{
	/**
	 * Fixed serial version so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 89874542L;
	
	
	/**
	 * Constructs a new <code>TechnicalException</code> with
	 * the specified detail message. 
	 *
	 * @param  s                 the detail message.
	 */
    public TechnicalException(String s)
    {
    	super(s);
    }
}
