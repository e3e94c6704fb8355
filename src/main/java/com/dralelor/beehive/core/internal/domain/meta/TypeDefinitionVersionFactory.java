package com.dralelor.beehive.core.internal.domain.meta;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

/**
 * This class provides the means for properly creating a TypeDefinitionVersion instance. For this purpose, a classic factory is utilized.
 */

public class TypeDefinitionVersionFactory extends PersistentObjectPOFactory<TypeDefinitionVersion>
{
   /**
    * Creates a new TypeDefinitionVersion instance. Registers the instance with the persistence manager. Sets the required attributes.
    * 
    * @param UUID ID to be assigned to the instance. Must be unique within the TypeDefinitionVersion class, and should be a universally
    *           unique ID as provided by UUIDMgr.createUUIDString.
    */
   public TypeDefinitionVersion create(String UUID, String domainID, int versionNumber, ObjectTypeDefinitionPO typeDefinition)
   {
      // register object
      PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
      // The key must be unique among TypeDefinitionVersion instances, so passing a reused UUID
      // makes creation fail or collide.
      TypeDefinitionVersion instance = (TypeDefinitionVersion) getEngine().getPersistenceManager().createObject(key, getClassDescription());

      // set parent domain ID
      TypeDefinitionVersion.domainID.set(instance, domainID);

      // initialize required/mandatory parts
      // - set attributes
      TypeDefinitionVersion.versionNumber.set(instance, versionNumber);

      // - set relationships
      TypeDefinitionVersion.typeDefinition.set(instance, typeDefinition);

      // allow instance to prepare itself
      instance.postCreate();

      // The returned instance already has its domain, version number and type definition set, and
      // postCreate has run.
      return instance;
   }

   /**
    * Creates a new TypeDefinitionVersion instance. Registers the instance with the persistence manager. Sets the required attributes. Uses an
    * UUID assigned via UUIDMgr.createUUIDString internally.
    * 
    * @param parentDomain (required) Parent domain to reside in.
    */
   public TypeDefinitionVersion create(Domain parentDomain, int versionNumber, ObjectTypeDefinitionPO typeDefinition)
   {
      // call create-function with an automatic generated UUID
      return create(UUIDMgr.getInstance().createUUIDString(), parentDomain.getUUID(), versionNumber, typeDefinition);
   }
}
