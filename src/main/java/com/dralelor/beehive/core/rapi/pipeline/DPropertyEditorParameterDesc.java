package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;

import java.io.Serializable;

/**
 * Localized value of a property editor parameter.
 */
public class DPropertyEditorParameterDesc extends DDescription
	implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The codec writes this field as a value child element, next to the id and localeId
	 * attributes.
	 */
	private String value;

	/**
	 * Sets the localized value.
	 *
	 * @param inValue the localized value
	 */
	public void setValue(String inValue)
	{
		value = inValue;
	}

	/**
	 * Returns the localized value.
	 *
	 * @return the localized value
	 */
	public String getValue()
	{
		return value;
	}
}
