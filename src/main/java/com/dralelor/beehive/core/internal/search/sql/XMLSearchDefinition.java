/*
 * Builds in-memory lookups of query object definitions and query relation definitions from an XML
 * search definition file, checking them against the database catalog. The constructor first
 * unmarshals the file, then turns each query object into key mappings and a table mapping and
 * stores it by object id. Relations are processed only afterwards, because each relation resolves
 * its source and target ids against that object map. Each relation's table joins become relation
 * mappings, and the result is stored under a key made from the source name, relation name and
 * target name. The public getters only read the two insertion-ordered maps.
 */
package com.dralelor.beehive.core.internal.search.sql;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.internal.search.binding.JAXQueryObject;
import com.dralelor.beehive.core.internal.search.binding.JAXQueryObjectTableKey;
import com.dralelor.beehive.core.internal.search.binding.JAXQueryObjectTableKeys;
import com.dralelor.beehive.core.internal.search.binding.JAXQueryRelation;
import com.dralelor.beehive.core.internal.search.binding.JAXQueryRelationJoin;
import com.dralelor.beehive.core.internal.search.binding.JAXQueryRelationJoins;
import com.dralelor.beehive.core.internal.search.binding.JAXSearchDefinitions;
import com.dralelor.component.foundation.xml.XMLBindingHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Query object and relation definitions read from the XML search definition file.
 */
public class XMLSearchDefinition
{
	/**
	 * The sco object definitions referenced by their object id.
	 */
	private final HashMap<String, QueryObjectDefinition> objectDefMap = new LinkedHashMap<String, QueryObjectDefinition>();

	/**
	 * The relation definitions referenced by their relation concatenated relation mapping key.
	 */
	private final HashMap<String, QueryRelationDefinition> relationDefMap = new LinkedHashMap<String, QueryRelationDefinition>();

