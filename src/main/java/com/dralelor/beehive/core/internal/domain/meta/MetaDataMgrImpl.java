/*
 * Manages persisted metadata for object types: type definitions, their attribute definitions,
 * scopes that group attributes, allowed value definitions, and version records holding key and
 * value type settings. Single type definitions are found by domain and class or custom type name
 * through a shared LRU cache, falling back to secondary-key queries on ORM factories looked up
 * from the naming manager. Creation methods revive a matching definition already flagged to be
 * deleted, resetting it in place instead of adding a row. Removal cascades from types to scopes
 * and attributes, and from attributes to value definitions and scope assignments. onStartupHook
 * must run before creating system types, resolving non-custom instances or querying system
 * annotations, since those read static lookups it fills.
 */
package com.dralelor.beehive.core.internal.domain.meta;

import com.dralelor.beehive.core.capi.cache.BeanLRUCache;
import com.dralelor.beehive.core.capi.common.CloningException;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.domain.CustomObject;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.core.capi.domain.meta.DefinitionNotUniqueException;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeValueDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.domain.AbstractCustomObjectPO;
import com.dralelor.beehive.orm.capi.common.ORMException;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.Transaction;
import com.dralelor.core.script.annotations.SystemAttribute;
import com.dralelor.core.script.annotations.SystemObject;
import com.dralelor.core.script.capi.adapter.AdapterFactory;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Implementation of the meta data manager.
 */
public class MetaDataMgrImpl extends ManagerImpl implements MetaDataMgr
{
	/**
	 * Type definitions keyed "<class marker>.<domain UUID>.<type name>", e.g.
	 * "CustomObject.<uuid>.Order". Entries are put only by the two single-type lookups and evicted
	 * only by remove(ObjectTypeDefinition). Soft-deleted definitions may stay cached, so the
	 * lookups recheck the to-be-deleted flag after every cache hit.
	 */
	private final BeanLRUCache typeCache = new BeanLRUCache( 50 );
	/**
	 * Serves both as a cache key prefix and as the objectClass value stored on every custom type
	 * definition.
	 */
	protected static final String CUSTOM_OBJECT_CLASS_NAME = "CustomObject";
	/**
	 * Only a cache key prefix; system definitions store the system type name itself as objectClass
	 * and leave objectType null.
	 */
	protected static final String SYSTEM_OBJECT_CLASS_NAME = "SystemObject";
	/**
	 * Domain name prefix that getTypeDefinitionDomain maps to the "Sites" domain.
	 */
	private static final String SITES_CUSTOMER_LIST = "Customer-Sites";
	
    /**
     * Maps an instance's type ID to its system type name; read by getObjectTypeDefinition for
     * instances that are not CustomObject. Null until onStartupHook runs.
     */
    private static Map<String, String> systemTypeMap = null;
	private static Map<String, SystemObject> systemObjectAnnotationMap = null;
	/**
	 * Answers per-class, per-attribute questions (annotation, private, deprecated, declaring
	 * class) for the system annotation methods.
	 */
	private static SystemAttributeAnnotationCatalog systemAttributeAnnotationCatalog = null;
	/**
	 * The values of systemTypeMap, kept as a set so createSystemObjectTypeDefinition can reject
	 * unknown names with one lookup.
	 */
	private static HashSet<String> systemTypeNames = null;
	
	/**
	 * Private so that getInstance returns the only instance.
	 */
	private MetaDataMgrImpl()
	{
	}
	
	private static final MetaDataMgrImpl instance = new MetaDataMgrImpl();
	
	public static MetaDataMgrImpl getInstance()
	{
		return instance;
	}
	
	/**
	 * Fills the static lookups; systemTypeNames is copied from systemTypeMap, so that map must be
	 * built first.
	 */
	public void onStartupHook()
	{
		systemTypeMap = MetaDataBuilder.buildSystemTypeMap();
		systemObjectAnnotationMap = MetaDataBuilder.buildSystemObjectAnnotationMap();
		systemAttributeAnnotationCatalog = MetaDataBuilder.buildSystemAttributeAnnotationCatalog();
		systemTypeNames = new HashSet<String>(systemTypeMap.values());
	}
	
	/**
	 * Accepts only names known from systemTypeMap. Any existing definition, including one flagged
	 * to be deleted, is reset and returned rather than rejected, so a second call for the same
	 * name resets the first instead of adding a duplicate. The transaction is stored before
	 * returning, and an ORMException is wrapped in MetaDataException.
	 */
	@Override
	public ObjectTypeDefinition createSystemObjectTypeDefinition(Domain domain, String typeName) throws MetaDataException
	{
		if (!systemTypeNames.contains(typeName))
			throw new MetaDataException("Unknown system type '" + typeName + "'.");
		
		ObjectTypeDefinitionPO typeDef = (ObjectTypeDefinitionPO)getSystemObjectTypeDefinition(domain, typeName, true);
		
		if (typeDef == null)
		{
			typeDef = getTypeFactory().create(domain, 0);
		}

		// initialize clears the to-be-deleted flag, which is what revives a soft-deleted
		// definition found above.
		initialize(typeDef);
		typeDef.setObjectClass(typeName);
		
		try
		{
			getCurrentTransaction().store();
		}
		catch (ORMException ex)
		{
			throw new MetaDataException("Object type definition '" + typeName + "' could not be created.", ex);
		}
		return typeDef;
	}
	
