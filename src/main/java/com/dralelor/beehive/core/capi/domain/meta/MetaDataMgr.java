package com.dralelor.beehive.core.capi.domain.meta;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.core.internal.domain.meta.AttributeDefinitionVersion;
import com.dralelor.beehive.core.internal.domain.meta.TypeDefinitionVersion;
import com.dralelor.core.script.annotations.SystemAttribute;
import com.dralelor.core.script.annotations.SystemObject;

import java.util.Collection;

/**
 * Central manager API for meta data management.
 *
 * Responsible for:
 *
 * CRUD operations of
 * - ObjectTypeDefinitions: ObjectType name, domain, storage scope of an object.
 *   Used to declare an object as being a custom object or an extension of a
 *   system object.
 * - ObjectAttributeDefinitions: define semantics of one or multiple object
 *   attributes: ATTR name, type, storage, GUI rendering
 * - ObjectAttributeValueDefinitions: define satisfiable values for attribute definitions
 * - ObjectAttributeScope: logically group object attributes
 *
 * Versioning management of MetaData objects.
 *
 */
public interface MetaDataMgr extends Manager
    {
    //registry name for lookup
    String REGISTRY_NAME = "MetaDataMgr";


    /**
     * Clones given scope
     *
     * @param scope scope to clone
     * @param newDomain new domain if clone is global or null if not
     * @return cloned scope
     */
    ObjectAttributeScope clone( ObjectAttributeScope scope, PersistentObject newDomain );


    /**
     * Creates a system object type definition in the given domain.
     *
     * Note that system objects are objects already defined by the system. e.g.
     * objects of class Product
     *
     * @param domain
     * @param objectTypeID
     * @return
     * @throws MetaDataException
     */
    public ObjectTypeDefinition createSystemObjectTypeDefinition( Domain domain, String objectTypeID )
        throws MetaDataException;


    /**
     * Creates a custom object type definition in the given domain.
     *
     * @param domain domain
     * @param objectTypeID object type id
     * @param displayName display name
     * @param storageScopeType storage scope of an object of the given type
     * @param stagingModeType staging mode of an object of the given type
     * @param maxVersionCount maximum number of simultaneous versions of an ATTR value
     * @return object type definition
     * @throws DefinitionNotUniqueException thrown if there is already a custom object type definition with
     * 		the specified id in the given domain.
     */
    public ObjectTypeDefinition createCustomObjectTypeDefinition( Domain domain, String objectTypeID, String displayName,
            int storageScopeType, int stagingModeType, int maxVersionCount )
        throws DefinitionNotUniqueException;


    /**
     * Service method intended to be used during assembling/construction of an object type definition.
     * <p/>
     * Sets definition properties and calls manager.replace() methods of related definitions.
     *
     * @param typeDefinition type definition to repair
     * @param displayName repaired display name
     * @param storageScope repaired storage scope
     * @param stagingMode repaired staging mode
     * @param maxVersionCount repaired version count
     */
    void replace( ObjectTypeDefinition typeDefinition, String displayName, int storageScope, int stagingMode, int maxVersionCount );


    /**
     * Returns the system object type definition for the given object type id.
     *
     * @param domain domain
     * @param id object type id
     * @return system object type definition or null if no such definition exists
     */
    public ObjectTypeDefinition getSystemObjectTypeDefinition( Domain domain, String id );


    /**
     * Returns the object type definition for the given object.
     *
     * @param extObj extensible object
     * @return object type definition
     */
    public ObjectTypeDefinition getObjectTypeDefinition( ExtensibleObject extObj );


    /**
     * Returns the custom object type definition for the given object type id.
     *
     * @param domain domain
     * @param id object type id
     * @return custom object type definition or null if no such definition exists
     */
    public ObjectTypeDefinition getCustomObjectTypeDefinition( Domain domain, String id );


    /**
     * Returns all custom object type definitions for a given domain.
     *
     * @param domain domain
     * @return all custom object type definitions
     */
    public Collection <? extends ObjectTypeDefinition> getCustomObjectTypeDefinitions( Domain domain );


    /**
     * Returns all custom object type definitions for a given domain.
     *
     * @param domain domain
     * @param includedDeleted whether or not to included deleted object type definitions
     * @return all custom object type definitions
     */
    public Collection <? extends ObjectTypeDefinition> getCustomObjectTypeDefinitions( Domain domain, boolean includedDeleted );


    public Collection <? extends ObjectTypeDefinition> getSystemObjectTypeDefinitions( Domain domain );


    public Collection <? extends ObjectTypeDefinition> getSystemObjectTypeDefinitions( Domain domain, boolean includedDeleted );


    /**
     * Returns the object type definition for the given object type id. If
     * no such definition is available this method also looks up the object
     * type id in the system objects.
     *
     * @param objectTypeID object type id
     * @return object type definition
     */
    public ObjectTypeDefinition getObjectTypeDefinition( String objectTypeID );


    /**
     * Creates a named scope of attribute definitions for the given object type definition.
     *
     * @param typeDefinition type definition
     * @param id scope id
     * @return object attribute scope
     * @throws DefinitionNotUniqueException
     */
    public ObjectAttributeScope createObjectAttributeScope( ObjectTypeDefinition typeDefinition, String id )
        throws DefinitionNotUniqueException;


    /**
     * Creates a named scope of attribute definitions for an object instance
     * based on the given object type definition.
     *
     * @param typedef type definition
     * @param id scope id
     * @param obj persistent object
     * @return object attribute scope
     * @throws DefinitionNotUniqueException
     */
    public ObjectAttributeScope createObjectAttributeScope( ObjectTypeDefinition typedef, String id,
            PersistentObject obj )
        throws DefinitionNotUniqueException;


    /**
     * Returns the object attribute scope for the given id in the scope of the
     * given type definition.
     *
     * @param typedef type definition
     * @param id scope id
     * @return object attribute scope
     */
    public ObjectAttributeScope getObjectAttributeScope( ObjectTypeDefinition typedef, String id );


    /**
     * Returns the object attribute scope for the given id in the scope of the
     * given object of to the given object type definition.
     *
     * @param typedef object type definition
     * @param obj persistent object 
     * @param id scope id
     * @return object attribute scope
     */
    public ObjectAttributeScope getObjectAttributeScope( ObjectTypeDefinition typedef, PersistentObject obj, String id );


    /**
     * Returns the object attribute scope with the given id in the given context of the given
     * object type.
     *
     * @param typedef the extensible object type ie: Order
     * @param contextID the id of the scope's context
     * @param id The scope id
     * @return the object attribute scope
     */
    public ObjectAttributeScope getObjectAttributeScope( ObjectTypeDefinition typedef, String contextID, String id );


    /**
     * Returns the object attribute scope for the given id. If no scope
     * with the given id exists, null is returned.
     *
     * @param id scope id
     * @return object attribute scope or null if no scope with the given id exists
     */
    public ObjectAttributeScope getObjectAttributeScope( String id );


    /**
     * Removes an object attribute scope.
     *
     * @param attributeScope attribute scope to remove
     */
    public void remove( ObjectAttributeScope attributeScope );


    /**
     * Creates an object attribute definition for the given type definition.
     *
     * @param typedef type definition
     * @param id attribute id
     * @param valueTypeCode attribute value type (See MetaDataConstants.VALUE_TYPE_.*)
     * @param mandatory indicates if attribute is mandatory
     * @param key indicates if attribute is a key attribute
     */
    public ObjectAttributeDefinition createObjectAttributeDefinition( ObjectTypeDefinition typedef, String id,
            int valueTypeCode, boolean mandatory, boolean key )
        throws DefinitionNotUniqueException;


    /**
     * This will create a new version of the Object Attribute Definition.
     *
     * @param typedef type definition
     * @param attribID attribute id
     * @param valueType attribute value type  (See MetaDataConstants.VALUE_TYPE_.*)
     * @param mandatory indicates if attribute is mandatory
     * @param key indicates if attribute is a key attribute
     * @param type see {@link MetaDataConstants.AttributeType}
     * @return
     */
    public ObjectAttributeDefinition createObjectAttributeDefinition( ObjectTypeDefinition typedef,
            String attribID, int valueType,
            boolean mandatory,
            boolean key,
            MetaDataConstants.AttributeType type )
        throws DefinitionNotUniqueException;


    /**
     * Service method intended to be used during assembling/construction of an object attribute definition.
     * <p/>
     * Sets definition properties and calls manager.replace() methods of related definitions.
     *
     * @param attributeDef attribute definition to repair
     * @param valueTypeCode repaired value type code
     * @param mandatory repaired mandatory field
     * @param key repaired key field
     */
    void replace( ObjectAttributeDefinition attributeDef, int valueTypeCode, boolean mandatory, boolean key );


    /**
     * Returns the object attribute definition for the given id.
     *
     * @param id object attribute definition id
     * @return object attribute definition
     */
    public ObjectAttributeDefinition getObjectAttributeDefinition( String id );


    /**
     * Returns the custom object attribute definition for the given object 
     * type definition and object id.
     *
     * @param typedef object type definition
     * @param id object id
     * @return object attribute definition
     */
    public ObjectAttributeDefinition getObjectCustomAttributeDefinition( ObjectTypeDefinition typedef, String id );


    /**
     * Returns the internal object attribute definition for the given object 
     * type definition and object id.
     *
     * @param typedef object type definition
     * @param id object id
     * @return object attribute definition
     */
    public ObjectAttributeDefinition getObjectInternalAttributeDefinition( ObjectTypeDefinition typedef, String id );


    /**
     * Returns the object attribute definition for the given object type 
     * definition and object id.
     *
     * @param typedef object type definition
     * @param id object id
     * @return object attribute definition
     */
    public ObjectAttributeDefinition getObjectAttributeDefinition( ObjectTypeDefinition typedef, String id );


    public SystemAttribute getSystemAttributeAnnotation( ObjectAttributeDefinition attrDef );


    /**
     * Creates an object attribute value definition for the given attribute
     * value and linked to the given object attribute definition.
     *
     * @param attrDef object attribute definition
     * @param value attribute value
     * @param sortOrder sort order
     * @return object attribute value definition
     * @throws DefinitionNotUniqueException
     */
    public ObjectAttributeValueDefinition createObjectAttributeValueDefinition( ObjectAttributeDefinition attrDef, Object value,
            Double sortOrder )
        throws DefinitionNotUniqueException;


    public ObjectAttributeValueDefinition createObjectAttributeValueDefinition( ObjectAttributeDefinition attrDef, Object value )
        throws DefinitionNotUniqueException;


    public ObjectAttributeValueDefinition getObjectAttributeValueDefinition( ObjectAttributeDefinition attrDef, Object value )
        throws DefinitionNotUniqueException;


    /**
     * Returns the object attribute value definition for the given attribute
     * value definition id.
     *
     * @param id object attribute value definition id
     * @return object attribute value definition
     */
    public ObjectAttributeValueDefinition getObjectAttributeValueDefinition( String id );


    /**
     * Removes the given attribute value definition and its relations.
     *
     * @param valueDef attribute value definition
     */
    public void remove( ObjectAttributeValueDefinition valueDef );


    /**
     * Adds the given object attribute definition to the scope with default position equals zero.
     *
     * @param scope scope
     * @param attrDef object attribute definition
     */
    public void bind( ObjectAttributeScope scope, ObjectAttributeDefinition attrDef );


    /**
     * Adds the given object attribute definition to a given scope and assigns a position to it in
     * the attribute list
     *
     * @param scope     the scope
     * @param attrDef   the attribute definition
     * @param position  the position to assign
     */
    public void bind( ObjectAttributeScope scope, ObjectAttributeDefinition attrDef, double position );

    /**
     * Removes the given object attribute definition from a given scope
     *
     * @param scope scope
     * @param attrDef object attribute definition
     */
    public void unbind( ObjectAttributeScope scope, ObjectAttributeDefinition attrDef );


    /**
     * Returns the respective TypeDefinitionDomain for a CustomObjectDomain and vice versa.
     *
     * @param domain domain to get the type definition domain for
     * @return a TypeDefinitionDomain if a CustomObjectDomain is passed as parameter or a CustomObjectDomain
     * 		if a TypeDefinitionDomain is passed as parameter
     */
    Domain getTypeDefinitionDomain( Domain domain );


    /**
     * Creates a new version of the given attribute definition.
     *
     * @param parent attribute definition
     * @param version version number
     * @param valueType value type
     * @param mandatory indicates if attribute is mandatory
     * @param key indicates if attribute is a key attribute
     */
    public AttributeDefinitionVersion createAttributeDefinitionVersion( ObjectAttributeDefinition parent, int version, int valueType,
            boolean mandatory, boolean key );


    /**
     * Returns a Attribute Definition Version by its ID.
     *
     * @param id The ID of the version to locate
     * @return AttributeDefinitionVersion  with the given ID; null if an attribute for the given ID does not exist
     */
    public AttributeDefinitionVersion getAttributeDefinitionVersion( String id );


    /**
     * Returns a Attribute Definition Version by the given Object Attribute Definition with the specified version, etc.
     *
     * @param definition The Object Attribute Definition to find the version for
     * @param versionNum The version number to find
     * @param mandatory Whether this attribute is mandatory
     * @param key Whether this attribute is a key
     * @return Returns a Attribute Definition Version by the given Object Attribute Definition with the specified version,
     * mandatory and key attribute flags.
     */
    public AttributeDefinitionVersion getAttributeDefinitionVersion( ObjectAttributeDefinition definition, int versionNum,
            boolean mandatory, boolean key );


    /**
     * Create a new version of the passed type definition
     *
     * @param parent
     * @param version
     * @param storageScope
     * @param stagingMode
     * @param versions
     */
    public TypeDefinitionVersion createTypeDefinitionVersion( ObjectTypeDefinition parent, int version, int storageScope, int stagingMode, int versions );


    /**
     * Returns a Type Definition Version by the given id. Returns null if no Type Definition Version with the given id was
     * found.
     *
     * @param id
     * @return
     */
    public TypeDefinitionVersion getTypeDefinitionVersion( String id );


    /**
     * Returns a Type Definition Version by the given Object Type Definition with the given version number, storage scope,
     * etc.
     *
     * @param definition
     * @param versionNum
     * @param storageScope
     * @param stagingMode
     * @return Returns null in case of the Type Definition Version the given Object Type Definition with the given version
     * number, storage scope, and staging mode doesn't exist.
     */
    public TypeDefinitionVersion getTypeDefinitionVersion( ObjectTypeDefinition definition, int versionNum, int storageScope,
            int stagingMode );


    /**
     * Marks the given attribute definition to be deleted. In fact, the attribute definition isn't removed
     * from the system, but marked as to be deleted. Thus repositories may be
     * aware of the definitions to be removed from the system and can react on it.
     * The attribute definition must be finally removed by calling MetaDataMgr.remove().
     *
     * @param attributeDefinition attribute definition to mark as deleted
     * @see #remove( ObjectAttributeDefinition )
     */
    public void markToBeDeleted( ObjectAttributeDefinition attributeDefinition );


    /**
     * Marks the custom object given to be deleted. In fact, the object isn't removed from the system, but marked as
     * to be deleted. Thus, repositories may be
     * aware of the custom objects to be removed from the system and can react on it.
     * The custom object must be finally removed by calling MetaDataMgr.remove().
     *
     * @param customObject custom object to be marked as deleted
     * @see #remove( ObjectTypeDefinition )
     */
    public void markToBeDeleted( ObjectTypeDefinition customObject );


    /**
     * Deletes a custom object type definition. Note that it is only allowed to call this method for already marked objects.
     * Custom objects are being marked with MetaDataMgr.markToBeDeleted( ObjectTypeDefinition ).
     *
     * @param objectTypeDefinition object type definition to remove
     */
    public void remove( ObjectTypeDefinition objectTypeDefinition );


    /**
     * Deletes a custom attribute definition. Note that it is only allowed to call
     * this method for already marked attribute definitions.
     * Attribute definitions are being marked with MetaDataMgr.markToBeDeleted
     * (ObjectAttributeDefinition).
     *
     * @param attributeDefinition attribute definition to remove
     */
    public void remove( ObjectAttributeDefinition attributeDefinition );


    /**
     * Checks if the given attribute definition id follows the naming conventions of attribute
     * definition ids.
     *
     * @param id
     * @return
     */
    boolean isValidAttributeDefinitionID( String id );


    /**
     * Checks if the given type definition id follows the naming conventions of custom object type definition ids.
     *
     * @param id
     * @return
     */
    boolean isValidTypeDefinitionID( String id );


    public SystemObject getSystemObjectAnnotation( ObjectTypeDefinition otd );


    public String getDeclaringClassName( ObjectAttributeDefinition attrDef );
    }
