package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;

import java.io.Serializable;

/**
 * Localized description of a pipelet: its display name, its group (whose words after the first
 * may mark the pipelet internal, deprecated or obsolete) and its description text.
 */
public class DPipeletDesc extends DDescription
	implements Serializable
{
	/**
	 * Kept at 1, so a serialized instance can still be read only while this value is left
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * All three texts may be null, because the setters check nothing.
	 */
	private String displayName;
	/**
	 * The group is stored as given. Nothing in this class splits it or looks at the words after
	 * the first.
	 */
	private String group;
	private String description;

	/**
	 * Sets the display name.
	 *
	 * @param inValue the display name
	 */
	public void setDisplayName(String inValue)
	{
		displayName = inValue;
	}

	/**
	 * Returns the display name.
	 *
	 * @return the display name
	 */
	public String getDisplayName()
	{
		return displayName;
	}

	/**
	 * Sets the group.
	 *
	 * @param inValue the group
	 */
	public void setGroup(String inValue)
	{
		group = inValue;
	}

	/**
	 * Returns the group.
	 *
	 * @return the group
	 */
	public String getGroup()
	{
		return group;
	}

	/**
	 * Sets the description text.
	 *
	 * @param inValue the description text
	 */
	public void setDescription(String inValue)
	{
		description = inValue;
	}

	/**
	 * Returns the description text.
	 *
	 * @return the description text
	 */
	public String getDescription()
	{
		return description;
	}
}
