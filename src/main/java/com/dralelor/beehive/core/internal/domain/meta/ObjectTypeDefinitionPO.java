/*
 * Persists the definition of one object type: its class and type names, capability flags, a
 * bitmask of forbidden attribute value types, and links to its attribute definitions, attribute
 * scopes and type definition versions. Scalar columns are read and written through static ORM
 * accessors that take the instance as an argument. Definition and scope queries go either to the
 * attribute definition factory, which runs SQL filtered by this type's UUID, or to the MetaDataMgr
 * looked up by name through NamingMgr. versionID selects the current TypeDefinitionVersion.
 * Staging mode, storage scope and the type's storage name all derive from that version, and
 * updateVersion switches it when key type, scope or staging mode change.
 */
package com.dralelor.beehive.core.internal.domain.meta;

import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.audit.AuditUtils;
import com.dralelor.beehive.core.internal.domain.NonStageableCustomObjectPO;
import com.dralelor.beehive.core.internal.domain.StageableCustomObjectPO;
import com.dralelor.beehive.core.internal.store.StorePO;
import com.dralelor.beehive.foundation.util.SortableComparator;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMLookup;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToManyRelationAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneLookupAccessor;
import com.dralelor.component.organization.internal.organization.OrganizationPO;
import com.dralelor.core.script.annotations.AttributeValueType;
import com.dralelor.core.script.annotations.SystemObject;
import com.dralelor.core.script.capi.adapter.AdapterFactory;
import com.dralelor.core.script.internal.mapping.ClassMapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Rows live in OBJECTTYPEDEF and are built by ObjectTypeDefinitionPOFactory; the type is audited,
 * and preferenceFlag and currentVersionPO carry their own audit IDs ("preference", "definition").
 */
@ORMClass(tableName = "OBJECTTYPEDEF", factoryClass = ObjectTypeDefinitionPOFactory.class, audited = true)
public class ObjectTypeDefinitionPO extends ExtensibleObjectPO implements ObjectTypeDefinition
{
    /**
     * The accessors are static and shared by all instances; each getter and setter below passes
     * this so the accessor reads or writes the instance's own column.
     */
    public static AttributeAccessor<String> objectClass;
    public static AttributeAccessor<String> objectType;

    /**
     * Primary key of the attribute definition that serves as this type's key;
     * getKeyAttributeDefinition resolves it through the attribute definition factory.
     */
    @ORMAttribute(columnType = "VARCHAR(28)")
    public static AttributeAccessor<String> keyAttributeDefinitionID;

    public static AttributeAccessor<Boolean> readOnlyFlag;
    public static AttributeAccessor<String> searchDefinitionName;
    public static AttributeAccessor<String> objectFactoryName;
    public static AttributeAccessor<Boolean> visibleSupportedFlag;
    public static AttributeAccessor<Boolean> orderRequiredSupportedFlag;

    public static AttributeAccessor<String> storageName;

    @ORMAttribute(audited = true, auditID = "preference")
    public static AttributeAccessor<Boolean> preferenceFlag;

    /**
     * Required and defaulting to 0, meaning no value type is restricted; a set bit at an
     * AttributeValueType's bit position forbids that type.
     */
    @ORMAttribute(required = true, defaultValue = "0")
    public static AttributeAccessor<Integer> restrictedTypesBitmask;

    /**
     * UUID of the current TypeDefinitionVersion; it is also the foreign key behind the
     * currentVersionPO lookup.
     */
    @ORMAttribute(columnType = "VARCHAR(28)")
    public static AttributeAccessor<String> versionID;

    public static AttributeAccessor<Boolean> toBeDeletedFlag;

    public static AttributeAccessor<String> createdBy;
    public static AttributeAccessor<String> lastModifiedBy;
    public static AttributeAccessor<Integer> retentionDays;

    /**
     * Each relation joins this object's UUID to the typeDefinitionID column of the child rows,
     * with typeDefinition as the inverse side.
     */
    @ORMRelation(inverse = "typeDefinition", foreignKey = @ORMForeignKey(source = "UUID", target = "typeDefinitionID"))
    public static ToManyRelationAccessor<ObjectAttributeDefinitionPO> attributeDefinitionPOs;

    @ORMRelation(inverse = "typeDefinition", foreignKey = @ORMForeignKey(source = "UUID", target = "typeDefinitionID"))
    public static ToManyRelationAccessor<ObjectAttributeScopePO> attributeScopePOs;

