package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescribableObject;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * Pipeline definition: its name, type, nodes and the transitions between them.
 */
public class DPipeline extends DDescribableObject
	implements Serializable
{
	/**
	 * Changing this value stops instances serialized under the old value from being deserialized.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String type;

	/**
	 * Public mutable list returned directly by the getter; callers share it.
	 */
	public Vector<DNode> nodes = new Vector<DNode>();

	/**
	 * Public mutable list returned directly by the getter; callers share it.
	 */
	public Vector<DTransition> transitions = new Vector<DTransition>();

	/**
	 * Sets the pipeline name.
	 *
	 * @param inValue the name
	 */
	public void setName(String inValue)
	{
		name = inValue;
	}

	/**
	 * Returns the pipeline name.
	 *
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the pipeline type (for example "process", "view", "extension").
	 *
	 * @param inValue the type
	 */
	public void setType(String inValue)
	{
		type = inValue;
	}

	/**
	 * Returns the pipeline type.
	 *
	 * @return the type
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * Adds a node.
	 *
	 * @param inValue the node to add
	 */
	public void addToNodes(DNode inValue)
	{
		// Duplicates and null are accepted; the list keeps insertion order.
		nodes.add(inValue);
	}

	/**
	 * Removes the first node equal to the given one.
	 *
	 * @param inValue the node to remove
	 */
	public void removeFromNodes(DNode inValue)
	{
		// Matches by DNode.equals and removes only the first match. Nothing happens when no node
		// matches.
		nodes.remove(inValue);
	}

	/**
	 * Returns the nodes in the order they were added.
	 *
	 * @return the live list of nodes
	 */
	public List<DNode> getNodes()
	{
		return nodes;
	}

	/**
	 * Returns the number of nodes.
	 *
	 * @return the node count
	 */
	public int getNodesCount()
	{
		// Duplicates are counted once per entry.
		return nodes.size();
	}

	/**
	 * Adds a transition.
	 *
	 * @param inValue the transition to add
	 */
	public void addToTransitions(DTransition inValue)
	{
		transitions.add(inValue);
	}

	/**
	 * Removes the first transition equal to the given one.
	 *
	 * @param inValue the transition to remove
	 */
	public void removeFromTransitions(DTransition inValue)
	{
		// Matches by DTransition.equals and removes only the first match. Nothing happens when no
		// transition matches.
		transitions.remove(inValue);
	}

	/**
	 * Returns the transitions in the order they were added.
	 *
	 * @return the live list of transitions
	 */
	public List<DTransition> getTransitions()
	{
		return transitions;
	}
}
