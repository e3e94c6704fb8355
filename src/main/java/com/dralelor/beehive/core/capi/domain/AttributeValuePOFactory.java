package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.common.Factory;

/**
 * Factory for AttributeValuePO instances.
 */
public class AttributeValuePOFactory extends Factory<AttributeValuePO, AttributeValuePOKey>
{

	/**
	 * Default constructor.
	 */
	public AttributeValuePOFactory()
	{
	}
}
