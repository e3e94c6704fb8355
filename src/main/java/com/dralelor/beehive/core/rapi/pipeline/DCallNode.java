/*
 * Serializable pipeline node holding a start-name reference and key, whose outputs add an "ERROR"
 * connector after the default one.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import java.io.Serializable;

public class DCallNode extends DNode
	implements Serializable
{
	private static final long serialVersionUID = -3736651759973983857L;

	private String startNameRef;

	private String startNameKey;

	public void setStartNameRef(String inValue)
	{
		startNameRef = inValue;
	}

	public String getStartNameRef()
	{
		return startNameRef;
	}

	public void setStartNameKey(String inValue)
	{
		startNameKey = inValue;
	}

	public String getStartNameKey()
	{
		return startNameKey;
	}

	@Override
	public String[] getOutputConnectorNames()
	{
		// With DNode's default this yields {"next", "ERROR"}, and a new array is built on each
		// call.
		return new String[]{getDefaultOutputConnectorName(), "ERROR"};
	}
}
