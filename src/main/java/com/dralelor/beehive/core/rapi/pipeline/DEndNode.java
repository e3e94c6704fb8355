package com.dralelor.beehive.core.rapi.pipeline;

import java.io.Serializable;

/**
 * End node: leaves the pipeline through the named end, which the caller of the pipeline (a call
 * node) sees as the output connector of that name.
 */
public class DEndNode extends DNode
	implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; the codec sets it only when the root has a direct name child.
	 */
	private String name;

	/**
	 * Sets the name of the end.
	 *
	 * @param inValue the end name
	 */
	public void setName(String inValue)
	{
		name = inValue;
	}

	/**
	 * Returns the name of the end.
	 *
	 * @return the end name
	 */
	public String getName()
	{
		return name;
	}
}