    @ORMRelation(inverse = "typeDefinition", foreignKey = @ORMForeignKey(source = "UUID", target = "typeDefinitionID"))
    public static ToManyRelationAccessor<TypeDefinitionVersion> typeDefinitionVersions;

    /**
     * ORM lookup of the version row named by versionID; getCurrentVersion resolves the same ID
     * through MetaDataMgr instead.
     */
    @ORMLookup(foreignKeyName = "versionID", audited = true, auditID = "definition")
    public static ToOneLookupAccessor<TypeDefinitionVersion> currentVersionPO;

    public ObjectTypeDefinitionPO()
    {
        super();
    }

    /**
     * Resolution by scope ID is left to MetaDataMgr rather than a scan of attributeScopePOs.
     */
    public ObjectAttributeScope getAttributeScope(String scopeID)
    {
        return this.getMetaDataMgr().getObjectAttributeScope(this, scopeID);
    }

    /**
     * Membership is decided by comparing the scope's owning type UUID with this UUID, not by
     * searching the relation collection.
     */
    public boolean isInAttributeScopes(ObjectAttributeScope otScope)
    {
        return this.getUUID().equals(otScope.getTypeDefinition().getUUID());
    }

    public int getAttributeScopesCount(PersistentObject object)
    {
        return this.getAttributeScopes(object).size();
    }

    public java.util.Iterator<ObjectAttributeScope> createAttributeScopesIterator(PersistentObject obj)
    {
        return this.getAttributeScopes(obj).iterator();
    }

    /**
     * Builds a fresh list on every call, so the count and iterator overloads that take an object
     * each rerun the filter and sort. Only scopes whose scopeID equals the object's UUID are kept.
     */
    public Collection<ObjectAttributeScope> getAttributeScopes(PersistentObject obj)
    {
        ArrayList<ObjectAttributeScope> theList = new ArrayList<ObjectAttributeScope>();
        final String uuid = obj.getUUID();

        for (ObjectAttributeScope otScope : getAttributeScopePOs())
        {
            String otScopeObjUUID = otScope.getScopeID();
            // Scopes without a scope ID can never match an object, and skipping them keeps equals
            // from being called on null.
            if (otScopeObjUUID == null)
            {
                continue;
            }

            if (otScopeObjUUID.equals(uuid))
            {
                theList.add(otScope);
            }
        }

        // The order comes entirely from SortableComparator, not from the relation's order.
        Collections.sort(theList, new SortableComparator());

        return theList;
    }

    public int getAttributeScopesCount()
    {
        return this.getAttributeScopes().size();
    }

    public java.util.Iterator<ObjectAttributeScope> createAttributeScopesIterator()
    {
        return this.getAttributeScopes().iterator();
    }

    /**
     * Copies the relation before sorting so the ORM-managed collection itself is never reordered;
     * every call returns a new list.
     */
    public Collection<ObjectAttributeScope> getAttributeScopes()
    {
        ArrayList<ObjectAttributeScope> theList = new ArrayList<ObjectAttributeScope>();
        theList.addAll(this.getAttributeScopePOs());
        Collections.sort(theList, new SortableComparator());
        return theList;
    }

    public boolean isInAttributeDefinitions(ObjectAttributeDefinition otAttrDef)
    {
        return this.getUUID().equals(otAttrDef.getTypeDefinition().getUUID());
    }

    /**
     * Counts through the SQL query, which excludes definitions flagged for deletion, so it can be
     * smaller than getAttributeDefinitions().size(), which returns the raw relation.
     */
    public int getAttributeDefinitionsCount()
    {
        return getSortedAttributeDefinitions().size();
    }

    public Collection<? extends ObjectAttributeDefinition> getAttributeDefinitions()
    {
        return this.getAttributeDefinitionPOs();
    }

    public Collection<? extends ObjectAttributeDefinition> getSortedAttributeDefinitions()
    {
        return this.getSortedAttributeDefinitions(false);
    }

    /**
     * Queries definitions whose typeDefinitionID is this UUID, ordered by id, with the flag passed
     * as an integer; for example toBeDeleted false binds parameters [uuid, 0]. The public overload
     * always asks for rows not flagged for deletion.
     */
    private Collection<? extends ObjectAttributeDefinition> getSortedAttributeDefinitions(boolean toBeDeleted)
    {
        return this.getAttributeDefinitionFactory().getObjectsBySQLWhere("typeDefinitionID=? and tobedeletedflag=?",
                "id", new Object[] { getUUID(), new Integer(toBeDeleted ? 1 : 0) }, true);
    }

