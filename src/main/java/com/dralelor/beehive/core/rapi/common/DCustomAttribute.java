package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;

/**
 * Custom attribute: a name and a string value.
 */
public class DCustomAttribute extends DObject
	implements Serializable
{
	/**
	 * The version stays at 1, so serialized forms written earlier still read back as long as both
	 * fields keep their names and types.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Both fields start as null and the setters accept null; readers must allow for a missing name
	 * or value.
	 */
	private String name;
	private String value;

	/**
	 * Sets the attribute name.
	 *
	 * @param inValue the attribute name
	 */
	public void setName(String inValue)
	{
		name = inValue;
	}

	/**
	 * Returns the attribute name.
	 *
	 * @return the attribute name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the attribute value.
	 *
	 * @param inValue the attribute value
	 */
	public void setValue(String inValue)
	{
		value = inValue;
	}

	/**
	 * Returns the attribute value.
	 *
	 * @return the attribute value
	 */
	public String getValue()
	{
		return value;
	}
}