	/**
	 * Flow: validate key name and type, reject a blank name, reject a live duplicate, revive a
	 * soft-deleted definition via replace, otherwise build a new definition with version 1 and a
	 * key attribute. The revive path returns without calling store on the transaction; only the
	 * new-definition path stores it.
	 */
	@Override
	public ObjectTypeDefinition createCustomObjectTypeDefinition(Domain domain, String typeName, String keyName, int keyType,
	                                                             int storageScope, int stagingMode)
	{
		verifyKey(keyName, keyType);
		
		if (StringUtils.isBlank(typeName))
			throw new IllegalArgumentException("Type name must not be empty.");
		
		if (null != getCustomObjectTypeDefinition(domain, typeName, false))
			throw new DefinitionNotUniqueException("Object type definition '" + typeName + "' could not be created.");

		// The live duplicate was already excluded, so this second lookup can only find a
		// definition flagged to be deleted.
		ObjectTypeDefinition typeDef = getCustomObjectTypeDefinition(domain, typeName, true);
		
		if (typeDef != null)
		{
			replace(typeDef, keyName, keyType, storageScope, stagingMode);
			return typeDef;
		}
		
		ObjectTypeDefinitionPO definition = getTypeFactory().create(domain, 0);
		initialize(definition);
		definition.setObjectType(typeName);
		// Use object type (i.e. type name as passed in from caller) as storage entity name
		definition.setStorageName(typeName);
		definition.setObjectClass(CUSTOM_OBJECT_CLASS_NAME);
		// Staging mode is set on the definition here and recorded again in the version created
		// below.
		definition.updateStagingMode(stagingMode);

		// Checked after the definition exists because allowed attribute types are asked of the
		// definition itself.
		if (!definition.isAttributeTypeAllowed(keyType))
			throw new IllegalArgumentException();
		// Looks for a live custom attribute with the key name; internal attributes are not checked
		// here.
		if (null != getObjectAttributeDefinition(definition, keyName, false, false))
			throw new DefinitionNotUniqueException("Object type definition '" + typeName + "' could not be created.");

		// Version 1 records key type, storage scope and staging mode; the definition then points
		// at it by UUID.
		TypeDefinitionVersion version = createTypeDefinitionVersion(definition, 1, keyType, storageScope, stagingMode);
		definition.setVersionID(version.getUUID());
		
		// The key attribute is created as a custom, non-localizable, non-site-specific attribute,
		// then flagged as key, mandatory and not internal.
		ObjectAttributeDefinition keyAttr = createObjectAttributeDefinition(definition, keyName, keyType, false, false);
		((ObjectAttributeDefinitionPO)keyAttr).setKey(true);
		keyAttr.setMandatory(true);
		keyAttr.setInternal(false);
		definition.setKeyAttributeDefinitionID(keyAttr.getUUID());
		
		// Adds the metadata derived from the adapter class registered for AbstractCustomObjectPO;
		// replace runs the same step when reviving.
		MetaDataBuilder metaBuilder = new MetaDataBuilder();
		metaBuilder.buildMetaDataForClass(definition, AdapterFactory.getMapping().findAdapterMapping(AbstractCustomObjectPO.class).getAdapterClass(), true);
		
		try
		{
			getCurrentTransaction().store();
		}
		catch (ORMException ex)
		{
			// A store failure is reported as a non-unique definition, the same exception as a
			// duplicate name.
			throw new DefinitionNotUniqueException("Object type definition '" + typeName + "' could not be created.", ex);
		}
		return definition;
	}
	
	/**
	 * Resets a custom type in place: flags cleared, version and staging mode updated, attributes
	 * removed, scopes deleted and non-key attributes marked deleted, then the key attribute
	 * renamed and reset, and the adapter metadata rebuilt. The key attribute keeps its UUID, so
	 * the definition's key reference stays valid.
	 */
	@Override
	public void replace(ObjectTypeDefinition typeDef, String keyName, int keyType, int storageScope, int stagingMode)
	{
		if (!typeDef.isCustomType())
			throw new IllegalArgumentException("System type definitions not supported.");
		
		verifyKey(keyName, keyType);
		
		
		ObjectTypeDefinitionPO def = (ObjectTypeDefinitionPO)typeDef;
		
		// Must precede the updates below, since it resets flags including to-be-deleted.
		initialize(def);
		def.updateVersion(keyType, storageScope, stagingMode);
		def.updateStagingMode(stagingMode);

		if (!def.isAttributeTypeAllowed(keyType))
			throw new IllegalArgumentException("Invalid key type.");
		
		def.removeAllAttributes();
		// force=false keeps the key attribute out of the soft delete so it can be reused just
		// after.
		cleanRelations(typeDef, false);
		
		ObjectAttributeDefinitionPO keyAttr = (ObjectAttributeDefinitionPO)def.getKeyAttributeDefinition();
		// initialize clears key and mandatory, so both are set again right after it.
		initialize(keyAttr);
		keyAttr.setKey(true);
		// Renames the existing key attribute to the new key name instead of creating a new one.
		keyAttr.setID(keyName);
		keyAttr.setMandatory(true);
		keyAttr.updateVersion(keyType, false, false);
		keyAttr.removeAllAttributes();
		cleanRelations(keyAttr);
		
		MetaDataBuilder metaBuilder = new MetaDataBuilder();
		metaBuilder.buildMetaDataForClass(typeDef, AdapterFactory.getMapping().findAdapterMapping(AbstractCustomObjectPO.class).getAdapterClass(), true);
	}

	/**
	 * Shared by create and replace; both reject a blank or malformed key name and any type that
	 * MetaDataConstants does not accept as a key value type.
	 */
	private void verifyKey(String keyName, int keyType)
	{
		if (!isValidAttributeDefinitionID(keyName))
			throw new IllegalArgumentException("Key name must not be empty.");
		
		if (!MetaDataConstants.isKeyValueType(keyType))
			throw new IllegalArgumentException("Invalid key type.");
	}

