/*
 * Serializable record of how a node is drawn: an orientation string plus DPoint center and size
 * values. Setters store whatever they are given, including null, and center and size are also
 * public fields.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.beehive.core.rapi.common.DPoint;

import java.io.Serializable;

public class DNodeDisplay extends DObject implements Serializable
{
	
	
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setCenter(DPoint center) {
		this.center = center;
	}

	public DPoint getCenter() {
		return center;
	}

	public void setSize(DPoint size) {
		this.size = size;
	}

	public DPoint getSize() {
		return size;
	}

	private String orientation;
	public DPoint center;
	public DPoint size;
}
