package com.dralelor.beehive.core.internal.domain.meta;

import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeValueDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.internal.audit.AuditUtils;
import com.dralelor.beehive.core.internal.localization.LocaleInformationPO;
import com.dralelor.beehive.core.internal.localization.RegionalSettingsPO;
import com.dralelor.beehive.foundation.quantity.ExtendedDecimalFormat;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMLookup;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ORMCalculatedAttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToManyRelationAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneLookupAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;
import com.dralelor.component.organization.internal.organization.OrganizationPO;
import com.dralelor.core.script.annotations.Localized;
import com.dralelor.core.script.annotations.SystemAttribute;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The Persistent Object class for attribute definitions.
 *
 * @see ObjectAttributeValueDefinitionPO
 * @see ObjectAttributeScopePO
 * @see ObjectTypeDefinitionPO
 * @see ObjectAttributeDefinition
 */
@ORMClass(tableName = "OBJECTATTRIBUTEDEF", factoryClass = ObjectAttributeDefinitionPOFactory.class, audited = true)
public class ObjectAttributeDefinitionPO extends ExtensibleObjectPO implements ObjectAttributeDefinition
{
    /** caching storage attribute name in memory */
    private final ORMCalculatedAttributeAccessor<String> attributeStorageName = new ORMCalculatedAttributeAccessor<String>(this, 0);

    /** caching value type code in memory */
    private final ORMCalculatedAttributeAccessor<Integer> valueTypeCode =
        new ORMCalculatedAttributeAccessor<Integer>(this, 1);

    /** caching localizable flag in memory */
    private final ORMCalculatedAttributeAccessor<Boolean> localizable =
        new ORMCalculatedAttributeAccessor<Boolean>(this, 2);

    /** caching site specific flag in memory */
    private final ORMCalculatedAttributeAccessor<Boolean> siteSpecific =
        new ORMCalculatedAttributeAccessor<Boolean>(this, 3);

    /** the unique attribute ID */
    @ORMAttribute(required = true, audited = true)
    public static AttributeAccessor<String> ID;

    /** the ID of the related object type definition */
    @ORMAttribute(columnType = "VARCHAR(28)")
    public static AttributeAccessor<String> typeDefinitionID;

    /** the ID of the default value definition */
    @ORMAttribute(columnType = "VARCHAR(28)")
    public static AttributeAccessor<String> defaultValueDefinitionID;

    /** key flag */
    @ORMAttribute(audited = true, auditID = "key")
    public static AttributeAccessor<Boolean> keyFlag;

    /** mandatory flag */
    @ORMAttribute(audited = true, auditID = "mandatory-flag")
    public static AttributeAccessor<Boolean> mandatoryFlag;

    /** order required flag */
    @ORMAttribute(audited = true, auditID = "order-required-flag")
    public static AttributeAccessor<Boolean> orderRequiredFlag;

    /** searchable flag */
    @ORMAttribute(audited = true, auditID = "searchable-flag")
    public static AttributeAccessor<Boolean> searchableFlag;

    /** visible flag */
    @ORMAttribute(audited = true, auditID = "visible-flag")
    public static AttributeAccessor<Boolean> visibleFlag;

    /** minimum length required */
    @ORMAttribute(audited = true, auditID = "min-length")
    public static AttributeAccessor<Integer> minLength;

    /** attribute field length */
    @ORMAttribute(audited = true, auditID = "field-length")
    public static AttributeAccessor<Integer> fieldLength;

    /** attribute field height */
    @ORMAttribute(audited = true, auditID = "field-height")
    public static AttributeAccessor<Integer> fieldHeight;

    /** constraing the value unit to be uneditable in the UI */
    public static AttributeAccessor<Boolean> valueUnitReadOnlyFlag;

    /** select multiple flag */
    @ORMAttribute(audited = true, auditID = "select-multiple-flag")
    public static AttributeAccessor<Boolean> selectMultipleFlag;

    /** scale */
    @ORMAttribute(audited = true)
    public static AttributeAccessor<Integer> scale;

    /** minimum value definition */
    @ORMAttribute(audited = true, auditID = "min-value")
    public static AttributeAccessor<Double> minValue;

    /** maximum value definition */
    @ORMAttribute(audited = true, auditID = "max-value")
    public static AttributeAccessor<Double> maxValue;

    /** system (internal) flag */
    @ORMAttribute(audited = true, auditID = "system")
    public static AttributeAccessor<Boolean> internalFlag;

    /** regular expression */
    @ORMAttribute(audited = true)
    public static AttributeAccessor<String> regex;

    /** externally managed flag */
    @ORMAttribute(audited = true, auditID = "externally-managed-flag")
    public static AttributeAccessor<Boolean> externallyManagedFlag;

    /** externally defined flag */
    @ORMAttribute(audited = true, auditID = "externally-defined-flag")
    public static AttributeAccessor<Boolean> externallyDefinedFlag;

    /** the current attribute definition version ID */
    @ORMAttribute(columnType = "VARCHAR(28)")
    public static AttributeAccessor<String> versionID;

    /** to be deleted flag */
    public static AttributeAccessor<Boolean> toBeDeletedFlag;

    /** the relation to the associated type definition */
    @ORMRelation(inverse = "attributeDefinitionPOs",
                 foreignKey = @ORMForeignKey(source = "typeDefinitionID",
                                             target = "UUID"),
                 required = true)
    public static ToOneRelationAccessor<ObjectTypeDefinitionPO> typeDefinition;

    /** the versions of this attribute definition */
    @ORMRelation(inverse = "attributeDefinition",
                 foreignKey = @ORMForeignKey(source = "UUID",
                                             target = "attributeDefinitionID"))
    public static ToManyRelationAccessor<AttributeDefinitionVersion> attributeDefinitionVersions;

    /** the relation to the attribute scope assignments */
    @ORMRelation(inverse = "attributeDefinition",
                 foreignKey = @ORMForeignKey(source = "UUID",
                                             target = "attributeDefinitionID"))
    public static ToManyRelationAccessor<ScopeAttributeAssignmentPO> scopeAssignmentPOs;

    /** the relation to all value definitions */
    @ORMRelation(inverse = "attributeDefinition",
                 foreignKey = @ORMForeignKey(source = "UUID",
                                             target = "attributeDefinitionID"))
    public static ToManyRelationAccessor<ObjectAttributeValueDefinitionPO> valueDefinitions;

