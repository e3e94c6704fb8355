/*
 * Holds a start node's settings: name, session mode and call mode strings, a secure-connection
 * flag, and an ordered list of DStartParameter entries that callers grow and shrink through add
 * and remove methods.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
	DStartNode class.
*/
public class DStartNode extends DNode implements Serializable
{
	public DStartNode()
	{
	 // Creating the vector here lets add, remove and count work on a new node; the raw Vector is
	 // exposed as a typed List by getStartParameters.
	 startParameters = new Vector();
	}

	// ------------------ name ------------------
	public void setName(String value)
	{
		name = value;
	}

	public String getName()
	{
		return name;
	}

	private String name;

	// ------------------ sessionMode ------------------
	public void setSessionMode(String value)
	{
		sessionMode = value;
	}

	public String getSessionMode()
	{
		return sessionMode;
	}

	private String sessionMode;

	// ------------------ callMode ------------------
	public void setCallMode(String value)
	{
		callMode = value;
	}

	public String getCallMode()
	{
		return callMode;
	}

	private String callMode;

	// ------------------ startParameters ------------------
	public void addToStartParameters(DStartParameter obj)
	{
		startParameters.addElement(obj);
	}

	public void removeFromStartParameters(DStartParameter obj)
	{
		// Vector.removeElement drops only the first element equal to obj and leaves the list
		// unchanged if none matches.
		startParameters.removeElement(obj);
	}

	/**
	 * The live vector itself is returned, so changing the list while iterating affects what it
	 * returns.
	 */
	public java.util.List<DStartParameter> getStartParameters()
	{
		return startParameters;
	}

	public int getStartParametersCount()
	{
		return startParameters.size();
	}

	/**
	 * This public field is the object the accessors read, so assigning it replaces the list they
	 * all use.
	 */
	public Vector startParameters;

	// ------------------ secureConnectionRequired ------------------
	public boolean isSecureConnectionRequired()
	{
		return secureConnectionRequired;
	}

	public void setSecureConnectionRequired(boolean value)
	{
		secureConnectionRequired = value;
	}
	/**
	 * Defaults to false until set.
	 */
	private boolean secureConnectionRequired;
}
