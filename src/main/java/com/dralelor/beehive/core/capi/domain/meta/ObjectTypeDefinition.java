package com.dralelor.beehive.core.capi.domain.meta;

import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.core.internal.domain.meta.TypeDefinitionVersion;

import java.util.Collection;
import java.util.Iterator;

/**
 * Meta description of an object type: its attributes, scopes, allowed attribute types, storage and
 * versions.
 */
public interface ObjectTypeDefinition extends ExtensibleObject
{
	/**
	 * Looks up a single scope by name; the other scope methods take an instance or iterate over
	 * all scopes.
	 */
	public ObjectAttributeScope getAttributeScope(String scopeName);

	/**
	 * Scopes can depend on the given instance, so the result can differ between objects of the
	 * same type.
	 */
	public Collection<ObjectAttributeScope> getAttributeScopes(PersistentObject instance);

	public Iterator<ObjectAttributeScope> createAttributeScopesIterator(PersistentObject instance);

	/**
	 * Counts the scopes for the given instance; the no-argument getAttributeScopesCount() is the
	 * type-wide count.
	 */
	public int getAttributeScopesCount(PersistentObject instance);

	/**
	 * Returns the attribute for the given name
	 * 
	 * @deprecated - The method is strictly for internal use inside and should generally not be used outside of the
	 *             system. It may be removed later. This method might skip the state holding AttirbuteDefinitions for
	 *             the <code>this</code>
	 */
	@Deprecated
	public ObjectAttributeDefinition getAttributeDefinition(String attributeName);

	/**
	 * Returns the attribute definition for the given attribute ID but that is not an internal attribute definition.
	 */
	public ObjectAttributeDefinition getCustomAttributeDefinition(String attributeID);

	/**
	 * Returns the attribute definition for the given attribute storage name but that is not an internal attribute
	 * definition.
	 */
	public ObjectAttributeDefinition getCustomAttributeDefinitionByStorageName(String storageName);

	/**
	 * Returns the attribute for the given name. The method allows returning internal attributes that are otherwise
	 * hidden and not ordinarily available by using {@link #getAttributeDefinition(String)}.
	 * 
	 * @see ObjectAttributeDefinition#INTERNAL_ATTRIBUTE_CLASS_ID
	 * @see {@link ObjectAttributeDefinition#isInternal()}
	 */
	public ObjectAttributeDefinition getInternalAttributeDefinition(String attributeName);

	/**
	 * @return the sorted attribute definitions
	 */
	public Collection<? extends ObjectAttributeDefinition> getSortedAttributeDefinitions();

	/**
	 * @returns the attribute definition ids (non-internal) in alphabetical order
	 */
	public Collection<String> getSortedCustomAttributeDefinitionIds();

	/**
	 * Returns a sorted list of AttributeDefinitions that are included as part of an externally defined ObjectType, but
	 * for which restrictions or specific values are defined in this ObjectTypeDefinition. This list of attributes will
	 * not include any attributes that exist only internally to this ObjectTypeDefinition.
	 */
	public Collection<? extends ObjectAttributeDefinition> getExternallyDefinedAttributeDefinitions();

	/**
	 * Returns a filterable set of all AttributeDefinitions that are allowed and/or restricted for this
	 * ObjecTypeDefinition. Include externally defined attributes as well as internal custom attributes.
	 * 
	 * @param filter one of: {@link ObjectAttributeDefinition#SET_ALLOWED},
	 *            {@link ObjectAttributeDefinition#SET_RESTRICTED},
	 *            {@link ObjectAttributeDefinition#SET_ALLOWED_OR_RESTRICTED}
	 * @return A collection of ObjectAttributeDefinition
	 */
	public Collection<? extends ObjectAttributeDefinition> getDeclaredAttributeDefinitions(String filter);

	/**
	 * Returns true if this type definition represents a custom type. Otherwise false is returned.
	 */
	public boolean isCustomType();

	/**
	 * Returns the object class and getObjectType() returns the object type; the two are separate
	 * values.
	 */
	public String getObjectClass();

	public String getObjectType();

	public void setObjectType(String objectType);

	public String getDisplayName();

	/**
	 * Localized variant of getDisplayName() that takes its locale from the given context.
	 */
	public String getDisplayName(AVContext avConext);

	public void setDisplayName(String displayName, AVContext avConext);

	public String getDescription();

	/**
	 * Localized variant of getDescription() that takes its locale from the given context.
	 */
	public String getDescription(AVContext avContext);

	public void setDescription(String description, AVContext avContext);

	public int getStagingMode();

