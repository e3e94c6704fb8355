/*
 * Groups descriptions under one locale id, with the same add, remove, enumerate and count
 * operations as the describable object; nothing here checks that added descriptions carry that
 * locale id.
 */
package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class DDescriptionContainer extends DObject implements Serializable 
{
	public void  setLocaleId(String aValue) { localeId = aValue; }
	public String getLocaleId() { return(localeId); }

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

	private String localeId;
	public Vector descriptions = new Vector();
}
