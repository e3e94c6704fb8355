package com.dralelor.beehive.core.capi.user;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.Domain;

import java.util.Map;

/**
 * Manager to handle user preferences within a domain.
 */
public interface UserPreferenceMgr extends Manager 
{

	/**
	 * The name by which an object implementing this interface is registered
	 * with the NamingMgr.
	 */
	public static final String REGISTRY_NAME = "UserPreferenceMgr";

	/**
	 * Returns preferences of a login within a domain as a name-to-value map.
	 */
	public Map<String,String> findPreferences(Domain domain, String login, String preferenceName);
	
	/**
	 * Writes the given name-to-value pairs for the login within the domain.
	 */
	public void updatePreferences(Domain domain, String login, Map<String,String> preferenceItems);

}