    /**
     * Keeps the id order of the query and drops internal definitions, so only custom attribute IDs
     * remain.
     */
    public Collection<String> getSortedCustomAttributeDefinitionIds()
    {
        // Get the list of attribute definitions, ensures sorted order by helper method.
        Collection<? extends ObjectAttributeDefinition> oads = this.getSortedAttributeDefinitions();
        Collection<String> ids = new ArrayList<String>();

        for (ObjectAttributeDefinition oad : oads)
        {
            if (!oad.isInternal())
            {
                ids.add(oad.getID());
            }
        }

        return ids;
    }

    /**
     * Filters the sorted, non-deleted definitions down to those marked externally defined, keeping
     * id order.
     */
    public Collection<ObjectAttributeDefinition> getExternallyDefinedAttributeDefinitions()
    {
        Collection<ObjectAttributeDefinition> c = new ArrayList<ObjectAttributeDefinition>();
        for (ObjectAttributeDefinition attrDef : getSortedAttributeDefinitions())
        {
            if (attrDef.isExternallyDefined())
            {
                c.add(attrDef);
            }
        }
        return c;
    }

    /**
     * A null or empty class name yields the immutable empty list from Collections. Otherwise every
     * non-internal definition is kept, plus internal ones whose declaring class, as MetaDataMgr
     * reports it, equals the given name.
     */
    public Collection<ObjectAttributeDefinition> getDeclaredAttributeDefinitions(String declaringClassName)
    {
        if (StringUtils.isEmpty(declaringClassName))
            return Collections.emptyList();

        MetaDataMgr mdm = getMetaDataMgr();

        Collection<? extends ObjectAttributeDefinition> attrDefs = getSortedAttributeDefinitions();
        List<ObjectAttributeDefinition> declaredAttrDefs = new ArrayList<ObjectAttributeDefinition>();
        for (ObjectAttributeDefinition attrDef : attrDefs)
        {
            // Short-circuiting means the declaring class is looked up only for internal
            // definitions.
            if (!attrDef.isInternal() || declaringClassName.equals(mdm.getDeclaringClassName(attrDef)))
            {
                declaredAttrDefs.add(attrDef);
            }
        }
        return declaredAttrDefs;
    }

    public ObjectAttributeDefinition getCustomAttributeDefinition(String id)
    {
        return this.getMetaDataMgr().getObjectCustomAttributeDefinition(this, id);
    }

    /**
     * Storage names starting with "__" belong to internal definitions and give null. Otherwise the
     * ID is the text before the first '|', so "color|2" looks up "color" and "color" looks up
     * itself.
     */
    public ObjectAttributeDefinition getCustomAttributeDefinitionByStorageName(String storageName)
    {
        if (storageName.startsWith("__"))
        {
            // internal attribute definition
            return null;
        }

        int idx = storageName.indexOf('|');
        String id = (idx > -1) ? storageName.substring(0, idx) : storageName;

        return this.getMetaDataMgr().getObjectCustomAttributeDefinition(this, id);
    }

    public ObjectAttributeDefinition getInternalAttributeDefinition(String id)
    {
        return this.getMetaDataMgr().getObjectInternalAttributeDefinition(this, id);
    }

    public ObjectAttributeDefinition getAttributeDefinition(String id)
    {
        return this.getMetaDataMgr().getObjectAttributeDefinition(this, id);
    }

    /**
     * Goes through the factory by primary key, with the stored ID passed through
     * LegacyUtils.safeGet first.
     */
    public ObjectAttributeDefinition getKeyAttributeDefinition()
    {
        return this.getAttributeDefinitionFactory().getObjectByPrimaryKey(
                LegacyUtils.safeGet(this.getKeyAttributeDefinitionID()));
    }

    /**
     * The factories and the manager are looked up from NamingMgr on every call and never cached on
     * the instance.
     */
    protected ObjectAttributeScopePOFactory getAttributeScopeFactory()
    {
        return (ObjectAttributeScopePOFactory) NamingMgr.getInstance().lookupFactory(ObjectAttributeScopePO.class);
    }

