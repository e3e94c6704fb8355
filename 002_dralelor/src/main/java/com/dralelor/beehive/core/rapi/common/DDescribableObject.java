/*
 * Holds an id and a list of locale-tagged descriptions, and derives the internal, deprecated and
 * obsolete flags from the group text of the en_US description. All three flags go through
 * hasMarker, which reads groups only from pipelet or pipeline descriptions.
 */
package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletDesc;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineDesc;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class DDescribableObject extends DObject implements Serializable 
{
	public void  setId(String aValue) { id = aValue; }
	public String getId() { return(id); }

	public void addToDescriptions(DDescription aValue)
	{
		descriptions.addElement(aValue);
	}

	public void removeFromDescriptions(DDescription aValue)
	{
		descriptions.removeElement(aValue);
	}

	public Enumeration getDescriptions()
	{
		return(this.descriptions.elements());
	};

	public int getDescriptionsCount()
	{
		return(this.descriptions.size());
	}

	/**
	 * Linear search that returns the first description whose locale id equals aLocaleId, so a
	 * later duplicate locale is never returned; null when none matches.
	 */
	public DDescription getDescription(String aLocaleId)
	{
		for(int count = 0; count < this.descriptions.size(); count++)
		{
			if (((DDescription)descriptions.elementAt(count)).getLocaleId().equals(aLocaleId))
			{
				return((DDescription)descriptions.elementAt(count));
			}
		}
		return(null);
	}

	public void removeAllDescriptions()
	{
		this.descriptions.removeAllElements();
	}

	public boolean isInternal()
	{
		return(hasMarker("internal"));
	}

	public boolean isDeprecated()
	{
		return(hasMarker("deprecated"));
	}

	public boolean isObsolete()
	{
		return(hasMarker("obsolete"));
	}

	// looks for the marker after the first word of the en_US description group
	private boolean hasMarker(String aMarker)
	{
		DDescription desc = getDescription("en_US");

		String group = null;

		if (desc instanceof DPipeletDesc)
		{
			group = ((DPipeletDesc)desc).getGroup();
		}
		else
		if (desc instanceof DPipelineDesc)
		{
			group = ((DPipelineDesc)desc).getGroup();
		}

		if (group != null)
		{
			// Example: for the group "Core Deprecated" the first space is at 4, and the lowercase
			// search from 4 finds "deprecated" at 5, so the result is true. A group with no space,
			// or one that starts with a space, never matches.
			int index = group.indexOf(' ');
			if (index > 0)
			{
				index = group.toLowerCase().indexOf(aMarker, index);
				if (index >= 0)
				{
					return(true);
				}
			}
		}
		return(false);
	}

	private String id;
	public Vector descriptions = new Vector();
}