    /** tho-one lookup reading the default value definition */
    @ORMLookup(foreignKeyName = "defaultValueDefinitionID", audited = true, auditID = "default-value")
    public static ToOneLookupAccessor<ObjectAttributeValueDefinitionPO> defaultValueDefinitionPO;

    /** the to-one looupp to the current version */
    @ORMLookup(foreignKeyName = "versionID", audited = true, auditID = "definition")
    public static ToOneLookupAccessor<AttributeDefinitionVersion> currentVersionPO;

    //---------------------------------------------------------------------------------------------------------------
    //
    //  ObjectAttributeDefinition interface implementation
    //
    //---------------------------------------------------------------------------------------------------------------

    /**
     * at runtime, gets internalDisplayName of SystemAttribute which in the current locale
     * if SystemAttribute does not exist, returns null
     */
    @Override
    public String getInternalDisplayName()
    {
        SystemAttribute sysAttr = null;
        sysAttr = getMetaDataMgr().getSystemAttributeAnnotation(this);
        if (sysAttr == null)
        {
            return null;
        }

        // An annotation without localized names yields a display name built from the ID. This
        // applies whatever the request locale is.
        Localized[] names = sysAttr.displayName();
        if (names.length == 0)
        {
            return MetaDataBuilder.buildDisplayName(LegacyUtils.safeGet(getID()));
        }

        // Keys are locale IDs. A duplicate locale in the annotation keeps the last text given for
        // it.
        HashMap<String, String> map = new HashMap<String, String>();
        for (int j = 0; j < names.length; j++)
        {
            map.put(MetaDataBuilder.getLocale(names[j].locale()).getLocaleID(), names[j].text());
        }
        // Outside a request, or when the request has no locale or locale ID, the "default" entry
        // is used. That entry is null if the annotation has no default locale.
        Request request = Request.getCurrent();
        if (request == null)
        {
            return map.get("default");
        }

        // It's still possible for the request to exist but the locale to not be set.
        if (request.getLocale() == null)
        {
            return map.get("default");
        }

        if (request.getLocale().getLocaleID() == null)
        {
            return map.get("default");
        }

        String localeID = request.getLocale().getLocaleID();
        // A locale with no own entry falls back to "default". The lookup uses the exact locale ID
        // only and does not try a parent locale.
        return map.get(localeID) != null ? map.get(localeID) : map.get("default");

    }

    /**
     * gets internalDisplayName of SystemAttribute which in the given context. If the context is
     * null, null is returned.
     */
    @Override
    public String getInternalDisplayName(AVContext context)
    {
        SystemAttribute sysAttr = null;
        sysAttr = getMetaDataMgr().getSystemAttributeAnnotation(this);
        if (sysAttr == null)
        {
            return null;
        }

        Localized[] names = sysAttr.displayName();
        if (names.length == 0)
        {
            return MetaDataBuilder.buildDisplayName(LegacyUtils.safeGet(getID()));
        }

        HashMap<String, String> map = new HashMap<String, String>();
        for (int j = 0; j < names.length; j++)
        {
            map.put(MetaDataBuilder.getLocale(names[j].locale()).getLocaleID(), names[j].text());
        }

        // Unlike the request based variant, this one matches the context ID exactly and never
        // falls back to "default". A null context gives null.
        if (context != null)
        {
            return map.get(context.getContextID());
        }
        else
        {
            return null;
        }
    }

    /**
     * @see ObjectAttributeDefinition#getAttributeListIdentifier()
     */
    @Override
    public String getAttributeListIdentifier()
    {
        return AttributeListIdentifierHelper.getAttributeListIdentifier(getDisplayName(), getID(), isInternal());
    }

    /**
     * @see ObjectAttributeDefinition#getHTMLAttributeListIdentifier()
     */
    @Override
    public String getHTMLAttributeListIdentifier()
    {
        return StringEscapeUtils.escapeHtml4(getAttributeListIdentifier());
    }

    /**
     * @see ObjectAttributeDefinition#getDisplayName()
     */
    @Override
    public String getDisplayName()
    {
        // A stored display name wins. Only when none is stored does the SystemAttribute annotation
        // supply one.
        String displayName = getString(MetaDataConstants.getStorageAttributeName("displayName"));
        return displayName == null ? getInternalDisplayName() : displayName;
    }

    /**
     * @see ObjectAttributeDefinition#getJSSafeDisplayName()
     */
    @Override
    public String getJSSafeDisplayName()
    {
        String displayName = getDisplayName();
        // Each single quote is escaped with a backslash for use inside JavaScript single-quoted
        // strings. Example: "it's" becomes "it\'s".
        return displayName == null ? null : displayName.replaceAll("'", "\\\\'");
    }

    /**
     * @see ObjectAttributeDefinition#getHTMLDisplayName()
     */
    @Override
    public String getHTMLDisplayName()
    {
        return StringEscapeUtils.escapeHtml4(getDisplayName());
    }

    /**
     * @see ObjectAttributeDefinition#getDisplayName(AVContext)
     */
    @Override
    public String getDisplayName(AVContext context)
    {
        String displayName = getString(MetaDataConstants.getStorageAttributeName("displayName"), context);
        return displayName == null ? getInternalDisplayName(context) : displayName;
    }

    /**
     * @see ObjectAttributeDefinition#setDisplayName(String, AVContext)
     */
    @Override
    public void setDisplayName(String aDisplayName, AVContext context)
    {
        // A display name equal to the built-in internal name, or null, is stored as null.
        // getDisplayName then keeps falling back to the internal name, even if that name changes
        // later.
        if (aDisplayName != null && !aDisplayName.equals(getInternalDisplayName(context)))
        {
            putString(MetaDataConstants.getStorageAttributeName("displayName"), aDisplayName, context);
            onChange();
        }
        else
        {
            putString(MetaDataConstants.getStorageAttributeName("displayName"), null, context);
            onChange();
        }
    }

    /**
     * Flag indicating if this attribute needs to be hidden from UI.
     * @return flag indicating if this attribute needs to be hidden from UI
     */
    public boolean isHidden()
    {
        SystemAttribute sysAttr = null;
        sysAttr = getMetaDataMgr().getSystemAttributeAnnotation(this);
        return sysAttr != null ? sysAttr.hidden() : false;
    }

