package com.dralelor.beehive.core.rapi.staging;

import com.dralelor.beehive.core.capi.common.Manager;

import java.util.Collection;

/**
 * Looked up in the manager registry under REGISTRY_NAME; lookups by name or UUID return null
 * instead of throwing when nothing matches.
 */
public interface TargetSystemMgr extends Manager
{
	/**
	 * The unique manager registry name.
	 */
	public static final String REGISTRY_NAME = "TargetSystemMgr";

	/**
	 * Returns a collection containing all the existing TargetSystemPO objects.
	 * 
	 * @return a collection containing all the existing TargetSystemPO objects.
	 */
	public Collection<TargetSystemPO> getTargetSystems();

	/**
	 * Returns the TargetSystemPO for the specified name, or null if it does not exist.
	 * 
	 * @param 	name	the display name of the target system.
	 * @return	the TargetSystemPO for the specified name, or null if it does not exist.
	 */
	public TargetSystemPO getTargetSystemByName(String name);

	/**
	 * Returns the TargetSystemPO for the specified UUID, or null if it does not exist.
	 * 
	 * @param 	uuid	the UUID of the target system.
	 * @return	the TargetSystemPO for the specified UUID, or null if it does not exist.
	 */
	public TargetSystemPO getTargetSystemByUUID(String uuid);
	
	/**
	 * Determines if a given target system has the same first two version components as the current source system
	 * 
	 * @param 	target	the TargetSystemPO to check if compatible
	 * @return	true if the specified target system is compatible with source system, false otherwise
	 */
	public boolean isActive(TargetSystemPO target);
}