	/**
	 * Checks the trimmed form: length 1 to 256, no leading "__" and no '|'. For example "  color "
	 * passes (trimmed length 5), "__x" and "a|b" fail, and "   " fails as empty. The trim applies
	 * only to the check; callers store the ID as passed.
	 */
	@Override
	public boolean isValidAttributeDefinitionID(String id)
	{
       if (id == null) return false;
       String s = id.trim();
       if (s.length() < 1) return false;
       if (s.length() > 256) return false;
       if (s.startsWith("__")) return false;
       return s.indexOf('|') == -1;
	}

	/**
	 * Same rules as isValidAttributeDefinitionID, applied to type IDs.
	 */
	@Override
	public boolean isValidTypeDefinitionID(String id)
	{
       if (id == null) return false;
       String s = id.trim();
       if (s.length() < 1) return false;
       if (s.length() > 256) return false;
       if (s.startsWith("__")) return false;
       return s.indexOf('|') == -1;
	}	
	
	/**
	 * Resets a type definition's flags to defaults; clearing to-be-deleted here is what revives
	 * reused definitions.
	 */
	private void initialize(ObjectTypeDefinitionPO typeDef)
	{
		typeDef.setObjectFactoryName(null);
		typeDef.setOrderRequiredSupported(false);
		typeDef.setPreference(false);                        
		typeDef.setReadOnly(false);
		typeDef.setRestrictedTypesBitmask(0);
		typeDef.setSearchDefinitionName(null);
		typeDef.setToBeDeleted(false);
		typeDef.setVisibleSupported(false);
		typeDef.setRetentionDays(null);
	}
	
	/**
	 * Resets an attribute definition to defaults, including key=false and mandatory=false, so
	 * callers that need a key set those flags afterwards.
	 */
	private void initialize(ObjectAttributeDefinitionPO attrDef)
	{
		attrDef.setDefaultValueDefinitionID(null);
		attrDef.setExternallyDefined(false);
		attrDef.setExternallyManaged(false);
		attrDef.setFieldHeight(null);
		attrDef.setFieldLength(null);
		attrDef.setKey(false);
		attrDef.setMandatory(false);
		attrDef.setMaxValue(null);
		attrDef.setMinLength(0);
		attrDef.setMinValue(null);
		attrDef.setOrderRequired(false);
		attrDef.setRegex(null);
		attrDef.setScale(null);
		attrDef.setSearchable(false);
		attrDef.setSelectMultiple(false);
		attrDef.setToBeDeleted(false);
		attrDef.setValueUnitReadOnly(false);
		attrDef.setVisible(false);
	}
	
	@Override
	public ObjectTypeDefinition getSystemObjectTypeDefinition(Domain domain, String typeName)
	{
		return getSystemObjectTypeDefinition(domain, typeName, false);
	}
	
	/**
	 * Cache first, then a query on objectClass equal to the type name with a null objectType, e.g.
	 * key "SystemObject.<uuid>.Product". With toBeDeleted=false a flagged definition yields null
	 * but is still cached by the query path.
	 */
	private ObjectTypeDefinition getSystemObjectTypeDefinition(Domain domain, String typeName, boolean toBeDeleted)
	{
		// Try to get the meta data for the identified type from the cache.
		String cacheKey = SYSTEM_OBJECT_CLASS_NAME + '.' + domain.getUUID() + '.' + typeName;
		ObjectTypeDefinitionPO definition = (ObjectTypeDefinitionPO)this.typeCache.get( cacheKey );
		if ( definition == null )
		{
			definition = getTypeFactory().getObjectBySecondaryKey(
                    "domainid=? and objectClass=? and objectType is null",
		    new String[] { domain.getUUID(), typeName }
            );
		}
		if ( definition == null )
		{
			return null;
		}
		
		if (!toBeDeleted && definition.isToBeDeleted())
			return null;

		// Every non-null result is put back, refreshing its place in the LRU order.
		this.typeCache.put( cacheKey, definition );
		
		return definition;
	}
	
	@Override
	public ObjectTypeDefinition getCustomObjectTypeDefinition(Domain domain, String typeName)
	{
		return getCustomObjectTypeDefinition(domain, typeName, false);
	}

	/**
	 * Cache key and query both use the value from MetaDataUtils.extractObjectType rather than the
	 * raw typeName.
	 */
	private ObjectTypeDefinition getCustomObjectTypeDefinition(Domain domain, String typeName, boolean toBeDeleted)
	{
		String objectType = MetaDataUtils.extractObjectType( typeName );

		// Try to get the meta data for the identified type from the cache.
		String cacheKey = CUSTOM_OBJECT_CLASS_NAME + '.' + domain.getUUID() + '.' + objectType;
		ObjectTypeDefinitionPO definition = (ObjectTypeDefinitionPO)this.typeCache.get( cacheKey );
		if ( definition == null )
		{
			definition = getTypeFactory().getObjectBySecondaryKey(
                    "domainid=? and objectClass=? and objectType=?",
		            new String[] { domain.getUUID(), CUSTOM_OBJECT_CLASS_NAME, objectType }
            );
		}
		if ( definition == null )
		{
			return null;
		}

		if (!toBeDeleted && definition.isToBeDeleted())
			return null;

		this.typeCache.put( cacheKey, definition );

		return definition;
	}
	
