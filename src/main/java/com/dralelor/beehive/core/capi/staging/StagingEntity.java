package com.dralelor.beehive.core.capi.staging;

import com.dralelor.beehive.core.capi.domain.PersistentObject;

/**
 * Persistent object belonging to one staging group, referenced by id.
 */
public interface StagingEntity extends PersistentObject
{
    /**
     * Gets the value of the staging group id.
     * @return The group id
     */
    String getStagingGroupID();
    /**
     * Gets the {@link StagingGroup} object with this staging group id.
     * @return staging group.
     */
    StagingGroup getStagingGroup();
}
