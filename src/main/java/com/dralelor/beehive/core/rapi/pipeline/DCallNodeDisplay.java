/*
 * Node display data extended with a mutable list of custom output connectors, managed through add,
 * remove and count helpers.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DCallNodeDisplay extends DNodeDisplay
	implements Serializable
{
	private static final long serialVersionUID = 6964670650652865422L;

	/**
	 * Public and returned directly by getOutConnectors, so callers can change it without going
	 * through the helpers.
	 */
	public List<DCustomConnector> outConnectors = new ArrayList<DCustomConnector>();

	public void addToOutConnectors(DCustomConnector inValue)
	{
		outConnectors.add(inValue);
	}

	public void removeFromOutConnectors(DCustomConnector inValue)
	{
		outConnectors.remove(inValue);
	}

	public List<DCustomConnector> getOutConnectors()
	{
		return outConnectors;
	}

	public int getOutConnectorsCount()
	{
		return outConnectors.size();
	}

}