	@Override
	public Collection<ObjectTypeDefinitionPO> getCustomObjectTypeDefinitions(Domain domain)
	{
	    return getCustomObjectTypeDefinitions(domain, false);
	}
	
	/**
	 * Bypasses the cache and queries directly, ordered by object type; includeToBeDeleted drops
	 * the flag filter so soft-deleted definitions are listed too.
	 */
	@Override
	public Collection<ObjectTypeDefinitionPO> getCustomObjectTypeDefinitions(Domain domain, boolean includeToBeDeleted)
	{
		String condition = includeToBeDeleted ? "domainid=? and objectclass=? order by objecttype"
				: "domainid=? and objectclass=? and tobedeletedflag=0 order by objecttype";
		return getTypeFactory().getObjectsBySQLWhere(condition, new Object[] { domain.getUUID(), CUSTOM_OBJECT_CLASS_NAME });	
	}
	
	@Override
	public Collection<ObjectTypeDefinitionPO> getSystemObjectTypeDefinitions(Domain domain)
	{
		return getSystemObjectTypeDefinitions(domain, false);
	}
	
	/**
	 * System definitions are picked out by a null objecttype rather than by class name, and
	 * ordered by objectclass.
	 */
	@Override
	public Collection<ObjectTypeDefinitionPO> getSystemObjectTypeDefinitions(Domain domain, boolean includeToBeDeleted)
	{
		String condition = includeToBeDeleted ? "domainid=? and objecttype is null order by objectclass"
				: "domainid=? and objecttype is null and tobedeletedflag=0 order by objectclass";
		return getTypeFactory().getObjectsBySQLWhere(condition, new Object[] { domain.getUUID() });	
	}
	
	@Override
	public ObjectTypeDefinition getObjectTypeDefinition(String uuid)
	{
		return getTypeFactory().getObjectByPrimaryKey(uuid);
	}
		
	/**
	 * Resolves the type domain first, which throws MetaDataException for domains not mapped by
	 * getTypeDefinitionDomain. Custom instances resolve by their type definition ID; others go
	 * through systemTypeMap by type ID, giving null when the ID is unmapped.
	 */
	@Override
	public ObjectTypeDefinition getObjectTypeDefinition(ExtensibleObject instance)
	{
		if (instance == null)
			throw new IllegalArgumentException("Parameter 'instance' must not be null.");
		
		Domain typeDomain = getTypeDefinitionDomain(instance.getDomain());
		
		if (instance instanceof CustomObject)
		{
			return getCustomObjectTypeDefinition(typeDomain, ((CustomObject)instance).getTypeDefinitionID());
		}
		
		String systemTypeName = systemTypeMap.get(instance.getTypeID());
		
		return (systemTypeName == null) ? null : getSystemObjectTypeDefinition(typeDomain, systemTypeName);

	}
	
	/**
	 * Deletes every scope of the type, with its attribute bindings, and only marks attributes to
	 * be deleted; with force=false the key attribute is left untouched.
	 */
	private void cleanRelations(ObjectTypeDefinition type, boolean force)
	{
		Iterator<?> scopes = type.createAttributeScopesIterator();
		while (scopes.hasNext())
		{
			remove((ObjectAttributeScope)scopes.next());
		}

		Iterator<?> attributes = type.getSortedAttributeDefinitions().iterator();
		while (attributes.hasNext())
		{
			ObjectAttributeDefinition attrDef = (ObjectAttributeDefinition)attributes.next();
			if (force || !attrDef.isKey())
				markToBeDeleted(attrDef);
		}
	}
	
	/**
	 * Soft delete: the definition stays stored and cached, but both single-type lookups hide it
	 * unless asked for flagged definitions.
	 */
	@Override
	public void markToBeDeleted(ObjectTypeDefinition type)
	{
		cleanRelations(type, true);
		type.setToBeDeleted(true);
	}
	
	/**
	 * Hard delete: scopes and attribute definitions are removed first, then the cache entry, then
	 * the type row.
	 */
	@Override
	public void remove(ObjectTypeDefinition type)
	{
		Iterator<?> scopes = type.createAttributeScopesIterator();
		while (scopes.hasNext())
		{
			remove((ObjectAttributeScope)scopes.next());
		}

		Iterator<?> attributes = type.getSortedAttributeDefinitions().iterator();
		while (attributes.hasNext())
		{
			remove((ObjectAttributeDefinition)attributes.next());
		}
		
		// Rebuilds the key shape used by the lookups: custom types by objectType, system types by
		// objectClass.
		String cacheKey = type.isCustomType()
				? CUSTOM_OBJECT_CLASS_NAME + '.' + type.getDomain().getUUID() + '.' + type.getObjectType()
				: SYSTEM_OBJECT_CLASS_NAME + '.' + type.getDomain().getUUID() + '.' + type.getObjectClass();
		this.typeCache.remove( cacheKey );
		getTypeFactory().remove(type.getUUID());
	}
	
	@Override
	public ObjectAttributeScope createObjectAttributeScope(ObjectTypeDefinition type, String id)
	{
		// The type itself serves as the scope context, so the scope ID becomes the type's UUID.
		return createObjectAttributeScope(type, id, type);
	}
	
