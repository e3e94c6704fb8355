/*
 * Creates, looks up, lists, queries and removes custom objects, each identified by a domain, a
 * type definition and either a String or an int key. Every path first resolves the type definition
 * through the metadata manager from the domain's type definition domain, then picks the stageable
 * or non-stageable factory or search object from its staging mode. Creation stores the new object
 * in the current ORM transaction so a duplicate key fails at once. Queries are parsed from a
 * query-language string into an Expression, checked against the per-query quotas, narrowed to the
 * domain and type, and run through SQL search, except a lone UUID equality, which is read by
 * primary key.
 */
package com.dralelor.beehive.core.internal.domain;

import com.dralelor.beehive.core.capi.common.Factory;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.CustomObject;
import com.dralelor.beehive.core.capi.domain.CustomObjectMgr;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.search.AttributeOperatorConstants;
import com.dralelor.beehive.core.capi.search.Expression;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.capi.search.QueryObject;
import com.dralelor.beehive.core.capi.search.QueryObjectValueCondition;
import com.dralelor.beehive.core.capi.search.QueryTask;
import com.dralelor.beehive.core.capi.search.sql.SQLSearchMgr;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.core.internal.domain.query.IllegalQueryExpressionException;
import com.dralelor.beehive.core.internal.domain.query.ParseException;
import com.dralelor.beehive.core.internal.domain.query.QLBuilderVisitor;
import com.dralelor.beehive.core.internal.domain.query.QLParser;
import com.dralelor.beehive.core.internal.domain.query.SortBuilder;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.QLExpression;
import com.dralelor.beehive.core.internal.paging.PageableIteratorImpl;
import com.dralelor.beehive.orm.capi.common.ORMException;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.ORMObjectFactory;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.Transaction;
import com.dralelor.kernel.quota.Quota;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
   CustomObjectMgr implementation. Provides a collection of custom objects
   scoped by domains. Custom object instances are uniquely identified by a key
   within the scope of a domain and a custom object type.
   
   @see ObjectTypeDefinition
 */
public class CustomObjectMgrImpl extends ManagerImpl implements CustomObjectMgr
{
	/** max number of expressions allowed per query */
	private static Quota attrExprQuota = Quota.get("api.query.attrExpr");

	/** max number of custom expressions allowed per query  */
	private static Quota customAttrExprQuota =Quota.get("api.query.customAttrExpr");

	/** max number of order conditions allowed per query  */
	private static Quota attrOrderQuota = Quota.get("api.query.attrOrder");

	/** max number of custom order conditions allowed per query  */
	private static Quota customAttrOrderQuota = Quota.get("api.query.customAttrOrder");

	/**
	 * Lazily set by getInstance and then shared by all callers; the constructor is private, so
	 * this is the only way to obtain an instance.
	 */
	private static CustomObjectMgr singleton;

	private	CustomObjectMgrImpl()
	{
		// singleton
	}

	
	/**
	 * Statically retrieve an instance of the manager.
	 * @return {@link CustomObjectMgr} implementation being a singleton
	 * instance.
	 */
	public static  synchronized CustomObjectMgr getInstance()
	{
		// Runs under the class lock (synchronized static), so two first calls cannot each create
		// an instance.
		if(singleton == null)
		{
			singleton = new CustomObjectMgrImpl();
		}
		return singleton;
	}

	
	@Deprecated
	public CustomObject createCustomObject(Domain domain, String type) throws MetaDataException
	{
		// The type is resolved in the domain returned by getTypeDefinitionDomain, not necessarily
		// the passed domain itself.
		ObjectTypeDefinition def = getObjectTypeDefinition(getMetaDataMgr().getTypeDefinitionDomain(domain), type);
		
		if(def == null)
		{
			throw new MetaDataException("Couldn't create custom object instance. Unknown object type definition '" + type + "'.");
		}
		// Only String-keyed types can be created without a key: a fresh UUID string becomes the
		// key. Any other key type ends in the exception below.
		ObjectAttributeDefinition keyDef = def.getKeyAttributeDefinition();
		// 3 = string key type
		if(keyDef.getValueTypeCode() == MetaDataConstants.VALUE_TYPE_STRING)
		{
            // auto create UUID for custom object key
            return createCustomObject(domain, type, UUIDMgr.getInstance().createUUIDString());
        }

		// no key was given and no default way of deriving one
		throw new MetaDataException("Couldn't create custom object instance of type '" + type + "'. No object instance key was given and could not be derived automatically.");
	}


