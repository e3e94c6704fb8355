/*
 * Persistent ORM entity for an attribute scope: a positioned, auditable grouping that belongs to
 * one type definition and gathers attribute definitions through ScopeAttributeAssignmentPO link
 * rows. The static accessor fields, configured by the ORM annotations, map each column or
 * relation, and the instance getters and setters read and write through them. Attribute
 * definitions are found by walking the assignments sorted by position, optionally narrowed by a
 * FilterCondition such as the site-specific one. The owner of the scope is recorded only as a
 * class name plus UUID pair, which is resolved through NamingMgr when the audit ID and audit paths
 * are built. Display name and description are kept as localizable extensible attributes, not as
 * columns.
 */
package com.dralelor.beehive.core.internal.domain.meta;

import com.dralelor.beehive.core.capi.audit.AuditObjectType;
import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.audit.AuditUtils;
import com.dralelor.beehive.foundation.util.FilterCondition;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.ORMObjectFactory;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToManyRelationAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;
import com.dralelor.component.organization.internal.organization.OrganizationPO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@ORMClass(factoryClass = ObjectAttributeScopePOFactory.class, tableName = "OBJECTATTRIBUTESCOPEDEF", audited = true)
public class ObjectAttributeScopePO extends ExtensibleObjectPO implements ObjectAttributeScope
{

    @ORMAttribute(audited = true)
    public static AttributeAccessor<String> ID;

    /**
     * Foreign-key column for the typeDefinition relation below, whose foreignKey source names this
     * field.
     */
    @ORMAttribute(columnType = "VARCHAR(28)")
    public static AttributeAccessor<String> typeDefinitionID;

    /**
     * UUID of the object that owns this scope; with scopeClass it is the only link to that owner,
     * resolved at runtime by getScopeObject rather than through an ORM relation.
     */
    @ORMAttribute(columnType = "VARCHAR(28)")
    public static AttributeAccessor<String> scopeID;

    /**
     * Class name handed to NamingMgr.lookupFactory in getScopeObject; the factory found for it
     * decides which kind of object is searched for scopeID.
     */
    @ORMAttribute(columnType = "VARCHAR(512)")
    public static AttributeAccessor<String> scopeClass;

    @ORMAttribute(audited = true)
    public static AttributeAccessor<Double> position;

    /**
     * Unlike the annotated fields this one carries no audit setting; isInternal reads an unset
     * value as false.
     */
    public static AttributeAccessor<Boolean> internalFlag;

    /**
     * One-to-many link to assignment rows whose attributeScopeID equals this scope's UUID.
     * getAttributeDefinitionAssignments reaches it by the string "attributeAssignments", so
     * renaming this field means changing that literal too.
     */
    @ORMRelation(inverse="attributeScopePO", foreignKey=@ORMForeignKey(source="UUID", target="attributeScopeID"))
    public static ToManyRelationAccessor<ScopeAttributeAssignmentPO> attributeAssignments;

    /**
     * Required to-one relation: typeDefinitionID points at the ObjectTypeDefinitionPO UUID, and
     * the other side is that type's attributeScopePOs collection.
     */
    @ORMRelation(inverse = "attributeScopePOs", foreignKey = @ORMForeignKey(source = "typeDefinitionID", target = "UUID"), required = true)
    public static ToOneRelationAccessor<ObjectTypeDefinitionPO> typeDefinition;

    @Override
    public boolean isInAttributeDefinitions(ObjectAttributeDefinition attribute)
    {
        // Linear scan over the unsorted assignments that compares stored definition IDs only, so
        // no definition object needs to be loaded.
        for (ScopeAttributeAssignmentPO assignment : getAttributeAssignments())
        {
            // equals is called on the argument's UUID, so the attribute and its UUID must be
            // non-null; the assignment side goes through LegacyUtils.safeGet first.
            if (attribute.getUUID().equals(LegacyUtils.safeGet(assignment.getAttributeDefinitionID())))
                return true;
        }
        return false;
    }

    @Override
    public int getAttributeDefinitionsCount()
    {
        // Counts by building the full definition list, so assignments whose definition resolves to
        // null are left out. Example: three assignments, one with no definition, gives 2.
        return getAttributeDefinitions().size();
    }

