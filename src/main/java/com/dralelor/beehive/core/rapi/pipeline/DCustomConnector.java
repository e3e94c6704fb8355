package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;

/**
 * Custom output connector of a call node display, named after an end node of the called pipeline.
 */
public class DCustomConnector extends DObject
	implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; the codec leaves it null when the element has no name element.
	 */
	private String name;

	/**
	 * Sets the connector name.
	 *
	 * @param inValue the connector name
	 */
	public void setName(String inValue)
	{
		name = inValue;
	}

	/**
	 * Returns the connector name.
	 *
	 * @return the connector name
	 */
	public String getName()
	{
		return name;
	}
}