    /**
     * Flag indicating whether the value list is fixed.
     * @return flag indicating whether the value list is fixed
     */
    public boolean isImmutableValueList()
    {
        SystemAttribute sysAttr = null;
        sysAttr = getMetaDataMgr().getSystemAttributeAnnotation(this);

        // if SystemAttribute set immutableValueList = true or reservedEnumOfInt is not set (i.e it is not an enumeration
        // of int),
        // it is also immutableValueList
        if (sysAttr != null && (sysAttr.immutableValueList() || sysAttr.reservedEnumOfInt() == 0))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Return the number of reserved values of an enumeration of int. Values greater than this number can be
     * customized by the user.
     */
    public Integer getReservedEnumOfInt()
    {
        SystemAttribute sysAttr = null;
        sysAttr = getMetaDataMgr().getSystemAttributeAnnotation(this);

        // Returns null when there is no annotation. Callers must therefore treat null and 0 as
        // distinct cases.
        return sysAttr != null ? new Integer(sysAttr.reservedEnumOfInt()) : null;
    }

    /**
     * Return whether the given value lies within the reserved values of an enumeration of int.
     */
    public boolean isReservedEnumOfIntValue(Integer value)
    {
        Integer reserved = getReservedEnumOfInt();
        // With 0 or fewer reserved values, nothing counts as reserved. Example: with 10 reserved
        // values, 1 through 10 are reserved and 11 is customizable.
        if (reserved != null && value != null && reserved.intValue() > 0)
        {
            return value.intValue() <= reserved.intValue();
        }
        else
        {
            return false;
        }
    }

    /**
     * Return whether the given value belongs to the immutable value definitions.
     */
    public boolean isInImmutableValueDefinitions(Object value)
    {
        // A null value is never treated as immutable. An immutable list makes every non-null value
        // immutable.
        if (value == null)
        {
            return false;
        }
        if (isImmutableValueList())
        {
            return true;
        }

        // If the Attribute is an enumeration of int, we need to check whether value is a reserved one.
        if (31 == getValueTypeCode() && isReservedEnumOfIntValue((Integer) value))
        {
            return true;
        }
        return false;
    }

    /**
     * Return the value definitions that can be customized.
     */
    public Collection<ObjectAttributeValueDefinitionPO> getCustomizableValueDefinitions()
    {
        // Non-internal attributes expose all value definitions as customizable. Internal ones
        // exclude any value that counts as immutable.
        if (!isInternal())
        {
            return getValueDefinitions();
        }

        Collection<ObjectAttributeValueDefinitionPO> result = new ArrayList<ObjectAttributeValueDefinitionPO>();
        for (ObjectAttributeValueDefinitionPO valueDef : getValueDefinitions())
        {
            if (isInImmutableValueDefinitions(valueDef.getValue()))
            {
                continue;
            }
            result.add(valueDef);
        }
        return result;
    }

    /**
     * @see ObjectAttributeDefinition#isLocalizationSupported()
     */
    @Override
    public boolean isLocalizationSupported()
    {
        // Whether localization is supported depends on the type definition combined with the value
        // type, native status, key flag and preference status.
        return getTypeDefinition().isLocalizableAttributeSupported(getValueTypeCode(), isNative(), isKey(),
                        isPreferenceAttribute());
    }

    /**
     * @see ObjectAttributeDefinition#isNative()
     */
    @Override
    public boolean isNative()
    {
        // isNative is true if the flag direct=true and localizable=false in SystemAttribute annotation.
        SystemAttribute sysAttr = getMetaDataMgr().getSystemAttributeAnnotation(this);
        // An annotation decides native status through direct and localizable. Without an
        // annotation, only key attributes are native.
        if (sysAttr != null)
        {
            return sysAttr.direct() && !sysAttr.localizable();
        }

        return this.isKey();
    }

    /**
     * Return whether this attribute is a private system attribute.
     */
    public boolean isPrivate()
    {
        return getMetaDataMgr().isPrivateSystemAttribute(this);
    }

    /**
     * @see ObjectAttributeDefinition#isDeprecated()
     */
    @Override
    public boolean isDeprecated()
    {
        return getMetaDataMgr().isDeprecatedSystemAttribute(this);
    }

    /**
     * Flag indicating if this attribute is searchable on the database.
     * @return flag indicating if this attribute is searchable on the database
     */
    @Override
    public boolean isQueryable()
    {
        SystemAttribute sysAttr = getMetaDataMgr().getSystemAttributeAnnotation(this);

        // without a SystemAttribute annotation the value type decides
        return sysAttr != null ? sysAttr.queryable() : MetaDataConstants.isQueryableValueType(getValueTypeCode());
    }

    /**
     * Flag indicating if this attribute is read-only from CAPI
     * @return flag indicating if this attribute is read-only from CAPI
     */
    @Override
    public boolean isReadOnly()
    {
        SystemAttribute sysAttr = getMetaDataMgr().getSystemAttributeAnnotation(this);
        return sysAttr != null ? sysAttr.readOnly() : false;
    }

    /**
     * Return the name of this object when it is stored in a non-typed storage.
     * @return the name of this object when it is stored in a non-typed storage
     */
    @Override
    public String getStorageName()
    {
        SystemAttribute sysAttr = getMetaDataMgr().getSystemAttributeAnnotation(this);
        if (sysAttr != null)
        {
            // An empty capiName in the annotation falls back to the attribute ID.
            return sysAttr.capiName().length() > 0 ? sysAttr.capiName() : LegacyUtils.safeGet(getID());
        }
        else
        {
            return LegacyUtils.safeGet(getID());
        }
    }

    /**
     * Return the name of this object when it is stored in a non-typed storage.
     * @return the name of this object when it is stored in a non-typed storage
     */
    @Override
    public String getAttributeStorageName()
    {
        // A null storage name is not cached, so native, non site specific attributes go through
        // the full calculation on every call.
        if (attributeStorageName.get() == null)
        {
            String storageName = getAttributeStorageName(getCurrentVersion());
            if (storageName == null)
            {
                return null;
            }
            attributeStorageName.set(storageName);
        }
        return attributeStorageName.get();
    }

    /**
     * Return the name of this object when it is stored in a non-typed storage for the given version.
     * @return the name of this object when it is stored in a non-typed storage for the given version
     */
    @Override
    public String getAttributeStorageName(AttributeDefinitionVersion version)
    {
        // always return null if the attribute is a direct attribute; except it's a site specific attribute.
        if (isNative() && !isSiteSpecific())
        {
            return null;
        }

        // the internal storage name consists of the storage name and, for versions greater than 1,
        // a suffix that designates the version of the attribute definition.
        StringBuilder storageName = new StringBuilder(32)
            .append(getStorageName());
        // Because version 1 has no suffix, values stored before any versioning remain readable
        // under the plain name.
        if (version.getVersionNumber() > 1)
        {
            storageName.append('|').append(version.getVersionNumber());
        }

        // internal attributes get the prefixed internal storage name
        return this.isInternal() ? MetaDataConstants.getStorageAttributeName(storageName.toString()) : storageName
                        .toString();
    }

    /**
     * @see ObjectAttributeDefinition#getDeclaringClassName()
     */
    @Override
    public String getDeclaringClassName()
    {
        return getMetaDataMgr().getDeclaringClassName(this);
    }

    /**
     * Return the display name of the value type (e.g. "String").
     * @return the display name of the value type (e.g. "String")
     */
    @Override
    public String getValueTypeName()
    {
        return MetaDataConstants.getValueTypeNameByTypeCode(getValueTypeCode());
    }

    /**
     * Return the value definition matching the given value. A value definition is considered to match the value if its
     * ID equals the string representation of the value.
     * @param value
     *            the value
     * @return the value definition matching the given value or <code>null</code> in case no matching value definition
     *         exists
     */
    @Override
    public ObjectAttributeValueDefinition getValueDefinition(Object value)
    {
        // Values match on the ID string, so the value's toString must produce the same text as the
        // definition ID. Example: Integer 5 matches ID "5".
        if ((value != null) && (getValueDefinitions().size() > 0))
        {
            String id = value.toString();

            for (ObjectAttributeValueDefinition valueDef : getValueDefinitions())
            {
                if (LegacyUtils.safeGet(valueDef.getID()).equals(id))
                {
                    return valueDef;
                }
            }
        }

        return null;
    }

    /**
     * @see ObjectAttributeDefinition#getDisplayValue(Object)
     */
    @Override
    public String getDisplayValue(Object value)
    {
        String displayValue = null;
        ObjectAttributeValueDefinition valueDef = getValueDefinition(value);
        if (valueDef != null)
        {
            displayValue = valueDef.getDisplayValue();
        }
        if (displayValue == null)
        {
            // Without a matching definition or display value, the value's string form is used. A
            // null value gives an empty string, never null.
            displayValue = value != null ? value.toString() : "";
        }
        return displayValue;
    }

    /**
     * Return the default value definition of this object. In case none is defined, <code>null</code> is returned.
     * @return the default value definition of this object or <code>null</code>
     * @see ObjectAttributeValueDefinition
     */
    @Override
    public ObjectAttributeValueDefinition getDefaultValueDefinition()
    {
        // The definition is loaded by primary key on every call, using the stored ID.
        if (getDefaultValueDefinitionID() == null)
        {
            return null;
        }
        else
        {
            return getValueFactory().getObjectByPrimaryKey(LegacyUtils.safeGet(getDefaultValueDefinitionID()));
        }
    }

    /**
     * Set the default value definition.
     * @param aValue
     *            the default value definition of this object
     * @see ObjectAttributeValueDefinition
     */
    @Override
    public void setDefaultValueDefinition(ObjectAttributeValueDefinition aValue)
    {
        // Only the UUID is stored. A null argument is not accepted here because getUUID is called
        // on it directly.
        setDefaultValueDefinitionID(aValue.getUUID());
    }

    /**
     * Return an iterator over the related value definitions sorted by position in ascending order.
     * @return an iterator over the related value definitions
     * @see ObjectAttributeValueDefinition
     */
    @Override
    public Iterator<?> createSortedValueDefinitionsIterator()
    {
        return getSortedValueDefinitions().iterator();
    }

    /**
     * Return the related value definitions sorted by position in ascending order.
     * @return the related value definitions
     * @see ObjectAttributeValueDefinition
     */
    @Override
    public Collection<?> getSortedValueDefinitions()
    {
        // The collection is sorted ascending by the value definitions' position attribute.
        return getRelatedObjectsSorted("valueDefinitions", "position", true);
    }

    /**
     * Return whether this attribute is member of the given scope.
     * @return whether this attribute is member of the given scope
     * @see ObjectAttributeScope
     */
    @Override
    public boolean isInAttributeScopes(ObjectAttributeScope aScope)
    {
        for (ScopeAttributeAssignmentPO assignment : getScopeAssignmentPOs())
        {
            // A scope matches on UUID, so two scope objects with the same UUID count as the same
            // scope.
            if (aScope.getUUID().equals(LegacyUtils.safeGet(assignment.getAttributeScopeID())))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Return the number of attribute scopes associated with this attribute definition.
     * @return the number of attribute scopes associated with this attribute definition
     */
    @Override
    public int getAttributeScopesCount()
    {
        return getAttributeScopes().size();
    }

    /**
     * Return an iterator over the related attribute scopes.
     * @return an iterator over the related attribute scopes
     * @see ObjectAttributeScopePO
     */
    @Override
    public Iterator<ObjectAttributeScopePO> createAttributeScopesIterator()
    {
        return getAttributeScopes().iterator();
    }

    /**
     * Return the attribute scopes this attribute definition is assigned to.
     * @return the attribute scopes this attribute definition is assigned to
     * @see ObjectAttributeScopePO
     */
    public Collection<ObjectAttributeScopePO> getAttributeScopes()
    {
        ArrayList<ObjectAttributeScopePO> result = new ArrayList<ObjectAttributeScopePO>();
        for (ScopeAttributeAssignmentPO assignment : getScopeAssignmentPOs())
        {
            // Assignments whose scope no longer resolves are skipped. The count can therefore be
            // lower than the number of assignments.
            ObjectAttributeScopePO scope = assignment.getAttributeScopePO();
            if (scope != null)
            {
                result.add(scope);
            }
        }
        return result;
    }

    /**
     * Return whether this attribute definition represents a value set.
     * @return whether this attribute definition represents a value set or a single attribute value
     */
    @Override
    public boolean isSetOfValueType()
    {
        return MetaDataConstants.isSetOfValueType(getValueTypeCode());
    }

    /**
     * Return whether this attribute definition represents an enumeration value type.
     * @return whether this attribute definition represents an enumeration value type
     */
    @Override
    public boolean isEnumValueType()
    {
        return MetaDataConstants.isEnumValueType(getValueTypeCode());
    }

    /**
     * @see ObjectAttributeDefinition#isMultiValueType()
     */
    @Override
    public boolean isMultiValueType()
    {
        // For enumerations, the select multiple flag decides. For other types, the value type
        // alone decides.
        if (isEnumValueType())
        {
            return isSelectMultiple();
        }
        return isSetOfValueType();
    }

    /**
     * Return whether a value unit can be defined for this attribute definition.
     * @return whether a value unit can be defined
     */
    @Override
    public boolean isValueUnitDefinitionSupported()
    {
        return MetaDataConstants.isValueUnitDefinitionSupported(getValueTypeCode());
    }

    /**
     * Return whether a regular expression can be defined for this attribute definition.
     * @return whether a regular expression can be defined
     */
    public boolean isRegexDefinitionSupported()
    {
        return getValueTypeCode() == MetaDataConstants.VALUE_TYPE_STRING;
    }

    /**
     * Return whether a minimum length can be defined for this attribute definition.
     * @return whether a minimum length can be defined
     */
    public boolean isMinLengthDefinitionSupported()
    {
        return getValueTypeCode() == MetaDataConstants.VALUE_TYPE_STRING;
    }

    /**
     * Return whether a field height can be defined for this attribute definition.
     * @return whether a field height can be defined
     */
    public boolean isFieldHeightDefinitionSupported()
    {
        return MetaDataConstants.isFieldHeightDefinitionSupported(getValueTypeCode());
    }

    /**
     * Return whether a field length can be defined for this attribute definition.
     * @return whether a field length can be defined
     */
    public boolean isFieldLengthDefinitionSupported()
    {
        return MetaDataConstants.isFieldLengthDefinitionSupported(getValueTypeCode());
    }

    /**
     * Return whether a numeric value range (minimum value, maximum value) can be defined for this attribute definition.
     * @return whether a numeric value range can be defined
     */
    @Override
    public boolean isNumericValueRangeDefinitionSupported()
    {
        return MetaDataConstants.isNumericValueRangeDefinitionSupported(getValueTypeCode());
    }

    /**
     * Return whether a scale can be defined for this attribute definition.
     * @return whether a scale can be defined
     */
    public boolean isScaleDefinitionSupported()
    {
        return MetaDataConstants.isScaleDefinitionSupported(getValueTypeCode());
    }

    /**
     * @see ObjectAttributeDefinition#isPreferenceAttribute()
     */
    @Override
    public boolean isPreferenceAttribute()
    {
        // Preference status comes entirely from the owning type definition.
        return getTypeDefinition().isPreference();
    }

    /**
     * Return whether a preference default value can be defined for this attribute definition.
     * @return whether a preference default value definition is supported
     */
    public boolean isPreferenceDefaultValueDefinitionSupported()
    {
        return MetaDataConstants.isPreferenceDefaultValueDefinitionSupported(getValueTypeCode());
    }

    /**
     * Get a format pattern for the given locale and the scale of this attribute definition. Note that this format
     * contains information about the positive value and the negative value separated by a semicolon.
     * @param locale
     *            the locale for which to return the format
     * @return a format pattern for this attribute definition scale and the given locale or <code>null</code> if no
     *         regional settings are assigned to the locale
     * @see ExtendedDecimalFormat#ExtendedDecimalFormat(String)
     */
    public String getDecimalFormatter(LocaleInformationPO locale)
    {
        // A locale without default regional settings has no format pattern at all.
        if (locale.getDefaultRegionalSettings() == null)
        {
            return null;
        }
        RegionalSettingsPO settings = locale.getDefaultRegionalSettings();

        // Each missing regional setting falls back to a fixed default: "#,##0.00" for positive
        // values, "-#,##0.00" for negative values, "." for grouping and "," for decimals.
        String nepattern = settings.getRegionalAttribute("decimalNegativePattern");
        if (nepattern == null)
        {
            nepattern = "-#,##0.00";
        }
        String popattern = settings.getRegionalAttribute("decimalPositivePattern");
        if (popattern == null)
        {
            popattern = "#,##0.00";
        }
        String groupSep = settings.getRegionalAttribute("decimalGroupingCharacter");
        if (groupSep == null)
        {
            groupSep = ".";
        }
        String decSep = settings.getRegionalAttribute("decimalDecimalSeparator");
        if (decSep == null)
        {
            decSep = ",";
        }
        // The pattern holds the positive and negative parts joined by ';'.
        ExtendedDecimalFormat format = new ExtendedDecimalFormat(popattern + ";" + nepattern);
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(settings.getLocale().getJavaLocale());
        // Only the first character of each separator setting is used. An empty setting would make
        // charAt throw.
        decimalFormatSymbols.setGroupingSeparator(groupSep.charAt(0));
        decimalFormatSymbols.setDecimalSeparator(decSep.charAt(0));
        format.setDecimalFormatSymbols(decimalFormatSymbols);

        // Integer types drop the minimum fraction digits. Other types take the minimum from the
        // scale only when a scale is set; otherwise the patterns' own digits apply.
        if (MetaDataConstants.isIntegerValueType(getValueTypeCode()))
        {
            format.setMinimumFractionDigits(0);
        }
        else if (getScaleObj() != null)
        {
            format.setMinimumFractionDigits(getScale());
        }
        return format.toPattern();
    }

    /**
     * @see ObjectAttributeDefinition#getValueTypeCode()
     */
    @Override
    public int getValueTypeCode()
    {
        // Computed once from the current version and then cached until onChange clears it. The
        // same applies to localizable and siteSpecific below.
        if (valueTypeCode.get() == null)
        {
            valueTypeCode.set(new Integer(getCurrentVersion().getValueTypeCode()));
        }
        return valueTypeCode.get().intValue();
    }

    /**
     * Flag indicating if this is a localizable attribute definition.
     */
    @Override
    public boolean isLocalizable()
    {
        if (localizable.get() == null)
        {
            localizable.set(new Boolean(getCurrentVersion().isLocalizable()));
        }
        return localizable.get().booleanValue();
    }

    /**
     * Flag indicating if this is a sitespecific attribute definition.
     */
    @Override
    public boolean isSiteSpecific()
    {
        if (siteSpecific.get() == null)
        {
            siteSpecific.set(new Boolean(getCurrentVersion().isSiteSpecific()));
        }
        return siteSpecific.get().booleanValue();
    }

    /**
     * returns the current version of this attribute definition.
     * @exception MetaDataException
     *                when no current version is set.
     */
    @Override
    public AttributeDefinitionVersion getCurrentVersion() throws MetaDataException
    {
        AttributeDefinitionVersion version = null;
        // A version ID that is null, or that does not resolve, makes this method throw rather than
        // return null.
        if (getVersionID() != null)
        {
            version = getMetaDataMgr().getAttributeDefinitionVersion(getVersionID());
        }
        if (version != null)
        {
            return version;
        }

        throw new MetaDataException("Could not determine the current attribute definition version for attribute '"
                        + getID() + "' of type '" + getTypeDefinition().getStringRepresentation() + "'.");
    }

    /**
     * returns the latest version of this attribute definition.
     * @exception MetaDataException
     *                when no latest version is set.
     */
    public AttributeDefinitionVersion getLatestVersion()
    {
        AttributeDefinitionVersion version = null;
        // The versions are sorted newest first by creation date, so the first element is the
        // latest version. An empty collection makes this method throw.
        Collection<AttributeDefinitionVersion> c = getAttributeDefinitionVersionsSorted();
        if (!c.isEmpty())
        {
            version = c.iterator().next();
        }
        if (version != null)
        {
            return version;
        }

        throw new MetaDataException("Could not determine the latest attribute definition version for attribute '"
                        + getID() + "' of type '" + getTypeDefinition().getStringRepresentation() + "'.");
    }

    /**
     * updates the version of this attribute definition. If the current version context does not match the given
     * context, a new version is created.
     */
    protected void updateVersion(int valueTypeCode, boolean localizable, boolean siteSpecific)
    {
        // getCurrentVersion throws a MetaDataException instead of returning null, so this method
        // needs versionID to reference an existing version before it is called.
        AttributeDefinitionVersion version = getCurrentVersion();

        // check if current context settings matches current version.
        // if not select or create one.
        if (version == null || !isCompatible(valueTypeCode, localizable, siteSpecific))
        {
            version = getMetaDataMgr().getAttributeDefinitionVersion(this, valueTypeCode, localizable, siteSpecific);
            // An obsolete version is one that is not current and whose last modification lies
            // beyond the maximum latency period. It is never reused, so a fresh version with the
            // next number takes its place.
            if (version == null || isObsolete(version))
            {
                AttributeDefinitionVersion latest = getLatestVersion();
                // The new number is derived from the newest version by creation date. If there is
                // none, numbering starts at 1.
                int latestNumber = latest != null ? MetaDataUtils.getNextVersionNumber(latest.getVersionNumber()) : 1;
                version = getMetaDataMgr().createAttributeDefinitionVersion(this, latestNumber, valueTypeCode,
                                localizable, siteSpecific);
            }
            else
            {
                // Touching the reused version refreshes its last modified time. This keeps it from
                // counting as obsolete on a later switch back to it.
                version.touch();
            }
            // Pointing versionID at a different version does not itself clear the cached
            // calculated values; they are reset only through onChange.
            setVersionID(version.getUUID());
        }
    }

    /**
     * checks if the definition is compatible with the given context.
     * @see ObjectAttributeDefinition
     */
    @Override
    public boolean isCompatible(int valueTypeCode, boolean localizable, boolean siteSpecific)
    {
        // These three settings together identify a version. Any single mismatch makes the
        // definition incompatible with the requested context.
        if (getValueTypeCode() != valueTypeCode)
        {
            return false;
        }
        else if (isLocalizable() != localizable)
        {
            return false;
        }
        else if (isSiteSpecific() != siteSpecific)
        {
            return false;
        }
        return true;
    }

    /**
     * returns the attribute definition versions ordered by creation date from newest to oldest creation date.
     */
    @Override
    public Collection<AttributeDefinitionVersion> getAttributeDefinitionVersionsSorted()
    {
        // false sorts descending, so the newest creation date comes first.
        return attributeDefinitionVersions.getSorted(this, "creationDate", false);
    }

    /**
     * check if attribute definition version has become obsolete, i.e. it is not the current version and has exceeded
     * the max latency period, see {@link MetaDataUtils#isMaxLatencyPeriodExeeded}
     * @param version
     *            attribute definition version
     * @return true if attribute definition version is obsolete
     */
    @Override
    public boolean isObsolete(AttributeDefinitionVersion version)
    {
        AttributeDefinitionVersion current = getCurrentVersion();

        // The current version is never obsolete, however old it is.
        return !current.getUUID().equals(version.getUUID())
                        && MetaDataUtils.isMaxLatencyPeriodExeeded(version.getLastModified());
    }

    /**
     * Return the metadata manager instance.
     * @return the metadata manager instance
     */
    private MetaDataMgrImpl getMetaDataMgr()
    {
        return (MetaDataMgrImpl) NamingMgr.getInstance().lookupManager("MetaDataMgr");
    }

    /**
     * Return the value definition factory instance.
     * @return the value definition factory instance
     * @see ObjectAttributeValueDefinitionPOFactory
     */
    private ObjectAttributeValueDefinitionPOFactory getValueFactory()
    {
        return (ObjectAttributeValueDefinitionPOFactory) NamingMgr.getInstance()
            .lookupFactory(ObjectAttributeValueDefinitionPO.class);
    }

    /**
     * @see ObjectAttributeDefinition#getObjectTypeDefinition()
     */
    @Override
    public ObjectTypeDefinition getObjectTypeDefinition()
    {
        // This method always returns null; the type definition itself is available through
        // getTypeDefinition.
        return null;
    }

    /**
     * @see com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO#onChange()
     */
    @Override
    public void onChange()
    {
        // The cached storage name, value type code, localizable and site specific flags are all
        // derived from the current version, so every change clears them and the next read
        // recomputes them from the version then referenced by versionID.
        super.onChange();
        // reset cached values.
        attributeStorageName.set(null);
        valueTypeCode.set(null);
        localizable.set(null);
        siteSpecific.set(null);
    }

    protected String createAuditID()
    {
        return getID();
    }

    protected List<AuditPath> createAuditPaths()
    {
        // Audit paths need both the organization and the type definition. If either is missing, an
        // empty path list is returned.
        OrganizationPO org = (OrganizationPO) getOrganization();
        if (org != null)
        {
            ObjectTypeDefinitionPO otd = getTypeDefinition();
            if (otd != null)
            {
                return AuditUtils.createAuditPaths(org, this, otd);
            }
        }

        return AuditUtils.createEmptyAuditPathList();
    }

    //---------------------------------------------------------------------------------------------------------------
    //
    //  ObjectAttributeDefinition accessor methods
    //
    //---------------------------------------------------------------------------------------------------------------

    // @see ObjectAttributeDefinition#getID()
    @Override
    public String getID()
    {
        return ID.get(this);
    }

    /**
     * @see ObjectAttributeDefinition#getJSSafeID()
     */
    @Override
    public String getJSSafeID()
    {
        String id = getID();
        // Same quote escaping as the display name. A null ID stays null.
        return id == null ? null : id.replaceAll("'", "\\\\'");
    }

    /**
     * @see ObjectAttributeDefinition#getHTMLID()
     */
    @Override
    public String getHTMLID()
    {
        return StringEscapeUtils.escapeHtml4(getID());
    }

    /**
     * @see ObjectAttributeDefinition#setID(java.lang.String)
     */
    @Override
    public void setID(String aValue)
    {
        ID.set(this, aValue);
    }

    public String getTypeDefinitionID()
    {
        return typeDefinitionID.get(this);
    }

    public void setTypeDefinitionID(String aValue)
    {
        typeDefinitionID.set(this, aValue);
    }

    public String getDefaultValueDefinitionID()
    {
        return defaultValueDefinitionID.get(this);
    }

    public void setDefaultValueDefinitionID(String aValue)
    {
        defaultValueDefinitionID.set(this, aValue);
    }

    // @see ObjectAttributeDefinition#getDescription()
    @Override
    public String getDescription()
    {
        return getString(MetaDataConstants.getStorageAttributeName("description"));
    }

    // @see ObjectAttributeDefinition #getDescription(AVContext)
    @Override
    public String getDescription(AVContext context)
    {
        return getString(MetaDataConstants.getStorageAttributeName("description"), context);
    }

    /**
     * @see ObjectAttributeDefinition#setDescription(java.lang.String, AVContext)
     */
    @Override
    public void setDescription(String aDescription, AVContext context)
    {
        putString(MetaDataConstants.getStorageAttributeName("description"), aDescription, context);
    }

    /**
     * @see ObjectAttributeDefinition#getUnit()
     */
    @Override
    public String getUnit()
    {
        return getString(MetaDataConstants.getStorageAttributeName("unit"));
    }

    /**
     * @see ObjectAttributeDefinition#getUnit(AVContext)
     */
    @Override
    public String getUnit(AVContext context)
    {
        return getString(MetaDataConstants.getStorageAttributeName("unit"), context);
    }

    /**
     *@see ObjectAttributeDefinition#setUnit(String, AVContext)
     */
    @Override
    public void setUnit(String aUnit, AVContext context)
    {
        putString(MetaDataConstants.getStorageAttributeName("unit"), aUnit, context);
    }

    //  @see ObjectAttributeDefinition#isKey()
    @Override
    public boolean isKey()
    {
        return keyFlag.get(this);
    }

    public void setKey(boolean aFlag)
    {
        keyFlag.set(this, aFlag);
    }

    //  @see ObjectAttributeDefinition#isMandatory()
    @Override
    public boolean isMandatory()
    {
        return mandatoryFlag.get(this);
    }

    // @see ObjectAttributeDefinition#setMandatory(boolean)
    @Override
    public void setMandatory(boolean aFlag)
    {
        mandatoryFlag.set(this, aFlag);
    }

    // @see ObjectAttributeDefinition#isOrderRequired()
    @Override
    public boolean isOrderRequired()
    {
        return orderRequiredFlag.get(this);
    }

    // @see ObjectAttributeDefinition#setOrderRequired(boolean)
    @Override
    public void setOrderRequired(boolean aFlag)
    {
        orderRequiredFlag.set(this, aFlag);
    }

    // @see ObjectAttributeDefinition#isSearchable()
    @Override
    public boolean isSearchable()
    {
        return searchableFlag.get(this);
    }

    // @see ObjectAttributeDefinition#setSearchable(boolean)
    @Override
    public void setSearchable(boolean aFlag)
    {
        searchableFlag.set(this, aFlag);
    }

    // @see ObjectAttributeDefinition#isVisible()
    @Override
    public boolean isVisible()
    {
        return visibleFlag.get(this);
    }

    // @see ObjectAttributeDefinition#setVisible(boolean)
    @Override
    public void setVisible(boolean aFlag)
    {
        visibleFlag.set(this, aFlag);
    }

    // @see ObjectAttributeDefinition#getMinLength()
    @Override
    public int getMinLength()
    {
        // safeGet is used for the primitive getters here and in the field length, field height,
        // scale, minimum value and maximum value getters. Each has an Obj variant that can return
        // null when no value is set.
        return minLength.safeGet(this);
    }

    /**
     * @see ObjectAttributeDefinition#setMinLength(java.lang.Integer)
     */
    @Override
    public void setMinLength(Integer aValue)
    {
        minLength.set(this, aValue);
    }

    // @see ObjectAttributeDefinition#getMinLengthObj()
    @Override
    public Integer getMinLengthObj()
    {
        return minLength.get(this);
    }

    // @see ObjectAttributeDefinition#getFieldLength()
    @Override
    public int getFieldLength()
    {
        return fieldLength.safeGet(this);
    }

    // @see ObjectAttributeDefinition#setFieldLength(java.lang.Integer)
    @Override
    public void setFieldLength(Integer aValue)
    {
        fieldLength.set(this, aValue);
    }

    // @see ObjectAttributeDefinition#getFieldLengthObj()
    @Override
    public Integer getFieldLengthObj()
    {
        return fieldLength.get(this);
    }

    // @see ObjectAttributeDefinition#getFieldHeight()
    @Override
    public int getFieldHeight()
    {
        return fieldHeight.safeGet(this);
    }

    // @see ObjectAttributeDefinition#setFieldHeight(java.lang.Integer)
    @Override
    public void setFieldHeight(Integer aValue)
    {
        fieldHeight.set(this, aValue);
    }

    // @see ObjectAttributeDefinition#getFieldHeightObj()
    @Override
    public Integer getFieldHeightObj()
    {
        return fieldHeight.get(this);
    }

    // @see ObjectAttributeDefinition#isValueUnitReadOnly()
    @Override
    public boolean isValueUnitReadOnly()
    {
        return valueUnitReadOnlyFlag.get(this);
    }

    // @see ObjectAttributeDefinition#setValueUnitReadOnly(boolean)
    @Override
    public void setValueUnitReadOnly(boolean aFlag)
    {
        valueUnitReadOnlyFlag.set(this, aFlag);
    }

    //  @see ObjectAttributeDefinition#isSelectMultiple()
    @Override
    public boolean isSelectMultiple()
    {
        return selectMultipleFlag.get(this);
    }

    public void setSelectMultiple(boolean aFlag)
    {
        selectMultipleFlag.set(this, aFlag);
    }

    // @see ObjectAttributeDefinition#getScale()
    @Override
    public int getScale()
    {
        return scale.safeGet(this);
    }

    public void setScale(Integer aValue)
    {
        scale.set(this, aValue);
    }

    // @see ObjectAttributeDefinition#getScaleObj()
    @Override
    public Integer getScaleObj()
    {
        return scale.get(this);
    }

    // @see ObjectAttributeDefinition#getMinValue()
    @Override
    public double getMinValue()
    {
        return minValue.safeGet(this);
    }

    /**
     * @see ObjectAttributeDefinition#setMinValue(java.lang.Double)
     */
    @Override
    public void setMinValue(Double aValue)
    {
        minValue.set(this, aValue);
    }

    // @see ObjectAttributeDefinition#getMinValueObj()
    @Override
    public Double getMinValueObj()
    {
        return minValue.get(this);
    }

    // @see ObjectAttributeDefinition#getMaxValue()
    @Override
    public double getMaxValue()
    {
        return maxValue.safeGet(this);
    }

    /**
     * @see ObjectAttributeDefinition#setMaxValue(java.lang.Double)
     */
    @Override
    public void setMaxValue(Double aValue)
    {
        maxValue.set(this, aValue);
    }

    // @see ObjectAttributeDefinition#getMaxValueObj()
    @Override
    public Double getMaxValueObj()
    {
        return maxValue.get(this);
    }

    //  @see ObjectAttributeDefinition#isInternal()
    @Override
    public boolean isInternal()
    {
        return internalFlag.get(this);
    }

    // @see ObjectAttributeDefinition#setInternal(boolean)
    @Override
    public void setInternal(boolean aFlag)
    {
        internalFlag.set(this, aFlag);
    }

    /**
     * @see ObjectAttributeDefinition#getRegex()
     */
    @Override
    public String getRegex()
    {
        return regex.get(this);
    }

    /**
     * @see ObjectAttributeDefinition#setRegex(String)
     */
    @Override
    public void setRegex(String aValue)
    {
        regex.set(this, aValue);
    }

    /**
     * @see ObjectAttributeDefinition#isExternallyManaged()
     */
    @Override
    public boolean isExternallyManaged()
    {
        return externallyManagedFlag.get(this);
    }

    /**
     * @see ObjectAttributeDefinition#setExternallyManaged(boolean)
     */
    @Override
    public void setExternallyManaged(boolean aFlag)
    {
        externallyManagedFlag.set(this, aFlag);
    }

    /**
     * @see ObjectAttributeDefinition#isExternallyDefined()
     */
    @Override
    public boolean isExternallyDefined()
    {
        return externallyDefinedFlag.get(this);
    }

    /**
     * @see ObjectAttributeDefinition#setExternallyDefined(boolean)
     */
    @Override
    public void setExternallyDefined(boolean aFlag)
    {
        externallyDefinedFlag.set(this, aFlag);
    }

    /**
     * Return the current version ID. Only for internal use.
     * @return the current version ID
     */
    public String getVersionID()
    {
        return versionID.get(this);
    }

    /**
     * Set the current version ID. Only for internal use.
     * @param aValue
     *            the current version ID to set
     */
    public void setVersionID(String aValue)
    {
        versionID.set(this, aValue);
    }

    /**
     * Return to be deleted flag
     * @return true if obect is to be deleted.
     */
    @Override
    public boolean isToBeDeleted()
    {
        return toBeDeletedFlag.get(this);
    }

    /**
     * Set the to be deleted flag true or false
     * @param aFlag
     *            the flag to set
     */
    @Override
    public void setToBeDeleted(boolean aFlag)
    {
        toBeDeletedFlag.set(this, aFlag);
    }

    /**
     * Return the related typeDefinition.
     * @return the related typeDefinition
     */
    @Override
    public ObjectTypeDefinitionPO getTypeDefinition()
    {
        return typeDefinition.get(this);
    }

    /**
     * Set the related typeDefinition.
     * @param aValue
     *            the related typeDefinition
     */
    public void setTypeDefinition(ObjectTypeDefinitionPO aValue)
    {
        typeDefinition.set(this, aValue);
    }

    /**
     * Bi-directional getter for the related AttributeDefinitionVersions.
     * @return the related AttributeDefinitionVersions
     */
    public Collection<AttributeDefinitionVersion> getAttributeDefinitionVersions()
    {
        return attributeDefinitionVersions.get(this);
    }

    /**
     * Bi-directional getter for the related ScopeAttributeAssignments.
     * @return the related ScopeAttributeAssignments
     */
    public Collection<ScopeAttributeAssignmentPO> getScopeAssignmentPOs()
    {
        return scopeAssignmentPOs.get(this);
    }

    /**
     * Return the related valueDefinitions.
     * @return the related valueDefinitions
     */
    @Override
    public Collection<ObjectAttributeValueDefinitionPO> getValueDefinitions()
    {
        return valueDefinitions.get(this);
    }

    /**
     * Return the default value definition loaded from the datasource.
     * @return the default value definition or <code>null</code>
     * @see ObjectAttributeValueDefinition
     */
    protected ObjectAttributeValueDefinitionPO getDefaultAttributeValueDefinitionPO()
    {
        return defaultValueDefinitionPO.get(this);
    }

    /**
     * Return the current ATtributeDefinitionVersionPO.
     * @return the current ATtributeDefinitionVersionPO
     */
    protected AttributeDefinitionVersion getCurrentVersionPO()
    {
        return currentVersionPO.get(this);
    }
}