	/**
	 * Uniqueness is checked per type, context and ID. A null scope is checked as if the type were
	 * the context, but the created scope then gets no scope ID or class.
	 */
	@Override
	public ObjectAttributeScope createObjectAttributeScope(ObjectTypeDefinition type, String id, PersistentObject scope)
	{
		if (null != getObjectAttributeScope(type, scope, id))
			throw new DefinitionNotUniqueException("Scope definition '" + id + "' for object type '" + LegacyUtils.safeGet(type.getObjectClass()) + '/' + LegacyUtils.safeGet(type.getObjectType()) + "' is not unique.");

		ObjectAttributeScopePO attrScope = getScopeFactory().create(type.getDomain(), (ObjectTypeDefinitionPO)type);

		attrScope.setID(id);
		attrScope.setInternal(false);

		if (scope != null)
		{
			attrScope.setScopeID(scope.getUUID());
			attrScope.setScopeClass(scope.getFactoryName());
		}

		return attrScope;
	}

	@Override
	public ObjectAttributeScope getObjectAttributeScope(String uuid)
	{
		return getScopeFactory().getObjectByPrimaryKey(uuid);
	}
	
	@Override
	public ObjectAttributeScope getObjectAttributeScope(ObjectTypeDefinition type, String id)
	{
		return this.getObjectAttributeScope(type, type, id);
	}

	@Override
	public ObjectAttributeScope getObjectAttributeScope(ObjectTypeDefinition type, PersistentObject context, String id)
	{
		// A null context falls back to the type as context, as in the two-argument overload.
		if (context == null)
		{
			return getObjectAttributeScope(type, id);
		}
		return getObjectAttributeScope(type, context.getUUID(), id);
	}

	@Override
	public ObjectAttributeScope getObjectAttributeScope(ObjectTypeDefinition type, String contextID, String id)
	{
		if ( contextID == null )
		{
			return getObjectAttributeScope(type, id);
		}
		// A scope is identified by its type, ID and the UUID of its context object together.
		return (ObjectAttributeScope)getScopeFactory().getObjectBySecondaryKey(
                "typedefinitionid=? and id=? and scopeid=?",
				new String[] { type.getUUID(), id, contextID }
		);
	}

	/**
	 * Unbinds each attribute before deleting the scope row; the attribute definitions themselves
	 * are kept.
	 */
	@Override
	public void remove(ObjectAttributeScope scope)
	{		
		Iterator<ObjectAttributeDefinition> attributes = scope.getAttributeDefinitions().iterator();
		while (attributes.hasNext())
		{
			unbind(scope, attributes.next());
		}

		getScopeFactory().remove(scope.getUUID());
	}
	
	@Override
	public ObjectAttributeDefinition getObjectAttributeDefinition(String uuid)
	{
		return getAttributeFactory().getObjectByPrimaryKey(uuid);
	}
	
	@Override
	public ObjectAttributeDefinition getObjectCustomAttributeDefinition(ObjectTypeDefinition type, String id)
	{
		return getObjectAttributeDefinition(type, id, false, false);
	}

	@Override
	public ObjectAttributeDefinition getObjectInternalAttributeDefinition(ObjectTypeDefinition type, String id)
	{
		return getObjectAttributeDefinition(type, id, true, false);
	}

	/**
	 * Internal and to-be-deleted are matched exactly as 1/0 flags, so a query with
	 * toBeDeleted=false never returns a flagged attribute, and vice versa.
	 */
	private ObjectAttributeDefinition getObjectAttributeDefinition(ObjectTypeDefinition type, String id, boolean internal,
			boolean toBeDeleted)
	{
		return (ObjectAttributeDefinition)getAttributeFactory().getObjectBySecondaryKey(
                "id=? and typeDefinitionID=? and internalFlag=? and toBeDeletedFlag=?",
				new Object[] { id, type.getUUID(), internal ? 1 : 0, toBeDeleted ? 1 : 0 }
		);
	}

	/**
	 * Internal attributes are tried first, so an internal attribute wins over a custom one sharing
	 * the same ID.
	 */
	@Override
	public ObjectAttributeDefinition getObjectAttributeDefinition(ObjectTypeDefinition type, String id)
	{
		ObjectAttributeDefinition attrDef = getObjectInternalAttributeDefinition(type, id);
		if (attrDef == null)
		{
			attrDef = getObjectCustomAttributeDefinition(type, id);
		}
		return attrDef;
	}

	@Override
	public ObjectAttributeDefinition createObjectAttributeDefinition(ObjectTypeDefinition type, String id, int valueTypeCode,
			boolean localizable, boolean siteSpecific)
	{
		return createObjectAttributeDefinition(type, id, valueTypeCode, localizable, siteSpecific, MetaDataConstants.AttributeType.CUSTOM);
	}
	
	/**
	 * Uniqueness is checked only among live attributes of the same internal-ness. A soft-deleted
	 * match is revived via replace and returned, keeping its internal flag; otherwise a new
	 * attribute is created with version 1 for the given value type, localizable and site-specific
	 * settings.
	 */
	@Override
	public ObjectAttributeDefinition createObjectAttributeDefinition(ObjectTypeDefinition type, String id, int valueTypeCode,
	                                                                 boolean localizable, boolean siteSpecific, MetaDataConstants.AttributeType attrClass)
	{
		if (!isValidAttributeDefinitionID(id))
			throw new IllegalArgumentException("Attribute Definition ID is invalid.");
		
		if (null != getObjectAttributeDefinition(type, id, attrClass == MetaDataConstants.AttributeType.INTERNAL, false))
			throw new DefinitionNotUniqueException("Object attribute definition '" + id + "' for object type '" + type.getObjectClass() + '/' + type.getObjectType() + "' could not be created.");

		ObjectAttributeDefinition attrDef = getObjectAttributeDefinition(type, id, attrClass == MetaDataConstants.AttributeType.INTERNAL, true);
		
		if (attrDef != null)
		{
			replace(attrDef, valueTypeCode, localizable, siteSpecific);
			return attrDef;
		}
		
		ObjectAttributeDefinitionPO attribute = getAttributeFactory().create(type.getDomain(), id, (ObjectTypeDefinitionPO)type);
		initialize(attribute);
		attribute.setInternal(attrClass == MetaDataConstants.AttributeType.INTERNAL);

		AttributeDefinitionVersion version = createAttributeDefinitionVersion(
				attribute, 1, valueTypeCode, localizable, siteSpecific);

		attribute.setVersionID(version.getUUID());

		return attribute;
	}
	