	/**
	 * The domain ID is resolved to a Domain via the DomainMgr; an unknown ID yields whatever
	 * getDomainByUUID returns, and a null domain later fails in the create helpers with
	 * IllegalArgumentException.
	 */
	@Deprecated
	public CustomObject createCustomObject(String domainID, String type) throws MetaDataException
	{
		return createCustomObject(getDomain(domainID), type);
	}


	public CustomObject createCustomObject(String domainID, String type, String keyValue) throws MetaDataException
	{
		return createCustomObject(getDomain(domainID), type, keyValue);
	}


	public CustomObject createCustomObject(String domainID, String type, int keyValue) throws MetaDataException
	{
		return createCustomObject(getDomain(domainID), type, keyValue);
	}


	/**
	 * Checks run in order: type definition exists, key attribute definition exists, key value type
	 * code is 3, the code this method accepts for String keys. Each failure throws
	 * MetaDataException before anything is created.
	 */
	public CustomObject createCustomObject(Domain domain, String type, String keyValue) throws MetaDataException
	{		
		ObjectTypeDefinition typeDef = getObjectTypeDefinition(getMetaDataMgr().getTypeDefinitionDomain(domain), type);
		if (typeDef == null)
		{
			throw new MetaDataException("Couldn't create custom object instance of type '" + type + "'. Missing object type definition.");			
		}
		ObjectAttributeDefinition keyDef = typeDef.getKeyAttributeDefinition();
		if (keyDef == null)
		{
			throw new MetaDataException("Couldn't create custom object instance of type '" + type + "'. Missing key attribute definition.");						
		}		
		if (3 != keyDef.getValueTypeCode())
		{
			throw new MetaDataException("Couldn't create custom object instance of type '" + type + "'. Key attribute type mismatch. String value provided for key of type '" + keyDef.getValueTypeCode() + "'.");									
		}

		CustomObject object = null;

		try
		{
			// Staging mode 1 selects the stageable storage, any other mode the non-stageable one;
			// getCustomObjectFactory and the search object choice follow the same split.
			if (typeDef.getStagingMode() == 1)
			{
				// String-keyed objects carry the real key in the string slot and 0 in the int
				// slot.
				object = createStageableCustomObjectPO(domain, typeDef.getTypeStorageName(), keyValue, 0);
			}
			else
			{
				object = createNonStageableCustomObjectPO(domain, typeDef.getTypeStorageName(), keyValue, 0);
			}
			
			// Flushing here makes a duplicate key surface as an ORMException inside this try block
			// instead of at commit time.
			getCurrentTransaction().store(); // store so uniqueness is checked
			
			return object;
		}
		catch(ORMException ex)
		{
			// The transaction is marked rollback-only so the failed insert cannot be committed by
			// the caller; the ORMException is wrapped, and every such failure is reported as a
			// non-unique key.
			getCurrentTransaction().markRollbackOnly();
			throw new MetaDataException("Couldn't create custom object instance of type '" + type + "' key '" + keyValue + ". Key is not unique.", ex);
		}
	}


