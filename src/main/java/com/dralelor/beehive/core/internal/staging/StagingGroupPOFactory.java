package com.dralelor.beehive.core.internal.staging;

import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.orm.capi.common.ORMQueryCollection;

/**
 * The factory used to create the StagingGroup persistent objects.
 */
public class StagingGroupPOFactory extends PersistentObjectPOFactory<StagingGroupPO>
{
  // ----------------------------------------------------------------------------------------------
  // STORAGE METHODS:
  // ----------------------------------------------------------------------------------------------

  /**
   * Creates a new staging group instance.
   *
   * @param uuid the UUID of the instance
   * @param domainId the domain ID of the entity
   * @param name the name of the staging group
   * @param contentType the content type of the staging group
   * @param domainType the domain type of the staging group
   * @return the new staging group instance
   */
  public StagingGroupPO create(String uuid, String domainId, String name, String contentType, String domainType)
  {
    // The given uuid becomes the object key. The domain and the three required attributes are set
    // before postCreate runs.
    PersistentObjectPOKey key = new PersistentObjectPOKey(uuid);
    StagingGroupPO instance = (StagingGroupPO) getEngine().getPersistenceManager().createObject(key, getClassDescription());
    StagingGroupPO.domainID.set(instance,domainId);
    StagingGroupPO.name.set(instance , name);
    StagingGroupPO.contentType.set(instance , contentType);
    StagingGroupPO.domainType.set(instance , domainType);
    // postCreate runs only after all required attributes are set.
    instance.postCreate();

return instance;
  }

  // ----------------------------------------------------------------------------------------------
  // ACCESSOR METHODS:
  // ----------------------------------------------------------------------------------------------

  /**
   * Returns the group objects with the given name.
   *
   * @param name the name of the group
   * @return the staging group instances with the specified name
   */
  public ORMQueryCollection<StagingGroupPO> getObjectsByName(String name)
  {
    // Returns every group with the name. Name is not part of the key, so more than one match is
    // possible.
    return getEngine().getPersistenceManager().getObjectsByAttribute(name,
      StagingGroupPO.name.getAttributeDescription(), getClassDescription(), true);
  }
}
