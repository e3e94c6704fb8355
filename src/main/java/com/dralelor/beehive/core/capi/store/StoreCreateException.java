/*
 * Checked exception thrown by StoreMgr.createStore when creating a store fails; each constructor
 * passes its message and cause unchanged to Exception.
 */
package com.dralelor.beehive.core.capi.store;

/**
 * This exception reflects a problem while creating a store.
 */
public class StoreCreateException extends Exception
{
	private static final long serialVersionUID = 1L;

	public StoreCreateException()
	{
		super();
	}

	public StoreCreateException(String message)
	{
		super(message);
	}

	/**
	 * Wrapping the underlying failure as the cause keeps its stack trace attached to this
	 * exception.
	 */
	public StoreCreateException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public StoreCreateException(Throwable cause)
	{
		super(cause);
	}
}
