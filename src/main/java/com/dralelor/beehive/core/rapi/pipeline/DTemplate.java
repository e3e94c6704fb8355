/*
 * Bean holding a template name and two flags, dynamic and buffered, each with a getter and a
 * setter. It is serializable, extends DObject, and the DTemplate codecs read and write all three
 * properties.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;

public class DTemplate extends DObject implements Serializable
{

	public void setTemplateName(String newTemplateName)
	{
		templateName = newTemplateName;
	}
	public String getTemplateName()
	{
		return templateName;
	}
	public void setDynamic(boolean newDynamic)
	{
		dynamic = newDynamic;
	}
	public boolean isDynamic()
	{
		return dynamic;
	}
	public void setBuffered(boolean newBuffered)
	{
		buffered = newBuffered;
	}
	public boolean isBuffered()
	{
		return buffered;
	}

	private String templateName;
	private boolean dynamic;
	private boolean buffered;

}
