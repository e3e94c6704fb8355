package com.dralelor.beehive.core.rapi.staging;

import com.dralelor.beehive.core.capi.common.Manager;

import java.util.Iterator;

/**
 * Manages static info about the live systems.
 */
public interface TargetSystemMgr extends Manager
{
    /** The name of the registry object that can be used to lookup this manager. */
    public static final String REGISTRY_NAME = "TargetSystemMgr";


    /**
     * Returns the names of all live systems.
     *
     * @return an iterator over system names.
     */
    public Iterator<String> createTargetSystemNamesIterator() ;

    /**
     * Returns all live systems.
     *
     * @return an iterator over systems.
     */
    public Iterator<TargetSystemPO> createTargetSystemsIterator() ;

    /**
     * Get a target system by name. If no target system was found returns null.
     *
     * @param name the name of the TargetSystem
     * @return the TargetSystem or null (if not available).
     */
    public TargetSystemPO getTargetSystemByName(String name);

    /**
     * Get a target system by a UUID. If no target system was found returns null.
     *
     * @param uuid the uuid of the TargetSystem
     * @return the TargetSystem or null (if not available).
     */
    public TargetSystemPO getTargetSystemByUUID(String uuid);

    /**
     * Checks whether the specified target system is an active one, which means its version matches the
     * local version.
     *
     * @param target the target system to check
     * @return true, if the version number of the specified target system matches the local version number.
     * False otherwise.
     */
    public boolean isActive(TargetSystemPO target);

}