    protected ObjectAttributeDefinitionPOFactory getAttributeDefinitionFactory()
    {
        return (ObjectAttributeDefinitionPOFactory) NamingMgr.getInstance().lookupFactory(
                ObjectAttributeDefinitionPO.class);
    }

    protected MetaDataMgr getMetaDataMgr()
    {
        return (MetaDataMgr) NamingMgr.getInstance().lookupManager("MetaDataMgr");
    }

    /**
     * Custom types are exactly those whose objectClass is the literal "CustomObject"; this test
     * drives the storage name, ORM class names and audit ID.
     */
    public boolean isCustomType()
    {
        return LegacyUtils.safeGet(this.getObjectClass()).equals("CustomObject");
    }

    public boolean isOrderRequiredAttributeSupported()
    {
        return this.isOrderRequiredSupported();
    }

    /**
     * Preference types never support searchable attributes; all other types do.
     */
    public boolean isSearchableAttributeSupported()
    {
        return !this.isPreference();
    }

    public boolean isVisibleAttributeSupported()
    {
        return this.isVisibleSupported();
    }

    /**
     * A SystemObject annotation found by MetaDataMgr decides; without one, only custom types count
     * as content objects.
     */
    public boolean isContentObject()
    {
        SystemObject sysObj = this.getMetaDataMgr().getSystemObjectAnnotation(this);
        return (sysObj != null) ? sysObj.contentObject() : this.isCustomType();
    }

    /**
     * Types without a SystemObject annotation are never queryable.
     */
    public boolean isQueryable()
    {
        SystemObject sysObj = this.getMetaDataMgr().getSystemObjectAnnotation(this);
        return (sysObj != null) ? sysObj.queryable() : false;
    }