	public CustomObject createCustomObject(Domain domain, String type, int keyValue) throws MetaDataException
	{		
		ObjectTypeDefinition typeDef = getObjectTypeDefinition(getMetaDataMgr().getTypeDefinitionDomain(domain), type);
		if (typeDef == null)
		{
			throw new MetaDataException("Couldn't create custom object instance of type '" + type + "'. Missing object type definition.");			
		}
		ObjectAttributeDefinition keyDef = typeDef.getKeyAttributeDefinition();
		if (keyDef == null)
		{
			throw new MetaDataException("Couldn't create custom object instance of type '" + type + "'. Missing key attribute definition.");						
		}		
		// Same checks as the String variant, but the key value type code must be 1, the code this
		// method accepts for int keys.
		if (1 != keyDef.getValueTypeCode())
		{
			throw new MetaDataException("Couldn't create custom object instance of type '" + type + "'. Key attribute type mismatch. Integer value provided for key of type '" + keyDef.getValueTypeCode() + "'.");									
		}

		CustomObject object = null;

		try
		{
			if (typeDef.getStagingMode() == 1)
			{
				// Int-keyed objects store the literal "*" in the string key slot and the real key
				// in the int slot, so for example key 42 is stored as ("*", 42).
				object = createStageableCustomObjectPO(domain, typeDef.getTypeStorageName(), "*", keyValue);
			}
			else
			{
				object = createNonStageableCustomObjectPO(domain, typeDef.getTypeStorageName(), "*", keyValue);
			}
			getCurrentTransaction().store(); // store so uniqueness is checked
			return object;
			
		}
		catch(ORMException ex)
		{
			getCurrentTransaction().markRollbackOnly();
			throw new MetaDataException("Couldn't create custom object instance of type '" + type + "' key '" + keyValue + ". Key is not unique.", ex);
		}	
	}

	/**
	 * Loads by primary key from the factory for the type's staging mode and returns the object
	 * only when its type definition ID matches the definition's object type; an object of another
	 * type with that UUID gives null.
	 */
	public CustomObject getCustomObjectByUUID(ObjectTypeDefinition typeDef, String uuid)
	{
		CustomObject co = (CustomObject) getCustomObjectFactory(typeDef).getObjectByPrimaryKey(uuid);
		if (co != null && co.getTypeDefinitionID().equals(LegacyUtils.safeGet(typeDef.getObjectType())))
			return co;
		else
			return null;
	}
	
	public CustomObject getCustomObject(String domainID, String type, String keyValue) throws MetaDataException
	{
		return getCustomObject(getDomain(domainID), type, keyValue);
	}

	
	public CustomObject getCustomObject(String domainID, String type, int keyValue) throws MetaDataException
	{
		return getCustomObject(getDomain(domainID), type, keyValue);
	}

	
	/**
	 * The lookup uses the secondary key (domain UUID, type storage name, string key); a missing
	 * object gives whatever getObjectBySecondaryKey returns for no match.
	 */
	public CustomObject getCustomObject(Domain domain, String type, String keyValue) throws MetaDataException
	{		
		ObjectTypeDefinition typeDef = getObjectTypeDefinition(getMetaDataMgr().getTypeDefinitionDomain(domain), type);
		if (typeDef == null)
		{
			throw new MetaDataException("Couldn't retrieve custom object instance of type '" + type + "' key '" + keyValue + ". Object type definition does not exist.");
		}
		// getKeyAttributeDefinition is dereferenced without a null check here, unlike in the
		// create methods.
		if (3 != typeDef.getKeyAttributeDefinition().getValueTypeCode())
		{
			throw new MetaDataException("Couldn't retrieve custom object instance of type '" + type + "' key '" + keyValue + ". Inconsistent key type usage.");			
		}

		return (CustomObject) getCustomObjectFactory(typeDef).getObjectBySecondaryKey("domainid=? and type=? and keystringvalue=?", new Object[] { domain.getUUID(),  typeDef.getTypeStorageName(), keyValue} );
	}

	
	public CustomObject getCustomObject(Domain domain, String type, int keyValue) throws MetaDataException
	{
		ObjectTypeDefinition typeDef = getObjectTypeDefinition(getMetaDataMgr().getTypeDefinitionDomain(domain), type);
		if (typeDef == null)
		{
			throw new MetaDataException("Couldn't retrieve custom object instance of type '" + type + "' key '" + keyValue + ". Object type definition does not exist.");
		}
		if (1 != typeDef.getKeyAttributeDefinition().getValueTypeCode())
		{
			throw new MetaDataException("Couldn't retrieve custom object instance of type '" + type + "' key '" + keyValue + ". Inconsistent key type usage.");			
		}

		// The int key is boxed so it binds to the keyintvalue placeholder; the string key column
		// is not part of this lookup.
		return (CustomObject) getCustomObjectFactory(typeDef).getObjectBySecondaryKey("domainid=? and type=? and keyintvalue=?", new Object[] { domain.getUUID(),  typeDef.getTypeStorageName(), Integer.valueOf(keyValue)} );
	}
	
	
	public PageableIterator getAllCustomObjects(Domain domain, String type) throws MetaDataException
	{
		return getAllCustomObjects(domain.getUUID(), type);
	}