	/**
	 * Constructor.
	 *
	 * @param xmlFile to bind to.
	 */
	public XMLSearchDefinition(File xmlFile) //NOPMD
	{
		JAXSearchDefinitions jConfig = null;
		try
		{
		    // Any SystemException from unmarshalling is wrapped in a RuntimeException, so a bad
		    // file aborts the whole load and no partial definition is built.
		    jConfig =  (JAXSearchDefinitions) XMLBindingHandler.unmarshal("com.dralelor.beehive.core.internal.search.binding",
		                                                                  null,
		                                                                  xmlFile);
        }
        catch( SystemException ex )
        {
    		throw new RuntimeException("Error reading XML search definitions.", ex); //NOPMD
        }

        // Query Objects
        // ----------------------------------------------

        Set<String> hsTableNames = getTableNames();

        // The table set is fetched once before this loop and holds lower-cased names, so the check
        // below ignores case: a table name of "Orders" matches a catalog entry of "ORDERS".
        for( JAXQueryObject jObject : jConfig.getQueryObject() )
        {
            String tableName = jObject.getTableName();
            if(StringUtils.isEmpty(tableName))
            {
				throw new RuntimeException("Invalid (empty) DB table name for query object '" + jObject.getObjectId() + "'");
            }
            if(!hsTableNames.contains(tableName.toLowerCase()))
            {
				throw new RuntimeException("DB table '" + tableName + "' does not exist for query object '" + jObject.getObjectId() + "'");
            }
            try
            {
            	// Class.forName loads and initializes the mapping class. The check runs only when
            	// a class name is given, so an empty ORM class skips it, and a missing class is
            	// reported without the original exception as cause.
            	String clazzName = jObject.getOrmClass();
            	if(!StringUtils.isEmpty(clazzName)) {
	                Class.forName(clazzName);
            	}
            }
            catch(ClassNotFoundException ex)
            {
				throw new RuntimeException("ORM mapping class '" + jObject.getOrmClass() + "' does not exist for query object '" + jObject.getObjectId() + "'");
            }

            // Key positions follow declaration order from 0, so three key columns get positions 0,
            // 1 and 2.
            int index = 0;
        	List<KeyMappingDefinition> keyList = new ArrayList<KeyMappingDefinition>();
        	JAXQueryObjectTableKeys jKeys = jObject.getTableKeyColumns();
        	for( JAXQueryObjectTableKey jKey : jKeys.getKeyColumn() )
        	{
        		int valueType = 0;
        		// Only STRING (value type 3) and INT (value type 1) are accepted; any other column
        		// type fails the whole load. getTableMapping gives join keys the same type 3 as
        		// STRING.
        		switch(jKey.getColumnType())
        		{
        			case STRING: valueType = 3; break;
               		case INT:    valueType = 1; break;
               		default:     throw new RuntimeException("Unsupported column type: " + jKey.getColumnType().value());
        		}
        		KeyMappingDefinition keyMapping = new KeyMappingDefinition(jKey.getColumnName(), valueType, index++);
        		keyList.add(keyMapping);
        	}

        	// TableMappingDefinition rejects an empty key iterator, so a query object without key
        	// columns fails here with IllegalArgumentException. The null clause is stored as an
        	// empty string.
        	TableMappingDefinition tableMapping = new TableMappingDefinition(jObject.getTableName(), keyList.iterator(), null);

        	QueryObjectDefinition objectDef = new QueryObjectDefinition(jObject.getObjectId(), jObject.getOrmClass(), tableMapping);
        	// A duplicate object id replaces the earlier definition but keeps its first position
        	// in iteration order.
        	this.objectDefMap.put(jObject.getObjectId(), objectDef);
        }

        // Query Relations
        // ----------------------------------------------

        for( JAXQueryRelation jRelation : jConfig.getQueryRelation() )
        {
			String sourceID = jRelation.getSourceObject();
			if(StringUtils.isEmpty(sourceID))
			{
				throw new RuntimeException("Invalid (empty) source object identifier for query relation '" + jRelation.getRelationName() + "'");
			}
			String targetID = jRelation.getTargetObject();
			if(StringUtils.isEmpty(targetID))
			{
				throw new RuntimeException("Invalid (empty) target object identifier for query relation '" + jRelation.getRelationName() + "'");
			}
			QueryObjectDefinition sourceObject = this.objectDefMap.get(sourceID);
			if(sourceObject == null)
			{
				throw new RuntimeException("Unknown search relation source object '" + sourceID + "' for query relation '" + jRelation.getRelationName() + "'");
			}
			QueryObjectDefinition targetObject = this.objectDefMap.get(targetID);
			if(targetObject == null)
			{
				throw new RuntimeException("Unknown search relation target object '" + targetID + "' for query relation '" + jRelation.getRelationName() + "'");
			}

			boolean recursive = false;
			// The XML attribute may be absent, and a null is treated as not recursive.
			Boolean jRecursive = jRelation.isRecursive();
			if((jRecursive != null) && jRecursive)
			{
				recursive = true;
			}

			// The index is not reset per join. Two joins give indexes 0 and 1, or 0 through 5 when
			// the relation is recursive.
			int index = 0;
			List<RelationMappingDefinition> relMappingList = new ArrayList<RelationMappingDefinition>();
			JAXQueryRelationJoins jTableJoins = jRelation.getTableJoins();
			for( JAXQueryRelationJoin jTableJoin : jTableJoins.getTableJoin() )
			{
				// Each join parses fresh table mappings, so setting the clause on the target
				// affects neither other joins nor the query objects' own table mappings. The
				// clause is set before toString can cache a representation; a null or blank clause
				// becomes an empty string.
				TableMappingDefinition sourceTable = getTableMapping(jTableJoin.getTableFrom());
				TableMappingDefinition targetTable = getTableMapping(jTableJoin.getTableTo());
				targetTable.setClause(jTableJoin.getClause());
				if(recursive)
				{
					// recursive relations get three mappings per join
					for(int i = 3; i > 0; i--)
					{
						// A recursive relation adds three identical mappings per join, each with
						// its own consecutive index and the recursive flag set.
						RelationMappingDefinition relMapping = new RelationMappingDefinition(sourceTable, targetTable, index++, true);
						relMappingList.add(relMapping);
					}
				}
				else
				{
					RelationMappingDefinition relMapping = new RelationMappingDefinition(sourceTable, targetTable, index++);
					relMappingList.add(relMapping);
				}
			}

			QueryRelationDefinition relDef = new QueryRelationDefinition(jRelation.getRelationName(), sourceObject, targetObject, relMappingList.iterator());
			// The key joins the names with no separator: source "order", relation "items" and
			// target "line" give "orderitemsline". getQueryRelationDefinition must be given the
			// same three names to find the entry.
			this.relationDefMap.put(getRelationKey(sourceObject.getObjectName(), targetObject.getObjectName(), jRelation.getRelationName()), relDef);
        }
	}

