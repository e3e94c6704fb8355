/*
 * Serializable layout data for a node: an orientation string plus center and size points, all null
 * until set.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.beehive.core.rapi.common.DPoint;

import java.io.Serializable;

public class DNodeDisplay extends DObject
	implements Serializable
{
	private static final long serialVersionUID = 4986627790411773761L;

	private String orientation;

	/**
	 * Public like size, so both points can be replaced directly without the setters.
	 */
	public DPoint center;

	public DPoint size;

	public void setOrientation(String inValue)
	{
		orientation = inValue;
	}

	public String getOrientation()
	{
		return orientation;
	}

	public void setCenter(DPoint inValue)
	{
		center = inValue;
	}

	public DPoint getCenter()
	{
		return center;
	}

	public void setSize(DPoint inValue)
	{
		size = inValue;
	}

	public DPoint getSize()
	{
		return size;
	}
}