	/**
	 * Lists all instances of a type in a domain with no user filter and no sort, via SQL search on
	 * the domainid and type conditions.
	 */
	public PageableIterator getAllCustomObjects(String domainID, String type) throws MetaDataException
	{
		ObjectTypeDefinition typeDef = getObjectTypeDefinition(getMetaDataMgr().getTypeDefinitionDomain(getDomain(domainID)), type);
		
		if (typeDef == null)
		{
			throw new MetaDataException("Couldn't retrieve custom object instances of type '" + type+ "'. Object type definition does not exist.");
		}
		
		Expression expr = Expression.AND(
			new QueryObjectValueCondition("domainid", 1, 1, domainID),
			new QueryObjectValueCondition("type", 1, 1, typeDef.getTypeStorageName()));
						
		QueryTask task = new QueryTask();
		// The search object name is chosen directly from the staging mode here, whereas doQuery
		// takes it from the type definition's search definition name.
		task.createQueryObject(typeDef.getStagingMode() == 1 ? "stageablecustomobject" : "nonstageablecustomobject", expr);		
		PageableIterator result = null;		
		
		try
		{		
			result = getSQLSearchMgr().executeQuery(task);			
		}
		catch(QueryException qe)
		{
			Logger.log(LogScope.ERROR, "core", this, "Exception while executing custom object query.", qe);
			// The QueryException is logged with its cause, then replaced by an unchecked
			// SystemException carrying only the message.
			throw new SystemException("Exception while executing custom object query.");			
		}

		return result;		
	}

	/**
	 * Unlike getCustomObjectByUUID, this does not compare the loaded object's type with typeDef.
	 */
	public CustomObject getCustomObject(ObjectTypeDefinition typeDef, String uuid)
	{
		return (CustomObject) getCustomObjectFactory(typeDef).getObjectByPrimaryKey(uuid);
	}
	
	// ----------------------------------------------------------------
	// -- query methods
	// ----------------------------------------------------------------
		public CustomObject queryCustomObject(Domain domain, String type, String queryString, Object ... args) throws MetaDataException
    {
        return queryCustomObject(domain.getUUID(), type, queryString, args);
    }

    /**
     * Returns the first match or null when there is none; any further matches are ignored. The
     * iterator is closed before returning so its resources are released.
     */
    public CustomObject queryCustomObject(String domainID, String type, String queryString, Object ... args) throws MetaDataException
    {
    	CustomObject co = null;
        PageableIterator resultIter = doQuery(domainID, type, queryString, null, args);
        if (resultIter.hasNext())
        {
            co = (CustomObject) resultIter.next();
            if(resultIter.hasNext())
            {
                resultIter.close();
            }
        }
        resultIter.close();
        return co;
    }

    /**
     * These fixed-arity overloads pad missing arguments with null up to five and end in doQuery
     * with no sort; the query string refers to arguments by position, as in {0}.
     */
    public PageableIterator queryCustomObjects(Domain domain, String type, String queryString) throws MetaDataException
    {
    	return queryCustomObjects(domain, type, queryString, null, null, null, null, null);
    }

    public PageableIterator queryCustomObjects(Domain domain, String type, String queryString, Object arg0) throws MetaDataException
    {
        return queryCustomObjects(domain, type, queryString, arg0, null, null, null, null);
    }

    public PageableIterator queryCustomObjects(Domain domain, String type, String queryString, Object arg0, Object arg1) throws MetaDataException
    {
        return queryCustomObjects(domain, type, queryString, arg0, arg1, null, null, null);
    }

    public PageableIterator queryCustomObjects(Domain domain, String type, String queryString, Object arg0, Object arg1, Object arg2) throws MetaDataException
    {
        return queryCustomObjects(domain, type, queryString, arg0, arg1, arg2, null, null);
    }

    public PageableIterator queryCustomObjects(Domain domain, String type, String queryString, Object arg0, Object arg1, Object arg2, Object arg3) throws MetaDataException
    {
        return queryCustomObjects(domain, type, queryString, arg0, arg1, arg2, arg3, null);
    }

