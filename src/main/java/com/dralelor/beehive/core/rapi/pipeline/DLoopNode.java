/*
 * Pipeline loop node naming an iterator key and an element key, with two input connectors and two
 * output connectors.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import java.io.Serializable;

public class DLoopNode extends DNode
	implements Serializable
{
	private static final long serialVersionUID = -364602433631764493L;

	private String iteratorKey;

	private String elementKey;

	public void setIteratorKey(String inValue)
	{
		iteratorKey = inValue;
	}

	public String getIteratorKey()
	{
		return iteratorKey;
	}

	public void setElementKey(String inValue)
	{
		elementKey = inValue;
	}

	public String getElementKey()
	{
		return elementKey;
	}

	@Override
	public boolean isMultipleInputNode()
	{
		// True because getInputConnectorNames lists two inputs, "in" and "loop".
		return true;
	}

	@Override
	public String[] getInputConnectorNames()
	{
		return new String[]{"in", "loop"};
	}

	@Override
	public String[] getOutputConnectorNames()
	{
		// The default output stays DNode's "next", which is the first entry here.
		return new String[]{"next", "do"};
	}
}