    @Override
    public Collection<ObjectAttributeDefinition> getAttributeDefinitions()
    {
        // A null condition means every resolved definition is kept.
        return getFilteredAttributeDefinitions(getAttributeDefinitionAssignments(), null);
    }

    @Override
    public Collection<ObjectAttributeDefinition> getSiteSpecificAttributeDefinitions()
    {
        return getFilteredAttributeDefinitions(getAttributeDefinitionAssignments(), FILTER_ATTRIBUTES_SITESPECIFIC);
    }

    /**
     * Static so other code in this package can reuse it for any assignment collection. Null or
     * empty input returns the immutable Collections.emptyList, so callers must not add to the
     * result. Otherwise a new list keeps the order of the input, drops assignments with no
     * definition and, when a condition is given, drops definitions it rejects. Example: A
     * (site-specific), B (no definition), C (not site-specific) with
     * FILTER_ATTRIBUTES_SITESPECIFIC gives [A].
     */
    final static Collection<ObjectAttributeDefinition> getFilteredAttributeDefinitions(Collection<ScopeAttributeAssignmentPO> assignments, FilterCondition condition)
    {
        if (assignments == null || assignments.isEmpty())
            return Collections.emptyList();
        Collection<ObjectAttributeDefinition> result = new ArrayList<ObjectAttributeDefinition>();
        for (ScopeAttributeAssignmentPO assignment : assignments)
        {
            ObjectAttributeDefinition attribute = assignment.getAttributeDefinition();
            if (attribute != null)
            {
                if (condition == null || condition.isValid(attribute))
                    result.add(attribute);
            }
        }
        return result;
    }

    @Override
    public Collection<ScopeAttributeAssignmentPO> getAttributeDefinitionAssignments()
    {
        // Reads the relation named by the string literal and orders it on the "position"
        // attribute, which gives the order used by all the definition getters above.
        return getRelatedObjectsSorted("attributeAssignments", "position", true);
    }

    /**
     * Produces "<owner type name>-<owner audit ID>-<ID>" when the owner resolves, and just the ID
     * when it does not.
     */
    protected String createAuditID()
    {
        StringBuilder sb = new StringBuilder(64);
        ORMObject scopeObject = getScopeObject();
        if (scopeObject != null)
        {
            // The AuditObjectType is chosen from the simple class name of the resolved owner's
            // runtime class, not from the scopeClass string.
            sb.append(AuditObjectType.getByClassName(scopeObject.getClass().getSimpleName()).getName());
            sb.append('-');
            sb.append(scopeObject.getAuditID());
            sb.append('-');
        }
        sb.append(getID());
        return sb.toString();
    }

    protected List<AuditPath> createAuditPaths()
    {
        // The owner is looked up again here, so this method and createAuditID each run their own
        // query.
        ORMObject scopeObject = getScopeObject();
        if (scopeObject == null)
        {
            return AuditUtils.createEmptyAuditPathList();
        }
        // Scopes owned by a type definition get organization-rooted paths built through this
        // scope's own typeDefinition relation, not through the resolved owner object.
        if (scopeObject instanceof ObjectTypeDefinitionPO)
        {
            // The organization must be an OrganizationPO; any other type raises ClassCastException
            // here.
            OrganizationPO org = (OrganizationPO) getOrganization();
            if (org != null)
            {
                ObjectTypeDefinitionPO otd = getTypeDefinition();
                if (otd != null)
                {
                    return AuditUtils.createAuditPaths(org, this, otd);
                }
            }
            // A missing organization or type definition yields an empty list rather than a partial
            // path.
            return AuditUtils.createEmptyAuditPathList();
        }
        // Every other owner type gets paths from this scope to its owner, keeping the owner's
        // namespace.
        return AuditUtils.createAuditPathsKeepNamespace(this, scopeObject);
    }

    private ORMObject getScopeObject()
    {
        String className = getScopeClass();
        String uuid = getScopeID();
        try
        {
            // No factory for the class name means there is no owner to resolve.
            ORMObjectFactory<?, ?> factory = NamingMgr.getInstance().lookupFactory(className);
            if (factory == null)
                return null;
            // The UUID is bound as a query parameter, not pasted into the SQL text.
            return factory.getObjectBySQLWhere("uuid=?", new String[]{uuid});
        }
        catch (Exception x)
        {
            // Any exception from the lookup or query is printed and mapped to null, so the callers
            // fall back to the ID-only audit ID and empty paths.
            x.printStackTrace();
            return null;
        }
    }