    public PageableIterator queryCustomObjects(Domain domain, String type, String queryString, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) throws MetaDataException
    {
        return doQuery(domain.getUUID(), type, queryString, null, arg0, arg1, arg2, arg3, arg4);
    }

    /**
     * Same padding scheme as queryCustomObjects, but the sort string is passed through to doQuery.
     */
    public PageableIterator queryAndSortCustomObjects(Domain domain, String type, String queryString, String sortString) throws MetaDataException
    {
    	return queryAndSortCustomObjects(domain, type, queryString, sortString, null, null, null, null, null);
    }

    public PageableIterator queryAndSortCustomObjects(Domain domain, String type, String queryString, String sortString, Object arg0) throws MetaDataException
    {
        return queryAndSortCustomObjects(domain, type, queryString, sortString, arg0, null, null, null, null);
    }

    public PageableIterator queryAndSortCustomObjects(Domain domain, String type, String queryString, String sortString, Object arg0, Object arg1) throws MetaDataException
    {
        return queryAndSortCustomObjects(domain, type, queryString, sortString, arg0, arg1, null, null, null);
    }

    public PageableIterator queryAndSortCustomObjects(Domain domain, String type, String queryString, String sortString, Object arg0, Object arg1, Object arg2)
        throws MetaDataException
    {
        return queryAndSortCustomObjects(domain, type, queryString, sortString, arg0, arg1, arg2, null, null);
    }

    public PageableIterator queryAndSortCustomObjects(Domain domain, String type, String queryString, String sortString, Object arg0, Object arg1, Object arg2, Object arg3)
        throws MetaDataException
    {
        return queryAndSortCustomObjects(domain, type, queryString, sortString, arg0, arg1, arg2, arg3, null);
    }

    public PageableIterator queryAndSortCustomObjects(Domain domain, String type, String queryString, String sortString, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4)
        throws MetaDataException
    {
        return doQuery(domain.getUUID(), type, queryString, sortString, arg0, arg1, arg2, arg3, arg4);
    }
	
	/**
	 * The String domain ID overloads call doQuery directly rather than going through the
	 * Domain-based overloads.
	 */
	public PageableIterator queryCustomObjects(String domainID, String type, String queryString) throws MetaDataException
	{
		return doQuery(domainID, type, queryString, null, null, null, null, null, null);
	}

	public PageableIterator queryCustomObjects(String domainID, String type, String queryString, Object arg0) throws MetaDataException
	{
		return doQuery(domainID, type, queryString, null, arg0, null, null, null, null);
	}

	public PageableIterator queryCustomObjects(String domainID, String type, String queryString, Object arg0, Object arg1) throws MetaDataException
	{
		return doQuery(domainID, type, queryString, null, arg0, arg1, null, null, null);
	}

	public PageableIterator queryCustomObjects(String domainID, String type, String queryString, Object arg0, Object arg1, Object arg2) throws MetaDataException
	{
		return doQuery(domainID, type, queryString, null, arg0, arg1, arg2, null, null);
	}

	public PageableIterator queryCustomObjects(String domainID, String type, String queryString, Object arg0, Object arg1, Object arg2, Object arg3) throws MetaDataException
	{
		return doQuery(domainID, type, queryString, null, arg0, arg1, arg2, arg3, null);
	}

	public PageableIterator queryCustomObjects(String domainID, String type, String queryString, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) throws MetaDataException
	{
		return doQuery(domainID, type, queryString, null, arg0, arg1, arg2, arg3, arg4);
	}

	public PageableIterator queryAndSortCustomObjects(String domainID, String type, String queryString, String sortString) throws MetaDataException
	{
		return doQuery(domainID, type, queryString, sortString, null, null, null, null, null);
	}
	
	public PageableIterator queryAndSortCustomObjects(String domainID, String type, String queryString, String sortString, Object arg0) throws MetaDataException
	{
		return doQuery(domainID, type, queryString, sortString, arg0, null, null, null, null);
	}

	public PageableIterator queryAndSortCustomObjects(String domainID, String type, String queryString, String sortString, Object arg0, Object arg1) throws MetaDataException
	{
		return doQuery(domainID, type, queryString, sortString, arg0, arg1, null, null, null);
	}
	
