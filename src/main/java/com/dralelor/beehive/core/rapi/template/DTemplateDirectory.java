/*
 * Holds one node of a template directory tree: a name plus two ordered lists, nested
 * DTemplateDirectory children and DTemplateInfo entries, each with add, remove, enumerate and
 * count methods; the SAX and DOM codecs fill it while decoding.
 */
package com.dralelor.beehive.core.rapi.template;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class DTemplateDirectory extends DObject implements Serializable {

  private String name;

	public void setName(String val)
	{
		name = val;
	} 


	public String getName()
	{
		return name;
	}

	public Vector subdirectories = new Vector();

	public void addToSubdirectories(DTemplateDirectory val)
	{
		subdirectories.addElement(val);
	}

	public void removeFromSubdirectories(DTemplateDirectory val)
	{
		// Vector.removeElement drops only the first element equal to val and leaves the list
		// unchanged when none matches.
		subdirectories.removeElement(val);
	}


	public Enumeration getSubdirectories()
	{
		return subdirectories.elements();
	}


	public int getSubdirectoriesCount()
	{
		return subdirectories.size();
	}

	public Vector templateInfos = new Vector();

	public void addToTemplateInfos(DTemplateInfo val)
	{
		templateInfos.addElement(val);
	}

	public void removeFromTemplateInfos(DTemplateInfo val)
	{
		templateInfos.removeElement(val);
	}


	public Enumeration getTemplateInfos()
	{
		return templateInfos.elements();
	}


	public int getTemplateInfosCount()
	{
		return templateInfos.size();
	}


}
