/*
 * Pipeline node with an optional display record, one input connector "in" and one output connector
 * "next". Each name array is built from the matching default-name method, so overriding that
 * method also changes the array.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescribableObject;

import java.io.Serializable;

public class DNode extends DDescribableObject implements Serializable
{
	
	
	
	public void setDisplay(DNodeDisplay display) {
		this.display = display;
	}

	public DNodeDisplay getDisplay() {
		return display;
	}
	
	public boolean isMultipleInputNode() {
		return false;
	}
	
	public String getDefaultInputConnectorName() {
		return "in";
	}
	
	public String getDefaultOutputConnectorName() {
		return "next";
	}
	
	public String[] getOutputConnectorNames() {
		return new String[] { getDefaultOutputConnectorName() };
	}
	
	public String[] getInputConnectorNames() {
		return new String[] { getDefaultInputConnectorName() };
	}
	
	
	public DNodeDisplay display;
}