	/**
	 * Returns the persistency scope of the class instances. ContentMgr.SCOPE_SITE and ContentMgr.SCOPE_ORGANIZATION are
	 * currently supported values.
	 * 
	 * @see ContentMgr
	 */
	public int getStorageScope();

	public boolean isReadOnly();

	public String getSearchDefinitionName();

	public String getObjectFactoryName();

	public boolean isOrderRequiredAttributeSupported();

	public boolean isContentObject();

	/**
	 * Checks if the type is queryable.
	 * 
	 * @return true if this type with its instances are queryable
	 */
	public boolean isQueryable();

	public boolean isSearchableAttributeSupported();

	public boolean isVisibleAttributeSupported();

	public boolean isCustomAttributeDefinitionSupported();

	/**
	 * Differs from getTypeStorageName(), which does not depend on the creation data of stored
	 * instances.
	 */
	public String getStorageName();

	public void setStorageName(String storageName);

	public boolean isPreference();

	public void setPreference(boolean preference);

	/**
	 * Membership test against this type's attribute definitions, matching the per-scope test in
	 * ObjectAttributeScope.
	 */
	public boolean isInAttributeDefinitions(ObjectAttributeDefinition attributeDefinition);

	public int getAttributeDefinitionsCount();

	public boolean isInAttributeScopes(ObjectAttributeScope attributeScope);

	public int getAttributeScopesCount();

	/**
	 * Raw iterator over all scopes; the overload taking an instance returns a typed Iterator of
	 * ObjectAttributeScope.
	 */
	public Iterator createAttributeScopesIterator();

	/**
	 * Returns the definition of the attribute that serves as this type's key.
	 */
	public ObjectAttributeDefinition getKeyAttributeDefinition();

	/**
	 * @return true if any of the the attribute types is restricted otherwise, false is returned
	 */
	public boolean isAnyAttributeTypeRestricted();

	/**
	 * Returns true if the attribute of the given type is allowed and false otherwise. For this ObjectTypeDefinition
	 * attributes of the given type may be allowed explicitly or all attribute types may not be explicitly restricted.
	 * If attribute restriction is to ne enforced use isAnyAttributeTypeRestricted to find out if any of them is
	 * restricted.
	 */
	public boolean isAttributeTypeAllowed(int attributeType);

	/**
	 * Returns true if ObjectAttributeDefinition.ATTRIBUTE_TYPE_INT attributes are allowed for this
	 * ObjectTypeDefinition.
	 */
	public boolean isIntTypeAllowed();

	/**
	 * Returns true if ObjectAttributeDefinition.ATTRIBUTE_TYPE_DOUBLE attributes are allowed for this
	 * ObjectTypeDefinition.
	 */
	public boolean isDoubleTypeAllowed();

	/**
	 * Returns true if ObjectAttributeDefinition.ATTRIBUTE_TYPE_STRING attributes are allowed for this
	 * ObjectTypeDefinition.
	 */
	public boolean isStringTypeAllowed();

	/**
	 * Returns true if ObjectAttributeDefinition.ATTRIBUTE_TYPE_TEXT attributes are allowed for this
	 * ObjectTypeDefinition.
	 */
	public boolean isTextTypeAllowed();

	/**
	 * Returns true if ObjectAttributeDefinition.ATTRIBUTE_TYPE_HTML attributes are allowed for this
	 * ObjectTypeDefinition.
	 */
	public boolean isHtmlTypeAllowed();

	/**
	 * Returns true if ObjectAttributeDefinition.ATTRIBUTE_TYPE_DATE attributes are allowed for this
	 * ObjectTypeDefinition.
	 */
	public boolean isDateTypeAllowed();

	/**
	 * Returns true if ObjectAttributeDefinition.ATTRIBUTE_TYPE_IMAGE attributes are allowed for this
	 * ObjectTypeDefinition.
	 */
	public boolean isImageTypeAllowed();

	/**
	 * Returns true if ObjectAttributeDefinition.ATTRIBUTE_TYPE_BOOLEAN attributes are allowed for this
	 * ObjectTypeDefinition.
	 */
	public boolean isBooleanTypeAllowed();

	/**
	 * Returns true if ObjectAttributeDefinition.ATTRIBUTE_TYPE_MONEY attributes are allowed for this
	 * ObjectTypeDefinition.
	 */
	public boolean isMoneyTypeAllowed();

	/**
	 * Returns true if ObjectAttributeDefinition.ATTRIBUTE_TYPE_QUANTITY attributes are allowed for this
	 * ObjectTypeDefinition.
	 */
	public boolean isQuantityTypeAllowed();

	/**
	 * Returns true if ObjectAttributeDefinition.ATTRIBUTE_TYPE_DATETIME attributes are allowed for this
	 * ObjectTypeDefinition.
	 */
	public boolean isDatetimeTypeAllowed();

