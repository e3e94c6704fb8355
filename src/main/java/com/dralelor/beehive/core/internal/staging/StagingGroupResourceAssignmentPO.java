package com.dralelor.beehive.core.internal.staging;

import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;

/**
 * An assignment between a resource and a staging group.
 */
@ORMClass(primaryKeyClass = StagingGroupResourceAssignmentPOKey.class,
    factoryClass = StagingGroupResourceAssignmentPOFactory.class)
public class StagingGroupResourceAssignmentPO extends ORMObject
{
  // ----------------------------------------------------------------------------------------------
  // OTHER METHODS:
  // ----------------------------------------------------------------------------------------------

  /**
   * Gets the staging group id of this instance.
   *
   * @return Returns the staging group id of this instance.
   */
  public String getStagingGroupID()
  {
    // The staging group ID and resource ID together form the primary key, so a resource is
    // assigned to a group at most once.
    return stagingGroupID.get(this);
  }

  /**
   * Gets the resource id of this instance.
   *
   * @return Returns the resource id of this instance.
   */
  public String getResourceID()
  {
    return resourceID.get(this);
  }

  /**
   * Gets the staging group of this instance.
   *
   * @return Returns the staging group of this instance.
   */
  public StagingGroupPO getStagingGroupPO()
  {
    // The parent group is reached through stagingGroupID, matched against the group's UUID.
    return stagingGroupPO.get(this);
  }

  // ----------------------------------------------------------------------------------------------
  // ATTRIBUTES AND RELATIONSHIPS:
  // ----------------------------------------------------------------------------------------------

  /**
   * The reference to the staging group.
   */
  @ORMAttribute(columnType = "VARCHAR(28)", primaryKey = true, required = true)
  public static AttributeAccessor<String> stagingGroupID  ;

  /**
   * The reference to the resource.
   */
  @ORMAttribute(primaryKey = true, required = true)
  public static AttributeAccessor<String> resourceID;

  /**
   * The staging group of the assignment. This is the parent of the instance.
   */
  @ORMRelation(inverse = "resourceAssignments", foreignKey = @ORMForeignKey(source = "stagingGroupID",
      target = "UUID"), required = true)
  public static ToOneRelationAccessor<StagingGroupPO> stagingGroupPO;
}
