/*
 * Checked exception with an optional message and an explicit serialVersionUID that fixes the
 * version of its serialized form.
 */
package com.dralelor.beehive.core.internal.pxi;

public class PXIRegisterException extends Exception {

	private static final long serialVersionUID = 1946412097L;

	public PXIRegisterException() 
	{
	}

	public PXIRegisterException(String msg) 
	{
		super(msg);
	}
}