	/**
	 * Resets flags, which also clears to-be-deleted, updates the version settings, then removes
	 * nested attributes, value definitions and scope bindings.
	 */
	@Override
	public void replace(ObjectAttributeDefinition attrDef, int valueTypeCode, boolean localizable, boolean siteSpecific)
	{
		ObjectAttributeDefinitionPO def = (ObjectAttributeDefinitionPO)attrDef;
		initialize(def);
		
		def.updateVersion(valueTypeCode, localizable, siteSpecific);
		def.removeAllAttributes();
		cleanRelations(def);
	}
	
	@Override
	public void markToBeDeleted(ObjectAttributeDefinition attribute)
	{
		cleanRelations(attribute);
		attribute.setToBeDeleted(true);
	}

	/**
	 * Value definitions and scope bindings are removed before the attribute row.
	 */
	@Override
	public void remove(ObjectAttributeDefinition attribute)
	{
		cleanRelations(attribute);
		getAttributeFactory().remove(attribute.getUUID());
	}
	
	/**
	 * Hard-deletes value definitions, but only unbinds scopes; the scopes themselves remain.
	 */
	private void cleanRelations(ObjectAttributeDefinition attrDef)
	{
		for (ObjectAttributeValueDefinition v : attrDef.getValueDefinitions())
		{
			remove(v);
		}
		Iterator<?> scopes = attrDef.createAttributeScopesIterator();
		while (scopes.hasNext())
		{
			unbind((ObjectAttributeScope)scopes.next(), attrDef);
		}
	}
	
	/**
	 * Uniqueness is by the value's string form, so value must be non-null; a duplicate throws
	 * DefinitionNotUniqueException.
	 */
	@Override
	public ObjectAttributeValueDefinition createObjectAttributeValueDefinition(ObjectAttributeDefinition attribute, Object value, Double position)
	{
		if (null != getObjectAttributeValueDefinition(attribute, value))
		{
			ObjectTypeDefinition type = attribute.getTypeDefinition();
			throw new DefinitionNotUniqueException("Attribute value definition '" + value.toString() + "' for attribute '" + attribute.getID()
					+ " of object type '" + type.getObjectClass() + '/' + type.getObjectType() + " could not be created.");
		}

		ObjectAttributeValueDefinitionPO valueDef = getValueFactory().create(attribute.getDomain(), (ObjectAttributeDefinitionPO)attribute);

		valueDef.setValue(value);
		valueDef.setPosition(position);
		return valueDef;
	}
	
	@Override
	public ObjectAttributeValueDefinition createObjectAttributeValueDefinition(ObjectAttributeDefinition attribute, Object value)
	{
		// Default position is the current number of value definitions, e.g. 3 existing values give
		// position 3.0.
		return createObjectAttributeValueDefinition(attribute, value, new Double( attribute.getValueDefinitions().size() ));
	
	}
	
	@Override
	public ObjectAttributeValueDefinition getObjectAttributeValueDefinition(String uuid)
	{
		return getValueFactory().getObjectByPrimaryKey(uuid);
	}
	
	@Override
	public ObjectAttributeValueDefinition getObjectAttributeValueDefinition(ObjectAttributeDefinition attribute, Object value)
	{		
		String id = value.toString();
		
		// An empty string form is matched against a null stored id.
		if (id.length() == 0)
			return (ObjectAttributeValueDefinition)getValueFactory().getObjectBySecondaryKey("attributeDefinitionid=? and id is null", new String[] { attribute.getUUID() });
		
		return (ObjectAttributeValueDefinition)getValueFactory().getObjectBySecondaryKey("attributeDefinitionid=? and id=?", new String[] { attribute.getUUID(), id });
	}
	
	@Override
	public void remove(ObjectAttributeValueDefinition value)
	{
		getValueFactory().remove(value.getUUID());
	}
	
	/**
	 * Null scope or attribute is a no-op. With an explicit position no duplicate check is done, so
	 * binding the same pair twice creates two assignments; unbind removes all of them.
	 */
	@Override
	public void bind(ObjectAttributeScope scope, ObjectAttributeDefinition attribute, double position)
	{
		if (scope == null || attribute == null)
			return;
		
		// Infinity means append: returns early if the attribute is already bound, otherwise places
		// it after the largest non-null position, e.g. positions 1 and 4 give 5, and no positions
		// give 1.
		if (position == Double.POSITIVE_INFINITY)
		{
			double max = 0;
			for (ScopeAttributeAssignmentPO existing : ((ObjectAttributeScopePO)scope).getAttributeAssignments())
			{
				if (LegacyUtils.safeGet(existing.getAttributeDefinitionID()).equals(attribute.getUUID()))
					return;
				
				if (existing.getPositionObj() != null && existing.getPosition() > max)
					max = existing.getPosition();
			}
			position = max + 1;
		}
		
		ScopeAttributeAssignmentPO assignment = getScopeAssignmentFactory().create(scope.getDomain(), (ObjectAttributeDefinitionPO)attribute, (ObjectAttributeScopePO)scope);
		assignment.setPosition(new Double(position));
		
	}
	
