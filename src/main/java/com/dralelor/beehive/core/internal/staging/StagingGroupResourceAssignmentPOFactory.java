package com.dralelor.beehive.core.internal.staging;

import com.dralelor.beehive.core.capi.common.Factory;

import java.util.Collection;

/**
 * Factory to create the assignments between staging group and resources.
 */
public class StagingGroupResourceAssignmentPOFactory extends
    Factory<StagingGroupResourceAssignmentPO, StagingGroupResourceAssignmentPOKey>
{
  // ----------------------------------------------------------------------------------------------
  // STORAGE METHODS:
  // ----------------------------------------------------------------------------------------------

  /**
   * Creates a new assignment.
   *
   * @param resourceID the resource ID of the resource
   * @param stagingGroupPO the staging group instance
   * @return the new resource assignment instance
   */
  public StagingGroupResourceAssignmentPO create(String resourceID, StagingGroupPO stagingGroupPO)
  {
    // build the primary key for the new instance:
    String stagingGroupID = stagingGroupPO.getUUID();
    // The key is the group UUID plus the resource ID. Creating the same pair twice collides on the
    // key.
    StagingGroupResourceAssignmentPOKey key = new StagingGroupResourceAssignmentPOKey(stagingGroupID, resourceID);
    StagingGroupResourceAssignmentPO instance = (StagingGroupResourceAssignmentPO) getEngine()
      .getPersistenceManager().createObject(key, getClassDescription());
    // Only the relation is set here. The group ID and resource ID are already carried by the key.
    StagingGroupResourceAssignmentPO.stagingGroupPO.set(instance, stagingGroupPO);
    instance.postCreate();

    return instance;
  }

  // ----------------------------------------------------------------------------------------------
  // ACCESSOR METHODS:
  // ----------------------------------------------------------------------------------------------

  /**
   * Gets the resource assignment objects by staging group ID.
   * @param stagingGroupID the staging group ID
   * @return a collection of resource assignment POs
   */
  public Collection<StagingGroupResourceAssignmentPO> getObjectsByStagingGroupID(String stagingGroupID)
  {
    // Returns all assignments of one group, each differing by resource ID.
    return getEngine().getPersistenceManager().getObjectsByAttribute(stagingGroupID,
    StagingGroupResourceAssignmentPO.stagingGroupID.getAttributeDescription(), getClassDescription());
  }
}
