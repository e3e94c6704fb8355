package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;

/**
 * A point of the pipeline designer's grid: an x and a y coordinate, used for node centers, node
 * sizes and transition bend points.
 */
public class DPoint extends DObject
	implements Serializable
{
	/**
	 * The version stays at 1, so earlier serialized points still read back while x and y stay
	 * ints.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Both coordinates default to 0. Any int is accepted, including negatives.
	 */
	private int x;
	private int y;

	/**
	 * Sets the x coordinate.
	 *
	 * @param inValue the x coordinate
	 */
	public void setX(int inValue)
	{
		x = inValue;
	}

	/**
	 * Returns the x coordinate.
	 *
	 * @return the x coordinate
	 */
	public int getX()
	{
		return x;
	}

	/**
	 * Sets the y coordinate.
	 *
	 * @param inValue the y coordinate
	 */
	public void setY(int inValue)
	{
		y = inValue;
	}

	/**
	 * Returns the y coordinate.
	 *
	 * @return the y coordinate
	 */
	public int getY()
	{
		return y;
	}
}
