/*
 * Serializable holder wrapping a single DPipelet, exposed both as a public field and through a
 * getter and setter.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;

public class DPipeletContainer extends DObject
	implements Serializable
{
	private static final long serialVersionUID = 2748945682136366185L;

	public DPipelet pipelet;

	public void setPipelet(DPipelet inValue)
	{
		pipelet = inValue;
	}

	public DPipelet getPipelet()
	{
		return pipelet;
	}
}
