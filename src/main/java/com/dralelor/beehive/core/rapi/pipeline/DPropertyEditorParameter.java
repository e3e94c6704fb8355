package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescribableObject;

import java.io.Serializable;

/**
 * Parameter of a pipelet property editor: a key and its value.
 */
public class DPropertyEditorParameter extends DDescribableObject
	implements Serializable
{
	/**
	 * Changing this value stops instances serialized under the current value from being
	 * deserialized.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Either may be null, and nothing here checks that a key is unique within an editor's
	 * parameters.
	 */
	private String key;
	private String value;

	/**
	 * Sets the parameter key.
	 *
	 * @param inValue the parameter key
	 */
	public void setKey(String inValue)
	{
		key = inValue;
	}

	/**
	 * Returns the parameter key.
	 *
	 * @return the parameter key
	 */
	public String getKey()
	{
		return key;
	}

	/**
	 * Sets the parameter value.
	 *
	 * @param inValue the parameter value
	 */
	public void setValue(String inValue)
	{
		value = inValue;
	}

	/**
	 * Returns the parameter value.
	 *
	 * @return the parameter value
	 */
	public String getValue()
	{
		return value;
	}
}