    /**
     * Return the corresponding QueryObjectDefinition for the name of the target query object passed.
     *
     * @param objectName    the lower case name of the target queryobject for which the definition is to be returned.
     *
     * @return  a QueryObjectDefinonition for the objectName passed or null if an invalid objectName was passed.
     */
    public QueryObjectDefinition getQueryObjectDefinition(String objectName)
    {
   		// The lookup uses the object id exactly as stored, with no case folding, and returns null
   		// for an unknown name.
   		return this.objectDefMap.get(objectName);
    }

	public Collection<QueryObjectDefinition> getQueryObjectDefinitions()
	{
		// The returned collection is a view of the map and iterates in file order.
		return this.objectDefMap.values();
	}

	public Collection<QueryRelationDefinition> getQueryRelationDefinitions()
	{
		return this.relationDefMap.values();
	}

    /**
     * Returns the QueryRelationDefinition for the parameters passed.
     *
     * @param sourceObjectName    the name of the source object.
     * @param targetObjectName    the name of the target object.
     *
     * @return  a QueryRelationDefinition for the parameters passed or null if none.
     */
    public QueryRelationDefinition getQueryRelationDefinition(String sourceObjectName, String targetObjectName, String relationName)
    {
		return this.relationDefMap.get(getRelationKey(sourceObjectName, targetObjectName, relationName));
    }

	private String getRelationKey(String sourceObjectName, String targetObjectName, String relationName)
	{
		return sourceObjectName + relationName + targetObjectName;
	}

	/**
	 * Parses a clause of the form "table(col1,col2)" into a table mapping with string keys.
	 */
	private TableMappingDefinition getTableMapping(String tableMappingClause)
	{
		// The clause must contain "(" and ")", or substring throws. For "orders(id, ,code)", the
		// table is "orders" and the columns are id at index 0 and code at index 1, with the blank
		// entry skipped. An empty column list makes the TableMappingDefinition constructor throw.
		String tableName = tableMappingClause.substring(0, tableMappingClause.indexOf("("));
		String columns = tableMappingClause.substring(tableMappingClause.indexOf("(") + 1, tableMappingClause.indexOf(")"));

		int index = 0;
		List<KeyMappingDefinition> keyMappingList = new ArrayList<KeyMappingDefinition>();
		for( String column : columns.split(",") )
		{
			if(column.trim().length() == 0) { continue; } // Handle "," in clause
			keyMappingList.add(new KeyMappingDefinition(column.trim(), 3, index++));
		}

		return new TableMappingDefinition(tableName, keyMappingList.iterator(), null);
	}

	/**
	 * Returns a set of all existing tables.
	 *
	 * @return a set of all existing tables.
	 */
	private Set<String> getTableNames()
	{
		Set<String> result = new HashSet<String>(500);

		JDBCQueryMgr jdbcMgr = (JDBCQueryMgr) NamingMgr.getInstance().lookupManager("JDBCQueryMgr");
		// Table, synonym and view names all count as existing tables for the checks in the
		// constructor.
		String getTablesSQL = "select table_name from cat where table_type in ('TABLE','SYNONYM','VIEW')";
		try
		{
			Collection<JDBCRow> queryResult = jdbcMgr.executePrefetchedQuery(getTablesSQL);
			for( JDBCRow row : queryResult )
			{
				String tableName = row.getObject("table_name").toString();
				// Lower-casing here pairs with the lower-cased lookup in the constructor.
				result.add(tableName.toLowerCase());
			}
		}
		catch(QueryException ex)
		{
			throw new RuntimeException("Unable to retrieve table names.", ex); //NOPMD
		}

		return result;
	}
}
