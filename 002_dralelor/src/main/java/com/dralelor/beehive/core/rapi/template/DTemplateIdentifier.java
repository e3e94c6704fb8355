package com.dralelor.beehive.core.rapi.template;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * Identifies a template: its name, its path (the names from the template set root down to the
 * template) and the template set. Two identifiers with the same name, path and template set are
 * equal.
 */
public class DTemplateIdentifier extends DObject
	implements Serializable
{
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

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof DTemplateIdentifier))
		{
			return false;
		}
		DTemplateIdentifier identifier = (DTemplateIdentifier)other;
		return Objects.equals(name, identifier.name) && Arrays.equals(path, identifier.path)
			&& Objects.equals(templateSetIdentifier, identifier.templateSetIdentifier);
	}

	@Override
	public int hashCode()
	{
		return 31 * Objects.hash(name, templateSetIdentifier) + Arrays.hashCode(path);
	}

	@Override
	public String toString()
	{
		return String.join("/", path == null ? new String[0] : path) + " in " + templateSetIdentifier;
	}
}