	@Override
	public void bind(ObjectAttributeScope scope, ObjectAttributeDefinition attribute)
	{
		bind(scope, attribute, Double.POSITIVE_INFINITY);
	}
	
	/**
	 * Removes every assignment between the two, so duplicates created by explicit-position binds
	 * go too.
	 */
	@Override
	public void unbind(ObjectAttributeScope scope, ObjectAttributeDefinition attribute)
	{
		if (scope == null || attribute == null)
			return;
		
		Iterator<?> assignments = getScopeAssignmentFactory().getObjectsBySQLWhere(
			"attributescopeid=? and attributeDefinitionid=?",
			new String[] { scope.getUUID(), attribute.getUUID() }
		).iterator();
		
		while (assignments.hasNext())
		{
			ScopeAttributeAssignmentPO existing = (ScopeAttributeAssignmentPO)assignments.next();
			getScopeAssignmentFactory().remove(existing.getUUID());
		}
	}
	
	/**
	 * Creates a scope with the same ID under the same type for the new context, copies the
	 * original's fields into it, then rebinds each attribute at its original position. Throws
	 * DefinitionNotUniqueException if that context already has a scope with this ID.
	 */
	@Override
	public ObjectAttributeScope clone(ObjectAttributeScope original, PersistentObject scope)
	{
		ObjectTypeDefinition typeDef = original.getTypeDefinition();
		if (typeDef == null)
			return null;
	
		ObjectAttributeScopePO clone = (ObjectAttributeScopePO)createObjectAttributeScope(typeDef, LegacyUtils.safeGet(original.getID()), scope);
		if (clone == null)
			return null;
				
		// A CloningException is swallowed, so the clone is returned with whatever fields the copy
		// set.
		try
		{
			((ObjectAttributeScopePO)original).copyInto(clone);
		}
		catch (CloningException e)
		{
			// nothing to do
		}
		
		for (ScopeAttributeAssignmentPO assign : ((ObjectAttributeScopePO)original).getAttributeAssignments())
		{
			bind(clone, assign.getAttributeDefinition(), assign.getPosition());
		}
		
		return clone;
	}

	@Override
	public SystemObject getSystemObjectAnnotation(ObjectTypeDefinition objectType)
	{
		// Keyed by object class; null type definitions give null without touching the map.
		return objectType != null ? systemObjectAnnotationMap.get( LegacyUtils.safeGet(objectType.getObjectClass()) )  : null;
	}

	/**
	 * Returns null for a null, non-internal or typeless attribute; otherwise looks up by object
	 * class and attribute ID.
	 */
	@Override
	public SystemAttribute getSystemAttributeAnnotation(ObjectAttributeDefinition attrDef)
	{
		if (attrDef == null)
			return null;

		// system attribute annotation is only valid for internal attributes
		if (!attrDef.isInternal())
			return null;

		ObjectTypeDefinition objectType = attrDef.getTypeDefinition();

		if (objectType == null)
			return null;

		return systemAttributeAnnotationCatalog.getAnnotation(LegacyUtils.safeGet(objectType.getObjectClass()),
				LegacyUtils.safeGet(attrDef.getID()));
	}

    /**
     * Same guards as getSystemAttributeAnnotation, answering false instead of null.
     */
    public boolean isPrivateSystemAttribute(ObjectAttributeDefinition attrDef)
	{
		if (attrDef == null)
			return false;

		// system attribute annotation is only valid for internal attributes
		if (!attrDef.isInternal())
			return false;

		ObjectTypeDefinition objectType = attrDef.getTypeDefinition();

		if (objectType == null)
			return false;

		return systemAttributeAnnotationCatalog.isPrivate(LegacyUtils.safeGet(objectType.getObjectClass()),
				LegacyUtils.safeGet(attrDef.getID()));

	}

	/**
	 * Same guards and lookup keys as isPrivateSystemAttribute.
	 */
	public boolean isDeprecatedSystemAttribute(ObjectAttributeDefinition attrDef)
	{
		if (attrDef == null)
			return false;

		// system attribute annotation is only valid for internal attributes
		if (!attrDef.isInternal())
			return false;

		ObjectTypeDefinition objectType = attrDef.getTypeDefinition();

		if (objectType == null)
			return false;

		return systemAttributeAnnotationCatalog.isDeprecated(LegacyUtils.safeGet(objectType.getObjectClass()),
				LegacyUtils.safeGet(attrDef.getID()));
	}

	/**
	 * Unlike the annotation checks, does not require the attribute to be internal.
	 */
	@Override
	public String getDeclaringClassName(ObjectAttributeDefinition attrDef)
	{
		if (attrDef == null)
			return null;

		ObjectTypeDefinition objectType = attrDef.getTypeDefinition();

		if (objectType == null)
			return null;

		return systemAttributeAnnotationCatalog.getDeclaringClassName(LegacyUtils.safeGet(objectType.getObjectClass()),
				LegacyUtils.safeGet(attrDef.getID()));
	}

	/**
	 * Names starting with "Sites" or "Customer-Sites" resolve to the "Sites" domain, e.g.
	 * "Sites-Example" gives "Sites"; any other name throws MetaDataException.
	 */
	@Override
    public Domain getTypeDefinitionDomain(Domain instanceDomain)
	{
		if (instanceDomain == null)
			throw new IllegalArgumentException("Parameter 'instanceDomain' must not be null.");

		if (instanceDomain.getDomainName().startsWith("Sites"))
			return getDomain("Sites");
		
		if (instanceDomain.getDomainName().startsWith(SITES_CUSTOMER_LIST))
			return getDomain("Sites");

		throw new MetaDataException("Couldn't find object type providing domain for object located in domain '"
				+ instanceDomain.getDomainName() + "'");
	}
	
