/*
 * Interaction node that also names a start to continue at, a session mode, a list of start
 * parameters and whether a secure connection is required. It inherits the transaction flag,
 * processor name and template from DInteractionNode.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DInteractionContinueNode extends DInteractionNode
	implements Serializable
{
	private static final long serialVersionUID = 3842488947903202166L;

	private String startName;

	private String sessionMode;

	/**
	 * Public and handed out as-is by getStartParameters, so changes made through either are
	 * shared; the remove helper drops only the first equal entry.
	 */
	public List<DStartParameter> startParameters = new ArrayList<DStartParameter>();

	private boolean secureConnectionRequired;

	public void setStartName(String inValue)
	{
		startName = inValue;
	}

	public String getStartName()
	{
		return startName;
	}

	public void setSessionMode(String inValue)
	{
		sessionMode = inValue;
	}

	public String getSessionMode()
	{
		return sessionMode;
	}

	public void addToStartParameters(DStartParameter inValue)
	{
		startParameters.add(inValue);
	}

	public void removeFromStartParameters(DStartParameter inValue)
	{
		startParameters.remove(inValue);
	}

	public List<DStartParameter> getStartParameters()
	{
		return startParameters;
	}

	public int getStartParametersCount()
	{
		return startParameters.size();
	}

    public boolean isSecureConnectionRequired()
    {
        return secureConnectionRequired;
    }

    public void setSecureConnectionRequired(boolean inValue)
    {
        secureConnectionRequired = inValue;
    }
}
