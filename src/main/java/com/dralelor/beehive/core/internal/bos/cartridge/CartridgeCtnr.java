package com.dralelor.beehive.core.internal.bos.cartridge;

import java.io.Serializable;

/**
 * Serializable description of a cartridge, transferred through the cartridge management service.
 */
public class CartridgeCtnr implements Serializable 
{
	/** Class version UID */
	private static final long serialVersionUID = 1946412097L;

	/** display name of the cartridge */
	public String      displayName = null;

	/** name of the cartridge */
	public String      name        = null;

	/** read-only flag of the cartridge */
	public boolean     readOnly    = false;

	/** Version this cartridge is bound to, the version of this server instance. */
	public String      version     = null;
}
