package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescribableObject;

import java.io.Serializable;

/**
 * Transition between two nodes of a pipeline: from the output connector of one node (by id) to
 * the input connector of another, with an optional transaction control and its display.
 */
public class DTransition extends DDescribableObject
	implements Serializable
{
	/**
	 * Changing this value makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The ids and connectors are plain strings. This class never checks that they name existing
	 * nodes or connectors.
	 */
	private String fromId;
	private String fromConnector;
	private String toId;
	private String toConnector;
	/**
	 * Any string is stored as given. The setter does not check it against the values listed in its
	 * comment.
	 */
	private String transactionControl;
	private DTransitionDisplay display;

	/**
	 * Sets the id of the source node.
	 *
	 * @param inValue the source node id
	 */
	public void setFromId(String inValue)
	{
		fromId = inValue;
	}

	/**
	 * Returns the id of the source node.
	 *
	 * @return the source node id
	 */
	public String getFromId()
	{
		return fromId;
	}

	/**
	 * Sets the output connector of the source node.
	 *
	 * @param inValue the connector name
	 */
	public void setFromConnector(String inValue)
	{
		fromConnector = inValue;
	}

	/**
	 * Returns the output connector of the source node.
	 *
	 * @return the connector name
	 */
	public String getFromConnector()
	{
		return fromConnector;
	}

	/**
	 * Sets the id of the target node.
	 *
	 * @param inValue the target node id
	 */
	public void setToId(String inValue)
	{
		toId = inValue;
	}

	/**
	 * Returns the id of the target node.
	 *
	 * @return the target node id
	 */
	public String getToId()
	{
		return toId;
	}

	/**
	 * Sets the input connector of the target node.
	 *
	 * @param inValue the connector name
	 */
	public void setToConnector(String inValue)
	{
		toConnector = inValue;
	}

	/**
	 * Returns the input connector of the target node.
	 *
	 * @return the connector name
	 */
	public String getToConnector()
	{
		return toConnector;
	}

	/**
	 * Sets the transaction control of this transition (begin, commit, rollback, savepoint), or
	 * null for none.
	 *
	 * @param inValue the transaction control
	 */
	public void setTransactionControl(String inValue)
	{
		transactionControl = inValue;
	}

	/**
	 * Returns the transaction control of this transition, null for none.
	 *
	 * @return the transaction control
	 */
	public String getTransactionControl()
	{
		return transactionControl;
	}

	/**
	 * Sets the display data (bend points, marker).
	 *
	 * @param inValue the display data
	 */
	public void setDisplay(DTransitionDisplay inValue)
	{
		// The reference is stored as passed, so later changes to that object show through
		// getDisplay.
		display = inValue;
	}

	/**
	 * Returns the display data, null when there is none.
	 *
	 * @return the display data
	 */
	public DTransitionDisplay getDisplay()
	{
		return display;
	}
}
