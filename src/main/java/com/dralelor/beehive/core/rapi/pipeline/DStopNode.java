package com.dralelor.beehive.core.rapi.pipeline;

import java.io.Serializable;

/**
 * Stop node: ends the whole pipeline processing, the calling pipelines included.
 */
public class DStopNode extends DNode
	implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Null until set. DStopNodeXMLCodec writes it as the name element.
	 */
	private String name;

	/**
	 * Sets the name of the stop node.
	 *
	 * @param inValue the name
	 */
	public void setName(String inValue)
	{
		name = inValue;
	}

	/**
	 * Returns the name of the stop node.
	 *
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}
}