	public PageableIterator queryAndSortCustomObjects(String domainID, String type, String queryString, String sortString, Object arg0, Object arg1, Object arg2) throws MetaDataException
	{
		return doQuery(domainID, type, queryString, sortString, arg0, arg1, arg2, null, null);
	}

	public PageableIterator queryAndSortCustomObjects(String domainID, String type, String queryString, String sortString, Object arg0, Object arg1, Object arg2, Object arg3) throws MetaDataException
	{
		return doQuery(domainID, type, queryString, sortString, arg0, arg1, arg2, arg3, null);
	}

	public PageableIterator queryAndSortCustomObjects(String domainID, String type, String queryString, String sortString, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4)
			throws MetaDataException
	{
		return doQuery(domainID, type, queryString, sortString, arg0, arg1, arg2, arg3, arg4);
	}

	/**
	 * Builds a query string from attribute name/value pairs, joining conditions with AND and
	 * referring to values by parameter index.
	 */
	public PageableIterator queryAndSortCustomObjects(String domainID, String type, Map queryAttributes, String sortString)
			throws MetaDataException
	{
		String queryString = null;
		// The params array has one slot per map entry; an entry whose key is null or empty adds no
		// condition and does not advance i, so the next entry's value overwrites its slot.
		Object [] params = new Object[queryAttributes.size()];
		int i = 0;
		for (Object entry : queryAttributes.entrySet())
		{
			String key = ((Map.Entry<String,Object>) entry).getKey();
			params[i] = ((Map.Entry<String,Object>) entry).getValue();
			if (key != null && key.length() > 0)
			{
				// The first condition starts the string and each later one is prefixed with " AND
				// ". If the map is empty or has no usable key, queryString stays null and doQuery
				// runs without a user filter.
				if (queryString == null)
				{
					queryString = "";
				}
				else
				{
					queryString += " AND ";
				}

				// Null, numbers, dates and booleans are compared with =, everything else with LIKE
				// plus a trailing "*". For example {"name":"Ab", "count":5}, iterated in that
				// order, gives "name LIKE {0} AND count = {1}" with params ["Ab*", 5].
				if(params[i] == null || params[i] instanceof Number || params[i] instanceof Date || params[i] instanceof Boolean)
				{
					// compare with parameter
					queryString += key + " = {" + i + "}";
				}
				else
				{
					// compare with LIKE and parameter
					queryString += key + " LIKE {" + i + "}";
					
					// add LIKE wildcard
					params[i] = params[i].toString() + "*";
				}
				i++;			
			}
		}
		return doQuery(domainID, type, queryString, sortString, params);
	}

	@Override
	public PageableIterator queryAndSortCustomObjectsVarg(Domain domain, String type, String queryString, String sortString, Object ... args) throws MetaDataException
	{
		// This overload passes domain.getDomainID(), whereas the fixed-arity Domain overloads pass
		// domain.getUUID().
		return doQuery(domain.getDomainID(), type, queryString, sortString, args);
	}

	@Override
	public PageableIterator queryAndSortCustomObjects(Domain domain, String type, Map queryAttributes, String sortString) throws MetaDataException
	{
		return queryAndSortCustomObjects(domain.getDomainID(), type, queryAttributes, sortString);
	}

	@Override
	public PageableIterator queryAndSortCustomObjectsVarg(String domainID, String type, String queryString, String sortString, Object ... args) throws MetaDataException
	{
		return doQuery(domainID, type, queryString, sortString, args);
	}

