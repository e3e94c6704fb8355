/*
 * Pipeline node holding a start-name reference and key like DCallNode, but keeping DNode's single
 * "next" output instead of adding an "ERROR" connector.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import java.io.Serializable;

public class DJumpNode extends DNode
	implements Serializable
{
	private static final long serialVersionUID = 5360558138395727233L;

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
}
