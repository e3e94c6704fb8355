package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;

/**
 * Identifies a pipelet set; the id is the name of the cartridge whose pipelets it holds.
 * Two identifiers with the same id are equal, so an identifier serves as a map key.
 */
public class DPipeletSetIdentifier extends DObject
	implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;

	/**
	 * Sets the id.
	 *
	 * @param inValue the id
	 */
	public void setId(String inValue)
	{
		// Changing the id of an identifier already used as a map key or set member changes its
		// hash, so it can no longer be found there.
		id = inValue;
	}

	/**
	 * Returns the id.
	 *
	 * @return the id
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * Identifiers are equal when their ids are equal (two null ids included).
	 */
	@Override
	public boolean equals(Object other)
	{
		// instanceof also rejects null, and lets a subclass compare equal by id.
		if (!(other instanceof DPipeletSetIdentifier))
		{
			return false;
		}
		String otherId = ((DPipeletSetIdentifier)other).getId();
		return id == null ? otherId == null : id.equals(otherId);
	}

	@Override
	public int hashCode()
	{
		return id == null ? 0 : id.hashCode();
	}

	/**
	 * Returns the id.
	 */
	@Override
	public String toString()
	{
		// Returns null when no id is set.
		return id;
	}
}
