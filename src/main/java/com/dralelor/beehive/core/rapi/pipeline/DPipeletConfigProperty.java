package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;

/**
 * Configuration property of a pipelet node: a key and the value configured for it.
 */
public class DPipeletConfigProperty extends DObject
	implements Serializable
{
	/**
	 * Kept at 1, so a serialized instance can still be read only while this value is left
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Setters store whatever they get, null included, and nothing ties a key to a value.
	 */
	private String key;
	private String value;

	/**
	 * Sets the property key.
	 *
	 * @param inValue the property key
	 */
	public void setKey(String inValue)
	{
		key = inValue;
	}

	/**
	 * Returns the property key.
	 *
	 * @return the property key
	 */
	public String getKey()
	{
		return key;
	}

	/**
	 * Sets the property value.
	 *
	 * @param inValue the property value
	 */
	public void setValue(String inValue)
	{
		value = inValue;
	}

	/**
	 * Returns the property value.
	 *
	 * @return the property value
	 */
	public String getValue()
	{
		return value;
	}
}
