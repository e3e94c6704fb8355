package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.beehive.core.rapi.common.DPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Display data of a transition: its bend points, in order from source to target, and the index of
 * the segment that carries its marker.
 */
public class DTransitionDisplay extends DObject
	implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * No range check ties this to the point count; 0 is the default and any int is accepted,
	 * including negatives.
	 */
	private int markerIndex;

	/**
	 * Public mutable list returned directly by the getter; callers share it.
	 */
	public List<DPoint> displayPoints = new ArrayList<DPoint>();

	/**
	 * Sets the marker index.
	 *
	 * @param inValue the marker index
	 */
	public void setMarkerIndex(int inValue)
	{
		markerIndex = inValue;
	}

	/**
	 * Returns the marker index, 0 unless set.
	 *
	 * @return the marker index
	 */
	public int getMarkerIndex()
	{
		return markerIndex;
	}

	/**
	 * Appends a bend point.
	 *
	 * @param inValue the point to add
	 */
	public void addToDisplayPoints(DPoint inValue)
	{
		// Appended at the end, so the order of calls is the path order; null and repeated points
		// are kept as given.
		displayPoints.add(inValue);
	}

	/**
	 * Returns the bend points in order.
	 *
	 * @return the live list of points
	 */
	public List<DPoint> getDisplayPoints()
	{
		return displayPoints;
	}

	/**
	 * Returns the number of bend points.
	 *
	 * @return the point count
	 */
	public int getDisplayPointsCount()
	{
		return displayPoints.size();
	}
}