	/**
	 * Builds a version record for the attribute and sets its value type, localizable and
	 * site-specific settings; the caller links it via setVersionID.
	 */
	@Override
	public AttributeDefinitionVersion createAttributeDefinitionVersion(ObjectAttributeDefinition attrDef, int versionNumber, int valueTypeCode, boolean localizable, boolean siteSpecific)
	{
		AttributeDefinitionVersion version = getAttributeVersionFactory().create(
				attrDef.getDomain(), versionNumber, (ObjectAttributeDefinitionPO)attrDef);

		version.setValueTypeCode(valueTypeCode);
		version.setLocalizable(localizable);
		version.setSiteSpecific(siteSpecific);
		
		return version;
	}
	
	/**
	 * Of all versions matching the settings, returns the most recently created, or null if none
	 * match.
	 */
	@Override
	public AttributeDefinitionVersion getAttributeDefinitionVersion(ObjectAttributeDefinition attrDef, int valueTypeCode, boolean localizable, boolean siteSpecific)
	{
		Collection<AttributeDefinitionVersion> c = getAttributeVersionFactory().getObjectsBySQLWhere(
				"attributedefinitionid=? and valuetypecode=? and localizableflag=? and sitespecificflag=?",
				"creationDate desc",
				new Object[] { attrDef.getUUID(), valueTypeCode, localizable, siteSpecific });
		if (c.isEmpty())
			return null;

		return c.iterator().next(); 
	}
		
	@Override
	public AttributeDefinitionVersion getAttributeDefinitionVersion(String uuid)
	{
		return getAttributeVersionFactory().getObjectByPrimaryKey(uuid);
	}
	
	/**
	 * Builds a version record for the type with key type, storage scope and staging mode; the
	 * caller links it via setVersionID.
	 */
	@Override
	public TypeDefinitionVersion createTypeDefinitionVersion(ObjectTypeDefinition typeDef, int versionNumber, int keyTypeCode, int storageScope, int stagingMode)
	{
		TypeDefinitionVersion version = getTypeVersionFactory().create(
				typeDef.getDomain(), versionNumber, (ObjectTypeDefinitionPO)typeDef);

		version.setKeyTypeCode(keyTypeCode);
		version.setStorageScope(storageScope);
		version.setStagingMode(stagingMode);
		
		return version;
	}
	
	/**
	 * Returns the most recently created version matching all three settings, or null.
	 */
	@Override
	public TypeDefinitionVersion getTypeDefinitionVersion(ObjectTypeDefinition typeDef, int keyTypeCode, int storageScope, int stagingMode)
	{
		Collection<TypeDefinitionVersion> c = getTypeVersionFactory().getObjectsBySQLWhere(
				"typedefinitionid=? and keytypecode=? and storagescope=? and stagingmode=?",
				"creationDate desc",
				new Object[] { typeDef.getUUID(), keyTypeCode, storageScope, stagingMode });
		if (c.isEmpty())
			return null;

		return c.iterator().next(); 
	}
	
	@Override
	public TypeDefinitionVersion getTypeDefinitionVersion(String uuid)
	{
		return getTypeVersionFactory().getObjectByPrimaryKey(uuid);
	}
	
	/**
	 * Factories are looked up from the naming manager on every call rather than held in fields.
	 */
	private ObjectTypeDefinitionPOFactory getTypeFactory()
	{
		return (ObjectTypeDefinitionPOFactory)NamingMgr.getInstance().lookupFactory(ObjectTypeDefinitionPO.class);
	}

	private ObjectAttributeScopePOFactory getScopeFactory()
	{
		return (ObjectAttributeScopePOFactory)NamingMgr.getInstance().lookupFactory(
				ObjectAttributeScopePO.class);
	}

	private ObjectAttributeDefinitionPOFactory getAttributeFactory()
	{
		return (ObjectAttributeDefinitionPOFactory)NamingMgr.getInstance().lookupFactory(
				ObjectAttributeDefinitionPO.class);
	}
	
	private AttributeDefinitionVersionFactory getAttributeVersionFactory()
	{
		return (AttributeDefinitionVersionFactory)NamingMgr.getInstance().lookupFactory(
				AttributeDefinitionVersion.class);
	}

	private TypeDefinitionVersionFactory getTypeVersionFactory()
	{
		return (TypeDefinitionVersionFactory)NamingMgr.getInstance().lookupFactory(
				TypeDefinitionVersion.class);
	}
	
	private ObjectAttributeValueDefinitionPOFactory getValueFactory()
	{
		return (ObjectAttributeValueDefinitionPOFactory)NamingMgr.getInstance().lookupFactory(
				ObjectAttributeValueDefinitionPO.class);
	}

	private ScopeAttributeAssignmentPOFactory getScopeAssignmentFactory()
	{
		return (ScopeAttributeAssignmentPOFactory)NamingMgr.getInstance().lookupFactory(
				ScopeAttributeAssignmentPO.class);
	}
	
	/**
	 * The transaction bound to the current context; create methods call store on it.
	 */
	private Transaction getCurrentTransaction()
	{
		return ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();
	}

	/**
	 * Resolves a domain by name through the DomainMgr registered with the naming manager.
	 */
	private Domain getDomain(String name)
	{
		DomainMgr mgr = (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
		return mgr.getDomainByName(name);
	}
}