    /**
     * Scans the sorted, non-deleted definitions and stops at the first localizable one.
     */
    public boolean isLocalizedAttributeDefinitions()
    {
        if (!this.isContentObject())
        {
            return false; // create localized attribute only for content objects
        }

        Collection<? extends ObjectAttributeDefinition> definitions = this.getSortedAttributeDefinitions();

        for (ObjectAttributeDefinition definition : definitions)
        {
            if (definition.isLocalizable())
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Same test as above, but over the definitions reached through each attribute scope; those
     * collections are untyped, hence the cast.
     */
    public boolean isLocalizedAttributeDefinitionsInAttributeGroups()
    {
        if (!this.isContentObject())
        {
            return false; // only content objects are localized.
        }

        Collection<ObjectAttributeScopePO> scopes = this.getAttributeScopePOs();

        for (ObjectAttributeScopePO scope : scopes)
        {
            for (Object definition : scope.getAttributeDefinitions())
            {
                if (((ObjectAttributeDefinition) definition).isLocalizable())
                {
                    return true;
                }
            }
        }

        return false;

    }

    /**
     * The reference class is the superclass of StorePO's adapter class. The class named by
     * objectFactoryName must load, or the answer is false. With no adapter mapping for it, it must
     * be an ExtensibleObjectPO subclass; otherwise its adapter class must extend the reference
     * class.
     */
    public boolean isCustomAttributeDefinitionSupported()
    {
        Class<?> apiExtObjectClazz = AdapterFactory.getMapping().findAdapterMapping(StorePO.class).getAdapterClass()
                .getSuperclass();
        Class<?> objectFactory = null;
        Class<?> apiClazz = null;

        try
        {
            objectFactory = Class.forName(LegacyUtils.safeGet(this.getObjectFactoryName()));
        }
        catch (ClassNotFoundException cnfex)
        {
            return false;
        }

        ClassMapping mapping = AdapterFactory.getMapping().findAdapterMapping(objectFactory);
        if (mapping == null)
        {
            return ExtensibleObjectPO.class.isAssignableFrom(objectFactory);
        }

        apiClazz = mapping.getAdapterClass();
        return apiExtObjectClazz.isAssignableFrom(apiClazz);
    }

    public boolean isAnyAttributeTypeRestricted()
    {
        return this.getRestrictedTypesBitmask() != 0;
    }

    private boolean isRestrictedAttributeTypeBitSet(AttributeValueType attributeValueType)
    {
        // The mask is 2 raised to the type's bit position. For example, position 3 gives mask 8,
        // and a bitmask of 12 (binary 1100) ANDed with 8 yields 8, so that type counts as
        // restricted.
        int mask = (int) Math.pow(2, attributeValueType.getBitPosition());
        return (this.getRestrictedTypesBitmask() & mask) == mask;
    }

    /**
     * Translates the numeric value type code to an AttributeValueType before testing its bit.
     */
    public boolean isAttributeTypeAllowed(int aAttrValueTypeCode)
    {
        AttributeValueType avt = AttributeValueType.forValueTypeCode(aAttrValueTypeCode);
        return !isRestrictedAttributeTypeBitSet(avt);
    }

    /**
     * Each of the typed helpers below tests a single fixed bit and returns true when that bit is
     * clear.
     */
    public boolean isIntTypeAllowed()
    {
        return !isRestrictedAttributeTypeBitSet(AttributeValueType.Int);
    }

    public boolean isDoubleTypeAllowed()
    {
        return !isRestrictedAttributeTypeBitSet(AttributeValueType.Double);
    }

    public boolean isStringTypeAllowed()
    {
        return !isRestrictedAttributeTypeBitSet(AttributeValueType.String);
    }

    public boolean isTextTypeAllowed()
    {
        return !isRestrictedAttributeTypeBitSet(AttributeValueType.Text);
    }

    public boolean isHtmlTypeAllowed()
    {
        return !isRestrictedAttributeTypeBitSet(AttributeValueType.Html);
    }

    public boolean isDateTypeAllowed()
    {
        return !isRestrictedAttributeTypeBitSet(AttributeValueType.Date);
    }

    public boolean isImageTypeAllowed()
    {
        return !isRestrictedAttributeTypeBitSet(AttributeValueType.Image);
    }

    public boolean isBooleanTypeAllowed()
    {
        return !isRestrictedAttributeTypeBitSet(AttributeValueType.Boolean);
    }

    public boolean isMoneyTypeAllowed()
    {
        return !isRestrictedAttributeTypeBitSet(AttributeValueType.Money);
    }

    public boolean isQuantityTypeAllowed()
    {
        return !isRestrictedAttributeTypeBitSet(AttributeValueType.Quantity);
    }

    public boolean isDatetimeTypeAllowed()
    {
        return !isRestrictedAttributeTypeBitSet(AttributeValueType.Datetime);
    }

    public boolean isEmailTypeAllowed()
    {
        return !isRestrictedAttributeTypeBitSet(AttributeValueType.Email);
    }

    public boolean isPasswordTypeAllowed()
    {
        return !isRestrictedAttributeTypeBitSet(AttributeValueType.Password);
    }

    public boolean isSetOfStringTypeAllowed()
    {
        return !isRestrictedAttributeTypeBitSet(AttributeValueType.SetOfString);
    }

    public boolean isSetOfIntTypeAllowed()
    {
        return !isRestrictedAttributeTypeBitSet(AttributeValueType.SetOfInt);
    }

    public boolean isSetOfDoubleTypeAllowed()
    {
        return !isRestrictedAttributeTypeBitSet(AttributeValueType.SetOfDouble);
    }

    public boolean isEnumOfStringTypeAllowed()
    {
        return !isRestrictedAttributeTypeBitSet(AttributeValueType.EnumOfString);
    }

    public boolean isEnumOfIntTypeAllowed()
    {
        return !isRestrictedAttributeTypeBitSet(AttributeValueType.EnumOfInt);
    }

    /**
     * Like the other annotation-driven checks, this is false when the type has no SystemObject
     * annotation.
     */
    public boolean isExternallyDefinedSupported()
    {
        SystemObject sysObj = this.getMetaDataMgr().getSystemObjectAnnotation(this);
        return (sysObj != null) ? sysObj.externallyDefinedFlagSupported() : false;
    }

    public boolean isSiteSpecificFlagSupported()
    {
        SystemObject sysObj = this.getMetaDataMgr().getSystemObjectAnnotation(this);
        return (sysObj != null) ? sysObj.siteSpecificFlagSupported() : false;
    }

    /**
     * Both this and getStorageScope read the current version, so they throw MetaDataException when
     * no current version resolves.
     */
    public int getStagingMode()
    {
        return this.getCurrentVersion().getStagingMode();
    }

    public int getStorageScope()
    {
        return this.getCurrentVersion().getStorageScope();
    }

    /**
     * Never returns null: a missing versionID or an ID MetaDataMgr cannot resolve both end in
     * MetaDataException.
     */
    public TypeDefinitionVersion getCurrentVersion()
    {
        TypeDefinitionVersion version = null;
        if (this.getVersionID() != null)
        {
            version = this.getMetaDataMgr().getTypeDefinitionVersion(this.getVersionID());
        }
        if (version != null)
        {
            return version;
        }
        throw new MetaDataException("Could not determine the current type definition version for type '"
                + this.getStringRepresentation() + "'.");
    }

    /**
     * Takes the first element of getTypeDefinitionVersionsSorted and throws MetaDataException when
     * the type has no versions.
     */
    public TypeDefinitionVersion getLatestVersion()
    {
        Collection<TypeDefinitionVersion> c = this.getTypeDefinitionVersionsSorted();
        TypeDefinitionVersion version = null;
        if (!c.isEmpty())
        {
            version = c.iterator().next();
        }
        if (version != null)
        {
            return version;
        }
        throw new MetaDataException("Could not determine the latest type definition version for type '"
                + this.getStringRepresentation() + "'.");
    }

    /**
     * Does nothing when the current version already has all three values. Otherwise MetaDataMgr is
     * asked for an existing version with them, and it is reused unless none exists or it is
     * obsolete. A new version is numbered with MetaDataUtils.getNextVersionNumber applied to the
     * latest version's number. The current version must resolve, since getCurrentVersion throws
     * otherwise.
     */
    protected void updateVersion(int aKeyTypeCode, int aStorageScope, int aStagingMode)
    {
        TypeDefinitionVersion v = this.getCurrentVersion();
        if (v != null && v.getKeyTypeCode() == aKeyTypeCode && v.getStorageScope() == aStorageScope
                && v.getStagingMode() == aStagingMode)
        {
            return;
        }

        v = this.getMetaDataMgr().getTypeDefinitionVersion(this, aKeyTypeCode, aStorageScope, aStagingMode);
        // An obsolete version, one that is not current and whose last modification exceeds the
        // maximum latency period, is never reused; a new version is created instead.
        if (v == null || this.isObsolete(v))
        {
            TypeDefinitionVersion latest = this.getLatestVersion();
            int latestNumber = (latest != null) ? MetaDataUtils.getNextVersionNumber(latest.getVersionNumber()) : 1;
            v = this.getMetaDataMgr().createTypeDefinitionVersion(this, latestNumber, aKeyTypeCode, aStorageScope,
                    aStagingMode);
        }
        // Only versionID moves; earlier version rows stay in typeDefinitionVersions.
        this.setVersionID(v.getUUID());
    }

    /**
     * Mode 1 selects the stageable search definition and factory class, and any other value
     * selects the non-stageable pair. getORMClassNames applies the same split to the current
     * version's mode, so both places must change together.
     */
    protected void updateStagingMode(int aStagingMode)
    {
        switch (aStagingMode)
        {
            case 1:
                this.setSearchDefinitionName("stageablecustomobject");
                this.setObjectFactoryName(StageableCustomObjectPO.class.getName());
                break;
            default:
                this.setSearchDefinitionName("nonstageablecustomobject");
                this.setObjectFactoryName(NonStageableCustomObjectPO.class.getName());
        }
    }

    /**
     * The cheap flag checks run first and reject native, preference and key attributes before the
     * value type is tested. Only then is isContentObject called, which goes through MetaDataMgr.
     */
    @SuppressWarnings("javadoc")
    public boolean isLocalizableAttributeSupported(int valueTypeCode, boolean isNative, boolean isKey,
            boolean preference)
    {
        // Native attributes cannot be localizable.
        if (isNative)
        {
            return false;
        }
        // Preference attributes cannot be localizable.
        if (preference)
        {
            return false;
        }
        // Key attributes cannot be localizable.
        if (isKey)
        {
            return false;
        }

        // The value type itself must be localizable.
        if (!MetaDataConstants.isLocalizableValueType(valueTypeCode))
        {
            return false;
        }

        return this.isContentObject();
    }

    /**
     * Sorted on creationDate, with the boolean passed to the relation's getSorted;
     * getLatestVersion relies on this order.
     */
    public Collection<TypeDefinitionVersion> getTypeDefinitionVersionsSorted()
    {
        return typeDefinitionVersions.getSorted(this, "creationDate", false);
    }

    /**
     * The current version is never obsolete; any other version becomes obsolete once MetaDataUtils
     * finds its last modification past the maximum latency period.
     */
    public boolean isObsolete(TypeDefinitionVersion aTypeDefVersion)
    {
        TypeDefinitionVersion current = this.getCurrentVersion();
        return !current.getUUID().equals(aTypeDefVersion.getUUID())
                && MetaDataUtils.isMaxLatencyPeriodExeeded(aTypeDefVersion.getLastModified());
    }

    public String getTypeStorageName()
    {
        return this.getTypeStorageName(this.getCurrentVersion());
    }

    /**
     * Null for system types. Custom types use objectType, plus '|' and the version number when
     * that number is above 1, so type "Foo" gives "Foo" at version 1 and "Foo|3" at version 3.
     */
    public String getTypeStorageName(TypeDefinitionVersion typeDefVer)
    {
        if (!this.isCustomType())
        {
            return null;
        }

        StringBuilder storageName = new StringBuilder(32).append(this.getObjectType());
        if (typeDefVer.getVersionNumber() > 1)
        {
            storageName.append('|').append(typeDefVer.getVersionNumber());
        }
        return storageName.toString();
    }

    /**
     * Gives "class (type)", or the class alone when objectType is null; the MetaDataException
     * messages above use this text.
     */
    public String getStringRepresentation()
    {
        return this.getObjectType() != null ? this.getObjectClass() + " (" + this.getObjectType() + ")" : this
                .getObjectClass();
    }

    /**
     * Custom types get one ORM class chosen by staging mode. System types get the annotation's
     * ormClass, plus ormClass2 unless it is null or Object.class, which serves as the empty
     * marker. Types without an annotation get an empty list.
     */
    public Collection<String> getORMClassNames()
    {
        Collection<String> c = new ArrayList<String>();
        if (this.isCustomType())
        {
            switch (this.getStagingMode())
            {
                case 1:
                    c.add(StageableCustomObjectPO.class.getName());
                    break;
                default:
                    c.add(NonStageableCustomObjectPO.class.getName());
            }
        }
        else
        {
            SystemObject sysObj = this.getMetaDataMgr().getSystemObjectAnnotation(this);
            if (sysObj != null && sysObj.ormClass() != null)
            {
                c.add(sysObj.ormClass().getName());
                Class<?> orm2 = sysObj.ormClass2();
                if (orm2 != null && orm2 != Object.class)
                {
                    c.add(orm2.getName());
                }
            }
        }
        return c;
    }

    /**
     * Custom types are audited under their type name, and system types under their class name.
     */
    protected String createAuditID()
    {
        return this.isCustomType() ? this.getObjectType() : this.getObjectClass();
    }

    /**
     * Builds the audit path under the owning organization, or returns an empty path list when
     * there is none.
     */
    protected List<AuditPath> createAuditPaths()
    {

        OrganizationPO org = (OrganizationPO) this.getOrganization();
        if (org != null)
        {
            return AuditUtils.createAuditPath(org, this);
        }

        return AuditUtils.createEmptyAuditPathList();
    }

    /**
     * Acts only while createdBy is null, setting creator and last modifier to the same user; later
     * calls leave both unchanged.
     */
    public void auditCreationUser()
    {
        if (this.getCreatedBy() == null)
        {
            String userID = AuditUtils.getCurrentUserID();
            this.setCreatedBy(userID);
            this.setLastModifiedBy(userID);
        }
    }

    /**
     * Unlike auditCreationUser, this overwrites lastModifiedBy on every call.
     */
    public void auditModificationUser()
    {
        String userID = AuditUtils.getCurrentUserID();
        this.setLastModifiedBy(userID);
    }

    public String getObjectClass()
    {
        return objectClass.get(this);
    }

    public void setObjectClass(String aValue)
    {
        objectClass.set(this, aValue);
    }

    public String getObjectType()
    {
        return objectType.get(this);
    }

    public void setObjectType(String aValue)
    {
        objectType.set(this, aValue);
    }

    /**
     * Display name and description have no columns of their own; they are stored as extensible
     * attributes under the name from MetaDataConstants.getStorageAttributeName, and the AVContext
     * overloads read or write the value for a given context.
     */
    public String getDisplayName()
    {
        return this.getString(MetaDataConstants.getStorageAttributeName("displayName"));
    }

    public String getDisplayName(AVContext ctx)
    {
        return this.getString(MetaDataConstants.getStorageAttributeName("displayName"), ctx);
    }

    public void setDisplayName(String aDisplayName, AVContext ctx)
    {
        this.putString(MetaDataConstants.getStorageAttributeName("displayName"), aDisplayName, ctx);
    }

    public String getDescription()
    {
        return this.getString(MetaDataConstants.getStorageAttributeName("description"));
    }

    public String getDescription(AVContext ctx)
    {
        return this.getString(MetaDataConstants.getStorageAttributeName("description"), ctx);
    }

    public void setDescription(String aDescription, AVContext ctx)
    {
        this.putString(MetaDataConstants.getStorageAttributeName("description"), aDescription, ctx);
    }

    public String getKeyAttributeDefinitionID()
    {
        return keyAttributeDefinitionID.get(this);
    }

    public void setKeyAttributeDefinitionID(String aValue)
    {
        keyAttributeDefinitionID.set(this, aValue);
    }

    public boolean isReadOnly()
    {
        return readOnlyFlag.get(this);
    }

    public void setReadOnly(boolean aFlag)
    {
        readOnlyFlag.set(this, aFlag);
    }

    public String getSearchDefinitionName()
    {
        return searchDefinitionName.get(this);
    }

    public void setSearchDefinitionName(String aValue)
    {
        searchDefinitionName.set(this, aValue);
    }

    public String getObjectFactoryName()
    {
        return objectFactoryName.get(this);
    }

    public void setObjectFactoryName(String aValue)
    {
        objectFactoryName.set(this, aValue);
    }

    public boolean isVisibleSupported()
    {
        return visibleSupportedFlag.get(this);
    }

    public void setVisibleSupported(boolean aFlag)
    {
        visibleSupportedFlag.set(this, aFlag);
    }

    public boolean isOrderRequiredSupported()
    {
        return orderRequiredSupportedFlag.get(this);
    }

    public void setOrderRequiredSupported(boolean aFlag)
    {
        orderRequiredSupportedFlag.set(this, aFlag);
    }

    public String getStorageName()
    {
        return storageName.get(this);
    }

    public void setStorageName(String aValue)
    {
        storageName.set(this, aValue);
    }

    public boolean isPreference()
    {
        return preferenceFlag.get(this);
    }

    public void setPreference(boolean aFlag)
    {
        preferenceFlag.set(this, aFlag);
    }

    public int getRestrictedTypesBitmask()
    {
        return restrictedTypesBitmask.get(this);
    }

    public void setRestrictedTypesBitmask(int aValue)
    {
        restrictedTypesBitmask.set(this, aValue);
    }

    public String getVersionID()
    {
        return versionID.get(this);
    }

    public void setVersionID(String aValue)
    {
        versionID.set(this, aValue);
    }

    public boolean isToBeDeleted()
    {
        return toBeDeletedFlag.get(this);
    }

    public void setToBeDeleted(boolean aFlag)
    {
        toBeDeletedFlag.set(this, aFlag);
    }

    /**
     * The raw relation includes definitions flagged for deletion, unlike the SQL-based queries
     * above.
     */
    protected Collection<ObjectAttributeDefinitionPO> getAttributeDefinitionPOs()
    {
        return attributeDefinitionPOs.get(this);
    }

    public Collection<ObjectAttributeScopePO> getAttributeScopePOs()
    {
        return attributeScopePOs.get(this);
    }

    public Collection<TypeDefinitionVersion> getTypeDefinitionVersions()
    {
        return typeDefinitionVersions.get(this);
    }

    public String getLastModifiedBy()
    {
        return lastModifiedBy.get(this);
    }

    public void setLastModifiedBy(String aValue)
    {
        lastModifiedBy.set(this, aValue);
    }

    public String getCreatedBy()
    {
        return createdBy.get(this);
    }

    public void setCreatedBy(String aValue)
    {
        createdBy.set(this, aValue);
    }

    public Integer getRetentionDays()
    {
        return retentionDays.get(this);
    }

    public void setRetentionDays(Integer aValue)
    {
        retentionDays.set(this, aValue);
    }

    /**
     * Resolves through the ORM lookup on versionID rather than through MetaDataMgr as
     * getCurrentVersion does.
     */
    protected TypeDefinitionVersion getCurrentVersionPO()
    {
        return currentVersionPO.get(this);
    }
}
