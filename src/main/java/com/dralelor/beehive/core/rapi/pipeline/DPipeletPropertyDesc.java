package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;

import java.io.Serializable;

/**
 * Localized description of a pipelet property.
 */
public class DPipeletPropertyDesc extends DDescription
	implements Serializable
{
	/**
	 * Kept at 1, so a serialized instance can still be read only while this value is left
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Null until set, or after decoding XML that has no description element.
	 */
	private String description;

	/**
	 * Sets the description text.
	 *
	 * @param inValue the description text
	 */
	public void setDescription(String inValue)
	{
		description = inValue;
	}

	/**
	 * Returns the description text.
	 *
	 * @return the description text
	 */
	public String getDescription()
	{
		return description;
	}
}