	/**
	 * Returns true if ObjectAttributeDefinition.ATTRIBUTE_TYPE_EMAIL attributes are allowed for this
	 * ObjectTypeDefinition.
	 */
	public boolean isEmailTypeAllowed();

	/**
	 * Returns true if ObjectAttributeDefinition.ATTRIBUTE_TYPE_PASSWORD attributes are allowed for this
	 * ObjectTypeDefinition.
	 */
	public boolean isPasswordTypeAllowed();

	/**
	 * Returns true if ObjectAttributeDefinition.ATTRIBUTE_TYPE_SET_OF_STRING attributes are allowed for this
	 * ObjectTypeDefinition.
	 */
	public boolean isSetOfStringTypeAllowed();

	/**
	 * Returns true if ObjectAttributeDefinition.ATTRIBUTE_TYPE_SET_OF_INT attributes are allowed for this
	 * ObjectTypeDefinition.
	 */
	public boolean isSetOfIntTypeAllowed();

	/**
	 * Returns true if ObjectAttributeDefinition.ATTRIBUTE_TYPE_SET_OF_DOUBLE attributes are allowed for this
	 * ObjectTypeDefinition.
	 */
	public boolean isSetOfDoubleTypeAllowed();

	/**
	 * Returns true if ObjectAttributeDefinition.ATTRIBUTE_TYPE_ENUM_OF_STRING attributes are allowed for this
	 * ObjectTypeDefinition.
	 */
	public boolean isEnumOfStringTypeAllowed();

	/**
	 * Returns true if ObjectAttributeDefinition.ATTRIBUTE_TYPE_ENUM_OF_INT attributes are allowed for this
	 * ObjectTypeDefinition.
	 */
	public boolean isEnumOfIntTypeAllowed();

	/**
	 * Returns true if externally defined attributes are supported by this type.
	 */
	public boolean isExternallyDefinedSupported();

	/**
	 * checks the flags of all attribute definitions of the given type
	 * 
	 * @return true if it is site specific type otherwise, false is returned
	 */
	public boolean isSiteSpecificFlagSupported();

	/**
	 * Marks the type for deletion; this flag is separate from removing the type.
	 */
	public boolean isToBeDeleted();

	public void setToBeDeleted(boolean value);

	/**
	 * @see {@link ObjectTypeDefinition#isXXXTypeAllowed()}
	 */
	public boolean isLocalizableAttributeSupported(int attributetype, boolean hasDisplayAttribute,
			boolean hasLocalizedAttribute, boolean hasMultilangugageAttribute);

	/**
	 * Returns true if all attribute types listed in the meta data can define the visible flag for custom attributes.
	 */
	public boolean isVisibleSupported();

	/**
	 * Returns true if all attribute types listed in the meta data can define the order required flag for custom
	 * attributes.
	 */
	public boolean isOrderRequiredSupported();

	/**
	 * Bit-encoded form of the attribute types restricted for this type; isAttributeTypeAllowed
	 * gives the test for one type.
	 */
	public int getRestrictedTypesBitmask();

	/**
	 * Returns a string representation of this type definition.
	 */
	public String getStringRepresentation();

	/**
	 * Returns the storage name of the type independently from the creation data of the instances still stored in the
	 * database.
	 */
	public String getTypeStorageName();

	/**
	 * Returns the storage name of this type based on the given type definition version.
	 * 
	 * @param version Type definition version for which the storage name is returned.
	 * @return Storage name of the type.
	 */
	public String getTypeStorageName(TypeDefinitionVersion version);

	/**
	 * Returns the most recent type definition version
	 */
	public TypeDefinitionVersion getCurrentVersion() throws MetaDataException;

	/**
	 * Returns the type definition versions of this type in a sorted manner. Latest versions appear first.
	 */
	public Collection<TypeDefinitionVersion> getTypeDefinitionVersionsSorted();

	/**
	 * Checks if the given version is obsolete for this type.
	 */
	public boolean isObsolete(TypeDefinitionVersion version);

	/**
	 * Returns ORMClass names for this type. For Java types, this is the single Java class matching this type which is
	 * represented by an ORMClass. For TypeExtensions, the list contains one ORMClass name for each enabled type. For
	 * custom types, a single ORMClass is returned in the list.
	 * 
	 * @return List with ORMclass names
	 */
	public Collection<String> getORMClassNames();

	/**
	 * Retrieves retention specification for this type in days
	 */
	public Integer getRetentionDays();

	/**
	 * Sets retention specification for this type in days
	 */
	public void setRetentionDays(Integer retentionDays);
}
