/*
 * Checked exception for this debugger package, with an optional message text.
 */
package com.dralelor.beehive.core.internal.pxi;

public class PXIException extends Exception {

	public PXIException() 
	{
	}

	public PXIException(String msg) 
	{
		super(msg);
	}
}
