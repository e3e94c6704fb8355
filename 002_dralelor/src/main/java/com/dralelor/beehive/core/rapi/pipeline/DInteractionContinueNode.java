/*
 * Data holder that adds a start name, a session mode, a secure-connection flag and a list of start
 * parameters to what DInteractionNode provides. The SAX codec below fills it while parsing, using
 * setStartName, setSessionMode and addToStartParameters.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class DInteractionContinueNode extends DInteractionNode implements Serializable
{
	private String startName;

	private String sessionMode;

	/**
	 * The constructor creates this list empty. Every accessor below uses it without a null check,
	 * and because the field is public, callers can also edit or replace it directly.
	 */
	public Vector startParameters;

	public void setStartName(String value)
	{
		startName = value;
	}

	public String getStartName()
	{
		return startName;
	}

	public void setSessionMode(String value)
	{
		sessionMode = value;
	}

	public String getSessionMode()
	{
		return sessionMode;
	}

	public void addToStartParameters(DStartParameter value)
	{
		startParameters.addElement(value);
	}

	public void removeFromStartParameters(DStartParameter value)
	{
		// Vector.removeElement drops only the first element equal to the argument and does nothing
		// if none matches.
		startParameters.removeElement(value);
	}

	public Enumeration getStartParameters()
	{
		// The Enumeration reads the live Vector, so adding or removing while it is being walked
		// changes what it yields.
		return startParameters.elements();
	}

	public int getStartParametersCount()
	{
		return startParameters.size();
	}

	private boolean secureConnectionRequired;

	public DInteractionContinueNode()
	{
		super();

		startParameters = new Vector();
	}

	public boolean isSecureConnectionRequired()
	{
		return secureConnectionRequired;
	}

	/**
	 * @param secureConnectionRequired
	 */
	public void setSecureConnectionRequired(boolean secureConnectionRequired)
	{
		this.secureConnectionRequired = secureConnectionRequired;
	}
}
