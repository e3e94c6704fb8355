/*
 * Checked exception carrying an optional message; the explicit serialVersionUID fixes the version
 * of its serialized form.
 */
package com.dralelor.beehive.core.internal.pxi;

public class PXIHandlingException extends Exception {

	private static final long serialVersionUID = 1946412097L;

	public PXIHandlingException() 
	{
	}

	public PXIHandlingException(String msg) 
	{
		super(msg);
	}
}