	/**
	 * Central query path: resolve the type definition, parse and quota-check the filter, then
	 * either read a single object by UUID or run an SQL search restricted to the domain and type,
	 * optionally sorted.
	 */
	private PageableIterator doQuery(String domainID, String type, String queryString, String sortString, Object ... params) throws MetaDataException
	{
		PageableIterator result = null;		
		ObjectTypeDefinition typeDef = getObjectTypeDefinition(getMetaDataMgr().getTypeDefinitionDomain(getDomain(domainID)), type);
		
		if(typeDef == null)
		{
			throw new MetaDataException("Couldn't query custom object instances of type '" + type+ "'. Object type definition does not exist.");			
		}

		Expression expr = null;

		// A null or empty query string leaves expr null, so only the domain and type conditions
		// apply and no expression quotas are checked.
		if (!StringUtils.isEmpty(queryString))
		{
			try
			{
				QLParser parser = new QLParser(new StringReader(queryString));
				QLExpression qlexpr = parser.QLExpression();
				// The visitor resolves attribute names against typeDef and binds the positional
				// params; its expression counts feed the quota checks below.
				QLBuilderVisitor qlvisitor = new QLBuilderVisitor(typeDef, true, params);    
				expr = (Expression) qlexpr.accept(qlvisitor, null);
				// Quotas are checked after the expression is built, so an over-limit query still
				// costs a full parse before it is refused.
				attrExprQuota.check(qlvisitor.getExpressionCount());
				customAttrExprQuota.check(qlvisitor.getCustomExpressionCount());
			}
			catch(ParseException pe)
			{
				Logger.log(LogScope.ERROR, "core", this, "Exception while parsing custom object query.", pe);
				// Only ParseException is converted here; other exceptions thrown while building
				// the expression or checking quotas propagate unchanged.
				throw new IllegalQueryExpressionException("Exception while parsing custom object query: "+queryString, pe);
			}
		}

		// Shortcut path. When the whole parsed query is a single condition on the built-in UUID
		// attribute (operation code 1, attribute type code 3, not a custom attribute), the object
		// is loaded by primary key instead of through SQL search. An object found of another domain
		// or type is dropped, as the SQL path's domain and type conditions would drop it. This path
		// ignores sortString. Because it returns before the SQL branch, the order quotas are never
		// checked here.
		if (expr != null && expr instanceof QueryObjectValueCondition &&
				((QueryObjectValueCondition) expr).getFirstAttributeName().equals("UUID") &&
				((QueryObjectValueCondition) expr).getOperation() == AttributeOperatorConstants.EQ && 
				((QueryObjectValueCondition) expr).getAttributeType() == MetaDataConstants.VALUE_TYPE_STRING &&
				!((QueryObjectValueCondition) expr).hasCustomAttribute())
		{

			try
			{
				/**
				 * If the query was only by UUID we do not have to perform full sql-search.
				 * It's enough to get the CustomObject by it's primary key and return a result iterator back
				 */
				Factory factory = NamingMgr.getInstance().lookupFactory(LegacyUtils.safeGet(typeDef.getObjectFactoryName()));
				// The primary key object is created reflectively from the factory's class
				// description because its concrete class depends on the type's factory; its UUID
				// comes from the condition's value.
				Class keyClass = ((ORMObjectFactory) factory).getClassDescription().getPrimaryKeyClass();
				PersistentObjectPOKey key = (PersistentObjectPOKey) keyClass.newInstance();
				key.setUUID((String) ((QueryObjectValueCondition) expr).getValue());
				CustomObject co = (CustomObject) factory.getObjectByPrimaryKey(key);
				List<CustomObject> list = new ArrayList<CustomObject>();
				if (co != null && domainID.equals(co.getDomainID()) && typeDef.getTypeStorageName().equals(co.getType()))
				{
					list.add(co);
				}
				// The result is a one- or zero-element iterator, so callers use the same
				// PageableIterator API as for SQL results.
				result = new PageableIteratorImpl(list.iterator(), list.size());
			}
			catch (Exception exc)
			{
				Logger.log(LogScope.ERROR, "core", this, "Couln't search CustomObject by it's UUID.", exc);
				throw new SystemException("Couln't search CustomObject by it's UUID.", exc);
			}
		}
		else
		{

			// Domain and type conditions are always added, so the search never returns objects of
			// another domain or type even when the user filter is empty.
			Expression domainExpr = new QueryObjectValueCondition(
					"domainID",
					1, 
					1, 
					domainID);

			Expression typeExpr = new QueryObjectValueCondition(
					"type",
					1, 
					1, 
					typeDef.getTypeStorageName());

			// The user expression is nested as AND(domain, AND(type, expr)); with no user
			// expression only the type and domain conditions are combined.
			if(expr != null)
			{
				expr = Expression.AND(typeExpr, expr);
				expr = Expression.AND(domainExpr, expr);
			}
			else
			{
				expr = Expression.AND(typeExpr, domainExpr);
			}

			QueryTask qt = new QueryTask();
			// The search object comes from the type definition's search definition name, so the
			// SQL table follows the type's own configuration.
			QueryObject qo = qt.createQueryObject(LegacyUtils.safeGet(typeDef.getSearchDefinitionName()), expr);

			// Sorting is applied only on the SQL path; the builder adds order conditions to the
			// task and query object and reports the counts checked against the order quotas.
			if(sortString != null)
			{
				SortBuilder so = new SortBuilder();
				so.buildSortCondition(typeDef, true, qt, qo, sortString);
				attrOrderQuota.check(so.getOrderAttr());
				customAttrOrderQuota.check(so.getCustomOrderAttr());        
			}

			// SQLSearchMgr is looked up by name here, the same lookup getSQLSearchMgr performs.
			SQLSearchMgr sqlSearchMgr = (SQLSearchMgr)  NamingMgr.getInstance().lookupManager("SQLSearchMgr");

			try
			{
				result = sqlSearchMgr.executeQuery(qt);
			}
			catch(QueryException qe)
			{
				Logger.log(LogScope.ERROR, "core", this, "Exception while executing custom object query.", qe);
				throw new SystemException("Exception while executing custom object query.");
			}
		}
		return result;
	}