    /**
     * Filter condition to retrieve site-specific attributes only.
     */
    final static FilterCondition FILTER_ATTRIBUTES_SITESPECIFIC = new FilterCondition()
    {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isValid(Object anObject)
        {
            // Objects of other types are rejected instead of raising ClassCastException.
            if (!(anObject instanceof ObjectAttributeDefinition))
                return false;
            return ((ObjectAttributeDefinition) anObject).isSiteSpecific();
        }
    };

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope#getID()
     */
    @Override
    public String getID()
    {
        return ID.get(this);
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope#setID(String)
     */
    @Override
    public void setID(String aValue)
    {
        ID.set(this, aValue);
    }

    /**
     * Return {@link PersistentObjectPOKey} value for {@link #typeDefinition} relation.
     */
    public String getTypeDefinitionID()
    {
        return typeDefinitionID.get(this);
    }


    /**
     * Set {@link PersistentObjectPOKey} value of {@link #typeDefinition} relation.
     */
    public void setTypeDefinitionID(String aValue)
    {
        typeDefinitionID.set(this, aValue);
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope#getDisplayName()
     */
    @Override
    public String getDisplayName()
    {
        // The storage name comes from MetaDataConstants, and this overload reads without an
        // AVContext; the context overload and the setter below use the same name.
        return getString(MetaDataConstants.getStorageAttributeName("displayName"));
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope#getDisplayName(AVContext)
     */
    @Override
    public String getDisplayName(AVContext context)
    {
        return getString(MetaDataConstants.getStorageAttributeName("displayName"), context);
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope#setDisplayName(String, AVContext)
     */
    @Override
    public void setDisplayName(String aDisplayName, AVContext context)
    {
        putString(MetaDataConstants.getStorageAttributeName("displayName"), aDisplayName, context);
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope#getDescription()
     */
    @Override
    public String getDescription()
    {
        return getString(MetaDataConstants.getStorageAttributeName("description"));
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope#getDescription(AVContext)
     */
    @Override
    public String getDescription(AVContext context)
    {
        return getString(MetaDataConstants.getStorageAttributeName("description"), context);
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope#setDescription(String, AVContext)
     */
    @Override
    public void setDescription(String aDescription, AVContext context)
    {
        putString(MetaDataConstants.getStorageAttributeName("description"), aDescription, context);
    }

    @Override
    public String getScopeID()
    {
        return scopeID.get(this);
    }

    @Override
    public void setScopeID(String aValue)
    {
        scopeID.set(this, aValue);
    }

    public String getScopeClass()
    {
        return scopeClass.get(this);
    }

    public void setScopeClass(String aValue)
    {
        scopeClass.set(this, aValue);
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope#getPosition()
     */
    @Override
    public double getPosition()
    {
        // safeGet supplies the primitive result; getPositionObj returns the raw value, so an unset
        // position can be told apart there.
        return position.safeGet(this);
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope#setPosition(Double)
     */
    @Override
    public void setPosition(Double aValue)
    {
        position.set(this, aValue);
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope#getPositionObj()
     */
    @Override
    public Double getPositionObj()
    {
        return position.get(this);
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope#isInternal()
     */
    @Override
    public boolean isInternal()
    {
        // internalFlag is compared against TRUE, so an unset flag reads as false.
        return Boolean.TRUE.equals(internalFlag.get(this));
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope#setInternal(boolean)
     */
    @Override
    public void setInternal(boolean aFlag)
    {
        internalFlag.set(this, aFlag);
    }

    // -----
    // Relations.
    // -----
    /**
     * Retrieve instances that have a relation to this object.
     *
     * @return instances that have a relation to this object.
     */
    public Collection<ScopeAttributeAssignmentPO> getAttributeAssignments()
    {
        // Unsorted; use getAttributeDefinitionAssignments for position order.
        return attributeAssignments.get(this);
    }

    /**
     * Retrieve instance on the other side of the relation.
     */
    @Override
    public ObjectTypeDefinitionPO getTypeDefinition()
    {
        return typeDefinition.get(this);
    }

    /**
     * Set instance on the other side of the relation.
     */
    public void setTypeDefinition(ObjectTypeDefinitionPO instance)
    {
        typeDefinition.set(this, instance);
    }
}
