package com.dralelor.beehive.core.capi.preference;

import com.dralelor.beehive.core.capi.domain.ExtensibleObject;

/**
 * Base class for all persistent custom preference classes.
 */
public interface Preferences extends ExtensibleObject
{
	/**
	 * Returns the specified instanceType for this object.
	 * @return the instanceType for this object.
	 */
	public String getInstanceType();

	/**
	 * Sets the specified instanceType type for this object.
	 */
	public void setInstanceType(String instanceType);
}
