package com.dralelor.beehive.core.capi.user;

import com.dralelor.beehive.core.capi.domain.PersistentObject;

/**
 * This interface is used to update user preferences.
 */
public interface UserPreference extends PersistentObject
{
	/**
	 * Returns the user that this instance stores preferences for.
	 */
	public String getLogin();
	
	/**
	 * Returns the name of preference.
	 */
	public String getPreferenceName();

	/**
	 * Saves preference value.
	 */
	public void setValue(String preferenceValue);

	/**
	 * Returns the value of the stored preference.
	 */
	public String getValue();
}
