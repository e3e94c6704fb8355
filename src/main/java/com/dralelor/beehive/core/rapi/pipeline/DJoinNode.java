package com.dralelor.beehive.core.rapi.pipeline;

import java.io.Serializable;

/**
 * Join node: several transitions lead into its one input, and it goes on through "next".
 */
public class DJoinNode extends DNode
	implements Serializable
{
	/**
	 * Keeping this value fixed lets serialized join nodes be read back after compatible class
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A join node takes any number of incoming transitions.
	 */
	@Override
	public boolean isMultipleInputNode()
	{
		return true;
	}
}
