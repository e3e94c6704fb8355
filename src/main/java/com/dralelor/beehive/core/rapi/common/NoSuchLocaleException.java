package com.dralelor.beehive.core.rapi.common;

/**
 * Indicates that the specified locale is unsupported.
 */
public class NoSuchLocaleException extends Exception
{
	/**
	 * Fixed serial version so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 583015453544L;

	
	/**
	 * Constructs a new <code>NoSuchLocaleException</code> with
	 * <code>null</code> as its detail message.  
	 */
    public NoSuchLocaleException()
    {
        super();
    }

	
	/**
	 * Constructs a new <code>NoSuchLocaleException</code> with
	 * the specified detail message. 
	 */
    public NoSuchLocaleException(final String s)
    {
        super(s);
    }
}
