package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescribableObject;

import java.io.Serializable;

/**
 * Parameter of a start node: the dictionary key under which the caller passes a value.
 */
public class DStartParameter extends DDescribableObject
	implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Null until set. DStartParameterXMLCodec writes it as the key element and reads it back.
	 */
	private String key;

	/**
	 * Sets the dictionary key.
	 *
	 * @param inValue the dictionary key
	 */
	public void setKey(String inValue)
	{
		key = inValue;
	}

	/**
	 * Returns the dictionary key.
	 *
	 * @return the dictionary key
	 */
	public String getKey()
	{
		return key;
	}
}