	/**
	   Removes the passed custom object instance from the storage if it is registered with the manager.
	   
	   @param object the custom object to delete.
	*/
	public void remove(CustomObject object)
	{
		// Objects that are not ORMObject instances are silently ignored.
		if (object instanceof ORMObject)
			((ORMObject)object).remove();
	}

	
	private StageableCustomObjectPOFactory getStageableCOHome()
	{
		return(StageableCustomObjectPOFactory) NamingMgr.getInstance().lookupFactory(StageableCustomObjectPO.class);
	}


	private NonStageableCustomObjectPOFactory getNonStageableCOHome()
	{
		return(NonStageableCustomObjectPOFactory) NamingMgr.getInstance().lookupFactory(NonStageableCustomObjectPO.class);
	}

	
	/**
	 * Returns whatever DomainMgr.getDomainByUUID returns for the ID; callers pass the result on
	 * without a null check.
	 */
	private Domain getDomain(String domainID)
	{
		DomainMgr domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
		return domainMgr.getDomainByUUID(domainID);	
	}

	
	/**
	 * The transaction is looked up on each call rather than cached, so it is the one current at
	 * the time of the call.
	 */
	private Transaction getCurrentTransaction()
	{
		return ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();
	}


	public ObjectTypeDefinition getObjectTypeDefinition(Domain domain, String type)
	{
		return getMetaDataMgr().getCustomObjectTypeDefinition(domain, type);
	}

	
	/**
	 * A null domain is rejected here, which is where an unknown domain ID passed to the String
	 * overloads finally fails.
	 */
	private StageableCustomObjectPO createStageableCustomObjectPO(Domain domain, String type, String keyValue, int intValue)
	{
        if(domain == null)
        {
            throw new IllegalArgumentException("Couldn't create custom object instance of type '" + type + "'. Invalid domain id provided.");
        }
		return getStageableCOHome().create(domain, type, keyValue, intValue);
	}

	
	private NonStageableCustomObjectPO createNonStageableCustomObjectPO(Domain domain, String type, String keyValue, int intValue)
	{
        if(domain == null)
        {
            throw new IllegalArgumentException("Couldn't create custom object instance of type '" + type + "'. Invalid domain id provided.");
        }
		return getNonStageableCOHome().create(domain, type, keyValue, intValue);
	}


	private	MetaDataMgr getMetaDataMgr()
	{
		return (MetaDataMgr) NamingMgr.getInstance().lookupManager("MetaDataMgr");
	}

	
	/**
	 * Staging mode 1 selects the stageable factory, any other mode the non-stageable one.
	 */
	private PersistentObjectPOFactory<? extends AbstractCustomObjectPO> getCustomObjectFactory(ObjectTypeDefinition typeDef)
	{
		return typeDef.getStagingMode() == 1 ? getStageableCOHome() : getNonStageableCOHome();
	}

	private SQLSearchMgr getSQLSearchMgr()
	{
		return (SQLSearchMgr)  NamingMgr.getInstance().lookupManager("SQLSearchMgr");
	}


}
