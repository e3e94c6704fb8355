/*
 * Base pipeline node: describable and serializable, with optional display data and default
 * connector names that subclasses override. The connector-name arrays are built from the default
 * names, so overriding only a default also changes the one-element list.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescribableObject;

import java.io.Serializable;

public class DNode extends DDescribableObject
	implements Serializable
{
	private static final long serialVersionUID = -4047063863600415727L;

	public DNodeDisplay display;

	public void setDisplay(DNodeDisplay inValue)
	{
		display = inValue;
	}

	public DNodeDisplay getDisplay()
	{
		return display;
	}

	public boolean isMultipleInputNode()
	{
		return false;
	}

	public String getDefaultInputConnectorName()
	{
		return "in";
	}

	public String getDefaultOutputConnectorName()
	{
		return "next";
	}

	public String[] getOutputConnectorNames()
	{
		return new String[]{getDefaultOutputConnectorName()};
	}

	public String[] getInputConnectorNames()
	{
		return new String[]{getDefaultInputConnectorName()};
	}

}
