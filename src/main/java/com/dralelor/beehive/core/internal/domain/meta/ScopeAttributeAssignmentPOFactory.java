package com.dralelor.beehive.core.internal.domain.meta;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

/**
 * This class provides the means for properly creating a ScopeAttributeAssignmentPO instance. For this purpose, a classic factory
 * is utilized.
 */

public class ScopeAttributeAssignmentPOFactory extends PersistentObjectPOFactory<ScopeAttributeAssignmentPO>
{
   /**
    * Creates a new ScopeAttributeAssignmentPO instance. Registers the instance with the persistence manager. Sets the required attributes.
    * 
    * @param UUID ID to be assigned to the instance. Must be unique within the ScopeAttributeAssignmentPO class, and should be a universally
    *           unique ID as provided by UUIDMgr.createUUIDString.
    */
   public ScopeAttributeAssignmentPO create(String UUID, String domainID, ObjectAttributeDefinitionPO attributeDefinition,
            ObjectAttributeScopePO attributeScopePO)
   {
      // register object
      PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
      // The key must be unique for this class. The cast is valid because the class description
      // belongs to this factory's persistent class.
      ScopeAttributeAssignmentPO instance = (ScopeAttributeAssignmentPO) getEngine().getPersistenceManager().createObject(key,
               getClassDescription());

      // set parent domain ID
      ScopeAttributeAssignmentPO.domainID.set(instance, domainID);

      // initialize required/mandatory parts
      // - set relationships
      ScopeAttributeAssignmentPO.attributeDefinition.set(instance, attributeDefinition);
      // Both relations are marked required, so both must be set before postCreate. createAuditID
      // also depends on them being present.
      ScopeAttributeAssignmentPO.attributeScopePO.set(instance, attributeScopePO);

      // allow instance to prepare itself
      instance.postCreate();

      // The instance is already registered with the persistence manager, so the caller does not
      // need to register it again.
      return instance;
   }

   /**
    * Creates a new ScopeAttributeAssignmentPO instance. Registers the instance with the persistence manager. Sets the required attributes.
    * Uses an UUID assigned via UUIDMgr.createUUIDString internally.
    * 
    * @param parentDomain (required) Parent domain to reside in.
    */
   public ScopeAttributeAssignmentPO create(Domain parentDomain, ObjectAttributeDefinitionPO attributeDefinition,
            ObjectAttributeScopePO attributeScopePO)
   {
      // call create-function with an automatic generated UUID
      return create(UUIDMgr.getInstance().createUUIDString(), parentDomain.getUUID(), attributeDefinition, attributeScopePO);
   }
}
