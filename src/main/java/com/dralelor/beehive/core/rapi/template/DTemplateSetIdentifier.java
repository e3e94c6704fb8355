package com.dralelor.beehive.core.rapi.template;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;

/**
 * Identifies a template set by its id (for example a cartridge name) and its type.
 */
public class DTemplateSetIdentifier extends DObject
	implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Null until setId is called; the XML codec leaves it null when the id element is missing.
	 */
	private String id;
	/**
	 * Zero unless set; TemplateServiceImpl sets 1 on every identifier it builds.
	 */
	private int type;

	/**
	 * Sets the id.
	 *
	 * @param inValue the id
	 */
	public void setId(String inValue)
	{
		id = inValue;
	}

	/**
	 * Returns the id.
	 *
	 * @return the id
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * Sets the type of the template set (for example 1 for the templates of a cartridge).
	 *
	 * @param inValue the type
	 */
	public void setType(int inValue)
	{
		type = inValue;
	}

	/**
	 * Returns the type of the template set.
	 *
	 * @return the type
	 */
	public int getType()
	{
		return type;
	}
}
