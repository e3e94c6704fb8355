package com.dralelor.beehive.core.internal.domain.meta;

import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.core.internal.audit.AuditUtils;
import com.dralelor.beehive.foundation.util.Sortable;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;

import java.util.List;

/**
 * This class represents the assignment of an attribute definition to a scope.
 */
@ORMClass(factoryClass = ScopeAttributeAssignmentPOFactory.class, audited = true)
public class ScopeAttributeAssignmentPO extends PersistentObjectPO implements Sortable
{
   /** persisted attribute scope ID, typed */
   @ORMAttribute(columnType = "VARCHAR(28)") public static AttributeAccessor<String> attributeScopeID;

   /** persisted attribute ID, typed */
   @ORMAttribute(columnType = "VARCHAR(28)") public static AttributeAccessor<String> attributeDefinitionID;

   /** persisted attribute position, typed */
   @ORMAttribute(audited = true) public static AttributeAccessor<Double> position;

   /**
    * persisted 2-way relation: PO <--> related ObjectAttributeDefinitionPO, typed
    */
   @ORMRelation(inverse = "scopeAssignmentPOs",
                foreignKey = @ORMForeignKey(source = "attributeDefinitionID", target = "UUID"),
                required = true, audited = true, auditID = "attribute")
   public static ToOneRelationAccessor<ObjectAttributeDefinitionPO> attributeDefinition;

   /**
    * persisted 2-way relation: PO <--> related ObjectAttributeScopePO, typed
    */
   @ORMRelation(inverse = "attributeAssignments",
                foreignKey = @ORMForeignKey(source = "attributeScopeID", target = "UUID"),
                required = true, audited = true, auditID = "group")
   public static ToOneRelationAccessor<ObjectAttributeScopePO> attributeScopePO;

   /**
    * Returns "AttributeGroup-AttributeDefinition"
    */
   protected String createAuditID()
   {
      // Builds "<scope audit ID>-<definition audit ID>", e.g. "Group1-color". The initial capacity
      // of 32 is only a sizing hint, and longer IDs still fit.
      StringBuilder builder = new StringBuilder(32);
      ObjectAttributeScopePO group = getAttributeScopePO();
      ObjectAttributeDefinitionPO att = getAttributeDefinition();

      // If either relation is unresolved, the result is an empty string rather than a partial ID
      // such as "Group1-". Callers should treat an empty ID as "not yet linked".
      if (group != null && att != null)
      {
         builder.append(group.getAuditID()).append('-').append(att.getAuditID());
      }
      return builder.toString();
   }

   /**
    * Creates the audit paths, keeping the namespace intact.
    */
   protected List<AuditPath> createAuditPaths()
   {
      // Audit paths hang off the owning scope, so an assignment without a scope gets no path at
      // all.
      ObjectAttributeScopePO group = getAttributeScopePO();
         
      if (group != null)
      {
         return AuditUtils.createAuditPathsKeepNamespace(this, group);
      }
      // An empty list, not null, is returned, so callers can iterate without a null check.
      return AuditUtils.createEmptyAuditPathList();
   }
   
   /**
    * Retrieves a typed attribute value.
    */
   public String getAttributeScopeID()
   {
      return attributeScopeID.get(this);
   }

   /**
    * Sets a typed attribute value.
    */
   public void setAttributeScopeID(String aValue)
   {
      attributeScopeID.set(this, aValue);
   }

   /**
    * Retrieves a typed attribute value.
    */
   public String getAttributeDefinitionID()
   {
      return attributeDefinitionID.get(this);
   }

   /**
    * Sets a typed attribute value.
    */
   public void setAttributeDefinitionID(String aValue)
   {
      attributeDefinitionID.set(this, aValue);
   }

   /**
    * Retrieves a typed attribute value.
    * 
    * @see com.dralelor.beehive.foundation.util.Sortable#getPosition()
    */
   @Override public double getPosition()
   {
      // safeGet yields a primitive double even when no position is stored. Use getPositionObj to
      // tell "unset" apart from a real value.
      return position.safeGet(this);
   }

   /**
    * Sets a typed attribute value.
    * 
    * @see com.dralelor.beehive.foundation.util.Sortable#setPosition(java.lang.Double)
    */
   @Override public void setPosition(Double aValue)
   {
      // Accepts null, which clears the position. getPosition and getPositionObj then behave
      // differently.
      position.set(this, aValue);
   }

   /**
    * Retrieves a typed attribute value. This method does NOT apply safe retrieval using a by-pass safe accessor. Use it carefully as a null
    * value may cause NullPointerExceptions.
    * 
    * @see com.dralelor.beehive.foundation.util.Sortable#getPositionObj()
    */
   @Override public Double getPositionObj()
   {
      // May return null for an unpositioned assignment. Unboxing it directly throws
      // NullPointerException.
      return position.get(this);
   }

   /**
    * Retrieves a typed relation.
    */
   public ObjectAttributeDefinitionPO getAttributeDefinition()
   {
      return attributeDefinition.get(this);
   }

   /**
    * Adds/sets a typed relation. Updates inverse if required.
    */
   public void setAttributeDefinition(ObjectAttributeDefinitionPO instance)
   {
      // Also maintains the inverse "scopeAssignmentPOs" collection on the definition side.
      attributeDefinition.set(this, instance);
   }

   /**
    * Retrieves a typed relation.
    */
   public ObjectAttributeScopePO getAttributeScopePO()
   {
      return attributeScopePO.get(this);
   }

   /**
    * Adds/sets a typed relation. Updates inverse if required.
    */
   public void setAttributeScopePO(ObjectAttributeScopePO instance)
   {
      // Also maintains the inverse "attributeAssignments" collection on the scope side.
      attributeScopePO.set(this, instance);
   }
}
