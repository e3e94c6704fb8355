package com.dralelor.beehive.core.rapi.template;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;

/**
 * Lightweight information on a template set: its name, its identifier and whether it is read-only.
 */
public class DTemplateSetInfo extends DObject
	implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * False unless set; TemplateServiceImpl sets it to false on every set it returns.
	 */
	private boolean readOnly;
	/**
	 * Held by reference: the setter stores the given object itself, so later changes to that
	 * identifier show through here.
	 */
	private DTemplateSetIdentifier templateSetIdentifier;

	/**
	 * Sets the template set name.
	 *
	 * @param inValue the template set name
	 */
	public void setName(String inValue)
	{
		name = inValue;
	}

	/**
	 * Returns the template set name.
	 *
	 * @return the template set name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the read-only flag.
	 *
	 * @param inValue the read-only flag
	 */
	public void setReadOnly(boolean inValue)
	{
		readOnly = inValue;
	}

	/**
	 * Returns the read-only flag.
	 *
	 * @return the read-only flag
	 */
	public boolean isReadOnly()
	{
		return readOnly;
	}

	/**
	 * Sets the template set identifier.
	 *
	 * @param inValue the template set identifier
	 */
	public void setTemplateSetIdentifier(DTemplateSetIdentifier inValue)
	{
		templateSetIdentifier = inValue;
	}

	/**
	 * Returns the template set identifier.
	 *
	 * @return the template set identifier
	 */
	public DTemplateSetIdentifier getTemplateSetIdentifier()
	{
		return templateSetIdentifier;
	}
}
