/*
 * Display data for a call node that adds an ordered, growable list of custom output connectors to
 * the inherited node display; the vector is public, so callers can also change it directly.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public	class DCallNodeDisplay
	extends DNodeDisplay
	implements Serializable
{
	public Vector outConnectors = new Vector();

	public void addToOutConnectors(DCustomConnector value) {
		outConnectors.addElement(value);
	}

	public void removeFromOutConnectors(DCustomConnector value) {
		outConnectors.removeElement(value);
	}

	public Enumeration getOutConnectors() {
		return outConnectors.elements();
	}

	public int getOutConnectorsCount() {
		return outConnectors.size();
	}
}
