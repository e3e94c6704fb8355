package com.dralelor.beehive.core.internal.domain.meta;

import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;

import java.util.HashMap;
import java.util.Map;

/**
 * Each row ties one version number to a type definition. Staging mode and storage scope are
 * optional columns.
 */
@ORMClass(tableName = "TYPEDEFVERSION", factoryClass = TypeDefinitionVersionFactory.class)
public class TypeDefinitionVersion extends PersistentObjectPO
{
   @ORMAttribute(columnType = "VARCHAR(28)") public static AttributeAccessor<String> typeDefinitionID;
   @ORMAttribute(required = true) public static AttributeAccessor<Integer> versionNumber;

   /**
    * These fields have no ORM annotation, so they are mapped by the framework's defaults.
    */
   public static AttributeAccessor<Integer> keyTypeCode;

   public static AttributeAccessor<Integer> stagingMode;
   public static AttributeAccessor<Integer> storageScope;

   @ORMRelation(inverse = "typeDefinitionVersions",
                foreignKey = @ORMForeignKey(source = "typeDefinitionID", target = "UUID"),
                required = true)
   public static ToOneRelationAccessor<ObjectTypeDefinitionPO> typeDefinition;

   /**
    * Returns a string that represents a type definition version: a map of "staging-mode" (source-to-target|no-staging) and
    * "storage-scope" (organization|site).
    */
   protected String createAuditID()
   {
      // Map.toString gives output such as "{staging-mode=no-staging, storage-scope=site}". HashMap
      // does not guarantee the order of the two entries.
      Map<String, String> data = new HashMap<String, String>();

      // staging mode 1 is source-to-target, storage scope 1 is organization
      data.put("staging-mode", (getStagingMode() == 1) ? "source-to-target"
               : "no-staging");
      // Only code 1 maps to "organization". Any other value, including an unset one read through
      // safeGet, is reported as "site".
      data.put("storage-scope", (getStorageScope() == 1) ? "organization"
               : "site");

      return data.toString();
   }

   /**
    * Retrieves a typed attribute value.
    */
   public String getTypeDefinitionID()
   {
      return typeDefinitionID.get(this);
   }

   /**
    * Sets a typed attribute value.
    */
   public void setTypeDefinitionID(String aValue)
   {
      typeDefinitionID.set(this, aValue);
   }

   /**
    * Retrieves a typed attribute value.
    */
   public int getVersionNumber()
   {
      // versionNumber is required. Unboxing a null value, for example before the factory sets it,
      // would throw NullPointerException.
      return versionNumber.get(this);
   }

   /**
    * Sets a typed attribute value.
    */
   public void setVersionNumber(int aValue)
   {
      versionNumber.set(this, aValue);
   }

   /**
    * Retrieves a typed attribute value.
    */
   public int getKeyTypeCode()
   {
      return keyTypeCode.safeGet(this);
   }

   /**
    * Sets a typed attribute value.
    */
   public void setKeyTypeCode(Integer aValue)
   {
      keyTypeCode.set(this, aValue);
   }

   /**
    * Retrieves a typed attribute value. This method does NOT apply safe retrieval using a by-pass safe accessor. Use it carefully as a null
    * value may cause NullPointerExceptions.
    */
   public Integer getKeyTypeCodeObj()
   {
      return keyTypeCode.get(this);
   }

   /**
    * Retrieves a typed attribute value.
    */
   public int getStagingMode()
   {
      // Unset values come back through safeGet rather than as null. createAuditID relies on this
      // to avoid NullPointerException.
      return stagingMode.safeGet(this);
   }

   /**
    * Sets a typed attribute value.
    */
   public void setStagingMode(Integer aValue)
   {
      stagingMode.set(this, aValue);
   }

   /**
    * Retrieves a typed attribute value. This method does NOT apply safe retrieval using a by-pass safe accessor. Use it carefully as a null
    * value may cause NullPointerExceptions.
    */
   public Integer getStagingModeObj()
   {
      return stagingMode.get(this);
   }

   /**
    * Retrieves a typed attribute value.
    */
   public int getStorageScope()
   {
      return storageScope.safeGet(this);
   }

   /**
    * Sets a typed attribute value.
    */
   public void setStorageScope(Integer aValue)
   {
      storageScope.set(this, aValue);
   }

   /**
    * Retrieves a typed attribute value. This method does NOT apply safe retrieval using a by-pass safe accessor. Use it carefully as a null
    * value may cause NullPointerExceptions.
    */
   public Integer getStorageScopeObj()
   {
      return storageScope.get(this);
   }

   /**
    * Retrieves a typed relation.
    */
   public ObjectTypeDefinitionPO getTypeDefinition()
   {
      return typeDefinition.get(this);
   }

   /**
    * Adds/sets a typed relation. Updates inverse if required.
    */
   public void setTypeDefinition(ObjectTypeDefinitionPO instance)
   {
      typeDefinition.set(this, instance);
   }
}
