package com.dralelor.beehive.core.internal.search.sql;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.search.QueryObject;
import com.dralelor.beehive.core.capi.search.QueryRelation;

import java.util.Iterator;

/**
 * Source of query object and relation definitions, registered under REGISTRY_NAME for lookup
 * through NamingMgr.
 */
public interface SearchDefinitionMgr extends Manager {
	
	/** Name for registration within the {@link com.dralelor.beehive.core.capi.naming.NamingMgr NamingMgr}. */
	public static final String REGISTRY_NAME = "SearchDefinitionMgr";

	/**
	 * Reads the query object definition for the given query object instance from
	 * the underlying metadata repository.
	 * 
	 * @param object
	 *            QueryObject instance
	 */
	QueryObjectDefinition getQueryObjectDefinition(QueryObject object)
			throws SystemException;

	/**
	 * Reads the definition of the given query relation instance from the
	 * underlying metadata repository.
	 * 
	 * @param relation
	 *            QueryRelation
	 */
	QueryRelationDefinition getQueryRelationDefinition(QueryRelation relation)
			throws SystemException;

	/**
	 * Creates new iterator over all query object definitions managed by this
	 * manager instance.
	 */
	Iterator createQueryObjectDefinitionsIterator() throws SystemException;

	/**
	 * Creates a new iterator over all query relation definitions managed by
	 * this manager instance.
	 */
	Iterator createQueryRelationDefinitionsIterator() throws SystemException;

	/**
	 * Resets the internal cache which holds effective query object and relation
	 * definitions.
	 */
	void reset();

}
