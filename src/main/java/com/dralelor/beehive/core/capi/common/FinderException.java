package com.dralelor.beehive.core.capi.common;

/**
 * Indicates that an exception has occurred during an entity retrieval call.
 */
public class FinderException extends RuntimeException
{
	/**
	 * Unchecked, so finder failures need no throws clause.
	 */
	public FinderException()
	{
		super();
	}

	public FinderException(String msg)
	{
		super(msg);
	}

	public FinderException(Exception e)
	{
		super(e);
	}
}
