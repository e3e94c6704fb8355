package com.dralelor.beehive.core.rapi.template;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;

/**
 * Identifies a template: its name, its path (the names from the template set root down to the
 * template) and the template set.
 */
public class DTemplateIdentifier extends DObject
	implements Serializable
{
	/**
	 * This is a fixed serialization version. Keep it unless the serialized form changes
	 * incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String[] path;
	private DTemplateSetIdentifier templateSetIdentifier;

	/**
	 * Sets the template name.
	 *
	 * @param inValue the name
	 */
	public void setName(String inValue)
	{
		name = inValue;
	}

	/**
	 * Returns the template name.
	 *
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the path of the template: the names from the template set root down to the template.
	 *
	 * @param inValue the path elements
	 */
	public void setPath(String[] inValue)
	{
		// The caller's array is stored as is, not copied, and getPath returns that same array.
		// Later changes made through either reference show up here.
		path = inValue;
	}

	/**
	 * Returns the path of the template inside its template set.
	 *
	 * @return the path elements
	 */
	public String[] getPath()
	{
		return path;
	}

	/**
	 * Sets the identifier of the template set holding the template.
	 *
	 * @param inValue the template set identifier
	 */
	public void setTemplateSetIdentifier(DTemplateSetIdentifier inValue)
	{
		templateSetIdentifier = inValue;
	}

	/**
	 * Returns the identifier of the template set holding the template.
	 *
	 * @return the template set identifier
	 */
	public DTemplateSetIdentifier getTemplateSetIdentifier()
	{
		return templateSetIdentifier;
	}
}
