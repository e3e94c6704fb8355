package com.dralelor.beehive.core.internal.search.sql;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.jdbc.JDBCStatement;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.search.AttributeOperatorConstants;
import com.dralelor.beehive.core.capi.search.Expression;
import com.dralelor.beehive.core.capi.search.Operator;
import com.dralelor.beehive.core.capi.search.QueryFormatException;
import com.dralelor.beehive.core.capi.search.QueryObject;
import com.dralelor.beehive.core.capi.search.QueryObjectBitsetCondition;
import com.dralelor.beehive.core.capi.search.QueryObjectCondition;
import com.dralelor.beehive.core.capi.search.QueryObjectRangeCondition;
import com.dralelor.beehive.core.capi.search.QueryObjectSortingCondition;
import com.dralelor.beehive.core.capi.search.QueryObjectTextCondition;
import com.dralelor.beehive.core.capi.search.QueryObjectValueCondition;
import com.dralelor.beehive.core.capi.search.QueryRelation;
import com.dralelor.beehive.core.capi.search.SortingConstants;
import com.dralelor.beehive.core.capi.search.QueryTask;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.search.EncoderUtil;
import com.dralelor.beehive.foundation.util.ConcatenationIterator;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeSet;

import oracle.sql.DATE;

/**
 * The <code>SQLQueryEncoder</code> is used to translate a
 * high level search query object into a single SQL statement for querying
 * a special database schema for Oracle, containing the query parameters required to perform the query in
 * String format.
 * The <code>SQLQueryEncoder</code> reports encoder errors to the {@link Logger}.
 * <p>
 * The <code>SQLQueryEncoder</code> class is not thread-safe! Use a new <code>SQLQueryEncoder</code> instance
 * for every separately running thread only!
 * </p>
 */
public class SQLQueryEncoder
{
    /**
     * SQL-name of the customized integer attribute type.
     */
    private static final String TYPE_INT_NAME = "intvalue";

    /**
     * SQL-name of the customized float attribute type.
     */
    private static final String TYPE_FLOAT_NAME = "doublevalue";

    /**
     * SQL-name of the customized text attribute type.
     */
    private static final String TYPE_TEXT_NAME = "stringvalue";

    /**
     * SQL-name of the customized date attribute type.
     */
    private static final String TYPE_DATE_NAME = "datevalue";

    /**
     * SQL-name of the customized CLOB text attribute type.
     */
    private static final String TYPE_TEXT_CLOB_NAME = "textvalue";

    /**
     * ID of the current search locale
     */
    private String localeID;

    /**
     * ID of the current site context
     */
    private String siteContextID;
    
    /**
     * String containing the composed sort query
     */
    private String sortQuery;
    
    /**
     * String containing the composed WHERE and ORDER BY clause
     */
    private String whereOrderByStr;
    
    /**
     * String containing the composed FROM list
     */
    private String fromStr;

    /**
     * the result object to be fetched after the query
     */
    private QueryObject resultObject;
    
    /**
     * Map holding the encoded wrapper of each query object
     */
    private final Map<QueryObject, QueryObjectWrapper> encodedObjects;
    
    /**
     * The bind parameters of the count query
     */
    private List<Object> countQueryBindParameters = new LinkedList<Object>();
  
    
    /**
     * A List containing the bindparameters to encode the types and its values
     */
    private final List<Object> fullQueryBindParameters = new LinkedList<Object>();

    // alias names of the query objects, relations and sorting conditions
    private final Map<QueryObject, String> qObjects;
  
    private final Map<QueryRelation, String> qRelations;
   
    private final Map<QueryObjectSortingCondition, String> qSortings;

    /**
     * Construct a new SQLQueryEncoder instance.
     */
    public SQLQueryEncoder()
    {
        // One wrapper per query object. It is cleared at the start of each encode, so each wrapper
        // is encoded at most once per call.
        encodedObjects = new HashMap<QueryObject, QueryObjectWrapper>();

        // Alias maps are never cleared. Calling encode twice on one instance reuses or extends the
        // aliases from the first call.
        qObjects = new HashMap<QueryObject, String>();
        qRelations = new HashMap<QueryRelation, String>();
        qSortings = new HashMap<QueryObjectSortingCondition, String>();
    }

    /**
     * Sets the encoded sort query to the given String
     * @param srtQuery the SQL sort query as String instance
     */
    private void setSortQuery(String srtQuery)
    {
        this.sortQuery = srtQuery;
    }
    
    /**
     * Get a String containing the encoded SQL sort query.
     * @return the encoded sort query as String or <code>null</code>
     */
    public String getSortQuery()
    {
        return this.sortQuery;
    }

    /**
     * Returns the WHERE and ORDER BY clause for the query
     * @return the WHERE and ORDER BY clause for the query
     */
    public String getWhereOrderByClause()
    {
        return this.whereOrderByStr;
    }

    /**
     * Sets the WHERE and ORDER BY clause for the query
     * @param str the WHERE and ORDER BY clause for the query
     */
    private void setWhereOrderByClause(String str)
    {
        this.whereOrderByStr=str;
    }

    /**
     * Returns the FROM list for the query
     */
    public String getFromList()
    {
        return this.fromStr;
    }

    /**
     * Sets the FROM list for the query
     * @param str the FROM list
     */
    private void setFromList(String str)
    {
        this.fromStr=str;
    }

     
    /**
     * Return a list of the bind parameters for the complete statement
     * @return a <code>List</code> containing the bind parameter
     */
    public List<Object> getBindParameter()
    {
        return fullQueryBindParameters;
    }
    
   
    
    /**
     * Returns the sort query together with the bind parameters of the complete statement.
     * @return a <code>JDBCStatement</code> holding the sort query and its bind parameters
     */
    public JDBCStatement getSeparatedSortQuery()
    {
        // The statement shares the live bind parameter list, so a later encode call changes what
        // this statement holds.
        return new JDBCStatement(this.sortQuery, fullQueryBindParameters);
    }
    
    
    /**
     * Encodes the {@link QueryTask} to an SQL query statement. The method will compose an
     * SQL String out of the given QueryTask objects and relations that contains
     * the query parameters required to provoke the given query operation.
     *
     * @param queryTask the query task to be encoded as single SQL statement
     *
     * @exception QueryFormatException if invalid {@link QueryTask} configurations are encountered
     */
    public void encode(QueryTask queryTask) throws QueryFormatException
    {
        // At least one query object is required. The alias loop below also depends on this
        // iterator.
        Iterator<QueryObject> queryObjects = queryTask.createQueryObjectsIterator();
        if (!queryObjects.hasNext())
        {
            error("No query objects in this query task.");
            throw new QueryFormatException("No query objects in this query task.");
        }

        // get start query object from new QueryTask object
        resultObject=queryTask.getStartObject();
        if (resultObject == null)
        {
            error("No Result Object set in this Query Task.");
            throw new QueryFormatException("No Result Object set in this Query Task.");
        }
        // get locale from new QueryTask object
        localeID=queryTask.getLocaleID();

        // get locale from system
        if (localeID == null)
        {
            // get locale needed for localized queries
            debug("No locale ID set for query task, using default locale instead.");
            
            // Falls back to the default locale. If that is null too, only an error is logged and
            // encoding continues with a null locale ID.
            LocaleMgr localeMgr = (LocaleMgr) NamingMgr.getInstance().lookupManager("LocaleMgr");
            localeID = localeMgr.getDefaultLocale().getLocaleID();
            
            if (localeID == null)
            {
                error("No default locale set.");
            }
        }
        
        // get site id from new QueryTask object
        siteContextID = queryTask.getSiteID();
        
        // The site context ID has the form "<localeID>@<siteID>", for example "en@site1". It stays
        // null when the task has no site, and it is still bound as a parameter by site-specific
        // conditions.
        if ( siteContextID != null )
        {
            // prepend locale id to site id -> site context id
            siteContextID = localeID + "@" + siteContextID;    
        }
        
        // create list of object names and aliases
        Map<String, BigInteger> objectsCounter = new HashMap<String, BigInteger>();
        // Aliases are the object name plus a per-name counter, so two "Product" objects become
        // "Product0" and "Product1". The first object seen for a name always gets index 0.
        while (queryObjects.hasNext())
        {
            QueryObject qo = queryObjects.next();
            String objectName = qo.getObjectName();
            BigInteger index = objectsCounter.get(objectName);
            if (index == null)
            {
                index = BigInteger.ZERO;
            }
            else
            {
                index = index.add(BigInteger.ONE);
            }
            objectsCounter.put(objectName, index);
            String aliasName = new String(objectName+index.intValue());
            qObjects.put(qo, aliasName);
        }
     
        // create list of query relation names and initialize the relations table
        int relationcount = 0;
        // Outer aliases stay in the main FROM list. Inner aliases appear only inside NOT EXISTS
        // subselects.
        Set<String> outerAliases = new HashSet<String>();
        Set<String> innerAliases = new HashSet<String>();
        Iterator<QueryRelation> queryRelations = queryTask.createQueryRelationsIterator();
        while (queryRelations.hasNext())
        {
            QueryRelation qr = queryRelations.next();
            QueryObject sourceObject = qr.getSource();
            QueryObject targetObject = qr.getTarget();

            // check the negation flag to get the correct list of table aliases
            if (!qr.isNegating())
            {
                outerAliases.add(qObjects.get(sourceObject));
                outerAliases.add(qObjects.get(targetObject));
            }
            else
            {
                // A negated relation puts its objects into the inner scope. If an object is
                // already inner from an earlier negated relation, it is shared and must move to
                // the outer scope.
                if (! innerAliases.add(qObjects.get(sourceObject)))
                {
                    outerAliases.add(qObjects.get(sourceObject));
                }                
                if (! innerAliases.add(qObjects.get(targetObject)))
                {
                    outerAliases.add(qObjects.get(targetObject));
                }                
            }

            // Relations are named "Relation0", "Relation1", ... in iterator order. These names
            // prefix the aliases of intermediate mapping tables.
            qRelations.put(qr, new String("Relation" + relationcount++));
        }
        // add last alias to outer table list to ensure table is not skipped
        outerAliases.add(qObjects.get(resultObject));
        
        // create list of sort names
        int sortingcount = 0;
        Iterator<QueryObjectSortingCondition> querySortings = queryTask.createQuerySortingsIterator();
        while (querySortings.hasNext())
        {
            // Sortings are named "Sort0", "Sort1", ... and make each sort's attribute value table
            // alias unique.
            qSortings.put(querySortings.next(), new String("Sort" + sortingcount++));
        }

        Set<String> selectionKeys = new HashSet<String>();
        Map<String, String> fromAliasMapping = new HashMap<String, String>();
        StringBuilder whereClause = new StringBuilder(100);

        // Bind parameters are appended in the same order the placeholders appear in the SQL. The
        // where clause is built first, then the sort clause, and that order must be kept.
        encodedObjects.clear();

        fullQueryBindParameters.clear();
       
        

        // walk the query relations
        queryRelations = queryTask.createQueryRelationsIterator();
        // With relations, every object is reached through them and the result object is not
        // encoded on its own. Without relations, only the result object is encoded.
        if (queryRelations.hasNext())
        {
            while (queryRelations.hasNext())
            {
                QueryRelation queryRelation = queryRelations.next();
                EncodedEntry relationEntry = encodeQueryRelation(queryRelation, outerAliases); // where clause type data

                whereClause.append(relationEntry.whereClause);
                if (queryRelations.hasNext())
                {
                    whereClause.append("\nAND ");
                }

                fromAliasMapping.putAll(relationEntry.fromAliasMapping);
                
            }
        }
        else
        {
            QueryObjectWrapper objectEntry = encodeQueryObject(resultObject);
            if (objectEntry.whereClause.length() > 0)
            {
                whereClause.append(objectEntry.whereClause);
            }

            fromAliasMapping.putAll(objectEntry.fromAliasMapping);
            
        }
        
        // Snapshot taken before the sort conditions add their parameters. The count query
        // therefore has only the where clause parameters.
        countQueryBindParameters = new LinkedList<Object>();
        countQueryBindParameters.addAll(fullQueryBindParameters);
       
        EncodedEntry orderEntry = encodeSortingConditions(queryTask);
                           
        
        addSelectionKeys(selectionKeys, resultObject);
        
        StringBuilder orderWhereClause = new StringBuilder();        
        if (orderEntry.orderByClause.length() > 0)
        {
            // Under DISTINCT, Oracle requires ORDER BY expressions to appear in the select list,
            // so the sort columns are selected too.
            if (queryTask.isDistinctGuaranteed())
            {
                selectionKeys.addAll(orderEntry.orderByKeySet);
            }

            fromAliasMapping.putAll(orderEntry.fromAliasMapping);
            if (orderEntry.whereClause.length() > 0)
            {
                // The sort joins start their own WHERE when the main where clause is empty. This
                // is why the two clauses are kept apart until now.
                if (whereClause.length() == 0)
                {
                    orderWhereClause.append("\nWHERE ");
                }
                else
                {
                    orderWhereClause.append("\nAND ");
                }

                orderWhereClause.append(orderEntry.whereClause);
            }

            orderWhereClause.append("\nORDER BY ");
            orderWhereClause.append(orderEntry.orderByClause);
        }

        // The hint goes directly after SELECT, where Oracle expects optimizer hints.
        String hint = EncoderUtil.validateHint(queryTask.getHint());
        
        StringBuilder fullQuery = new StringBuilder("SELECT");
        if (hint != null)
        {
            fullQuery.append(' ');
            fullQuery.append(hint);
        }
        
        if (queryTask.isDistinctGuaranteed())
        {
            fullQuery.append(" DISTINCT");
        }

        fullQuery.append(' ');
        fullQuery.append(EncoderUtil.encodeList(selectionKeys.iterator(), ","));

        fullQuery.append("\nFROM ");
        // The FROM order follows HashMap iteration and is not defined. Nothing may depend on the
        // position of a table.
        appendFromList(fullQuery, fromAliasMapping);

        if (whereClause.length() > 0)
        {
            fullQuery.append("\nWHERE ");
            fullQuery.append(whereClause);
        }

        if (orderWhereClause.length() > 0 )
        {
            fullQuery.append(orderWhereClause);
        }
        
        setSortQuery(fullQuery.toString());        
        // WHERE is not included here; the returned text starts with the bare conditions or, when
        // only sorting exists, with "\nWHERE ".
        setWhereOrderByClause(whereClause.toString() + orderWhereClause.toString());
               
        StringBuilder from = new StringBuilder();
        appendFromList(from, fromAliasMapping);
        setFromList(from.toString());      
        
    }

    /**
     * Adds the key names for the given query object (alias) to the set of keys.
     * These keys are selected by the query.
     *
     * @param selectionKeys the set to be filled with the key names
     * @param qo the query object whose keys are selected
     */
    private void addSelectionKeys(Set<String> selectionKeys, QueryObject qo) throws QueryFormatException
    {
        QueryObjectDefinition qod = null;
        // Throws when the object has no definition; a missing alias would produce "null.<key>"
        // columns.
        qod = getSearchDefMgr().getQueryObjectDefinition(qo);

        if (qod == null)
        {
            String msg = "No definition found for query object '" + qo.getObjectName() + "'.";
            
            error(msg);
            
            throw new QueryFormatException(msg);
        }

        // get alias for passed object instance
        String aliasName = qObjects.get(qo);

        // qualify each key column with the object alias
        Iterator<KeyMappingDefinition> keys = qod.getTable().getKeys();

        while (keys.hasNext())
        {
            // Every key column is qualified with the alias, for example "Product0.uuid".
            selectionKeys.add(aliasName + "." + keys.next().getName());
        }
    }
  
   
    /**
     * Iterates all sorting conditions and populates the maps and the StringBuilder objects.
     * @return the encoded entry
     */
    private EncodedEntry encodeSortingConditions(QueryTask qt)
            throws QueryFormatException
    {
        EncodedEntry encodedEntry = new EncodedEntry();
        Map<String, String> fromAliasMapping = encodedEntry.fromAliasMapping;
        StringBuilder whereClause = encodedEntry.whereClause;
        StringBuilder orderByClause = encodedEntry.orderByClause;
        Set<String> orderByKeySet = encodedEntry.orderByKeySet;

        // sorting conditions
        Iterator<QueryObjectSortingCondition> querySortings = qt.createQuerySortingsIterator();
        while (querySortings.hasNext())
        {
        	
            QueryObjectSortingCondition sortCond = querySortings.next();
            // A new wrapper is built rather than taking the encoded one. Only the alias and table
            // names are used here, not the conditions.
            QueryObjectWrapper qoWrapper = new QueryObjectWrapper(sortCond.getSortObject());

            String objTableName = qoWrapper.getTableName();
            String objAVTableName = qoWrapper.getAvTableName();
            String columnName = getAttributeTypeName(sortCond);
            String objectAlias = qoWrapper.getObjectAlias();
            // Example: table "product" with the first sort gives alias "product_av_Sort0". Each
            // sort joins its own copy of the attribute value table.
            String extensionAlias = objAVTableName + "_" + qSortings.get(sortCond);
            StringBuilder currentColumn = new StringBuilder();

            // UPPER( is opened here and closed below after the column is written. Both flags must
            // stay in step.
            if (sortCond.isCaseInsensitive())
            {
                currentColumn.append("UPPER(");
            }

            // add object to query objects
            fromAliasMapping.put(objectAlias, objTableName);
            
            if (sortCond.hasCustomAttribute())
            {
            	
                // The attribute value table is outer-joined with (+), so objects without a value
                // for the attribute are still returned and sort with NULL.
                fromAliasMapping.put(extensionAlias, objAVTableName);

                if (columnName == null)
                {
                    // create and throw exception
                    throw new QueryFormatException(
                    			"Invalid type at condition of query object with alias: " + objectAlias);
                }

                if (whereClause.length() > 0)
                {
                    whereClause.append("\nAND ");
                }

                // set outer join conditions
                whereClause.append(extensionAlias);
                whereClause.append(".name (+)=?");
                // This parameter binds to the "name (+)=?" placeholder just written. Its position
                // in the list must match.
                addBindParameter(sortCond.getAttributeName());

                if (sortCond.isLocalized())
                {
                    whereClause.append("\nAND ");

                    // apply context ID for custom attribute condition
                    whereClause.append(extensionAlias);
                    whereClause.append(".contextid (+)=?");
                    // Localized sorts bind the search locale. Non-localized sorts restrict to
                    // localizedflag 0 and bind nothing.
                    addBindParameter(localeID);
                }
                else
                {
                    whereClause.append("\nAND ");

                    // restrict to non-localized values
                    whereClause.append(extensionAlias);
                    whereClause.append(".localizedflag (+)=0");
                }

                whereClause.append("\nAND ");
                whereClause.append(objectAlias);
                whereClause.append(".uuid=");
                whereClause.append(extensionAlias);
                whereClause.append(".ownerid (+)");

                currentColumn.append(extensionAlias);
                currentColumn.append(".");
                currentColumn.append(columnName);
            }
            else
            {
                currentColumn.append(objectAlias);
                currentColumn.append(".");
                currentColumn.append(columnName);
            }

            if (sortCond.isCaseInsensitive())
            {
                currentColumn.append(")");
            }

            if (orderByClause.length() > 0)
            {
                orderByClause.append(",");
            }

            orderByClause.append(currentColumn.toString());
            orderByKeySet.add(currentColumn.toString());

            // direction 2 sorts ascending
            if (sortCond.getDirection() == SortingConstants.ASCEND)
            {
                orderByClause.append(" ASC ");
            }
            else
            {
                orderByClause.append(" DESC ");
            }
        }

        return encodedEntry;
    }
    
   
   

    /**
     * Process the {@link QueryRelation} object and the meta data found in regard to
     * the connections of the two {@link QueryObject} objects that are mapped through
     * the relation. The function will encode a result match query for these two and
     * return the result.
     * @param queryRelation the query relation connecting two {@link QueryObject} objects
     * @param outerAliases outer table alias names to differentiate the different scopes
     *        in a relation negation scenario
     *
     * @return the encoded entry to be added to the where clause of the full query
     *
     * @exception QueryFormatException if invalid {@link QueryTask} configurations are encountered
     */
    private EncodedEntry encodeQueryRelation(QueryRelation queryRelation, Set<String> outerAliases)
            throws QueryFormatException
    {
        EncodedEntry relationEntry = null;
        QueryObjectWrapper sourceObjectEntry = null;
        QueryObjectWrapper targetObjectEntry = null;

        try
        {
            QueryObject sourceObject = queryRelation.getSource();
            QueryObject targetObject = queryRelation.getTarget();

            // only process the target object if it doesn't already exist
            if (!encodedObjects.containsKey(targetObject))
            {
                targetObjectEntry = encodeQueryObject(targetObject);
            }

            relationEntry = encodeRelationMapping(queryRelation, sourceObject, targetObject);

            // only process the source object if it doesn't already exist
            if (!encodedObjects.containsKey(sourceObject))
            {
                sourceObjectEntry = encodeQueryObject(sourceObject);
            }

            // add new tables to the table list if not null
            if (sourceObjectEntry != null)
            {
                relationEntry.fromAliasMapping.putAll(sourceObjectEntry.fromAliasMapping);
            }

            if (targetObjectEntry != null)
            {
                relationEntry.fromAliasMapping.putAll(targetObjectEntry.fromAliasMapping);
            }

            StringBuilder subSelect = new StringBuilder();

            // prepare the SQL query so that it is correctly negated if required
            if (queryRelation.isNegating())
            {
                // get source and target table aliases
                String sourceAliasName = qObjects.get(sourceObject);
                // Table names are read before removal so that outer tables can be put back into
                // the mapping that the caller adds to the main FROM list.
                String sourceTableName = relationEntry.fromAliasMapping.get(sourceAliasName);
                String targetAliasName = qObjects.get(targetObject);
                String targetTableName = relationEntry.fromAliasMapping.get(targetAliasName);

                if (outerAliases.contains(sourceAliasName))
                {
                    relationEntry.fromAliasMapping.remove(sourceAliasName);
                }

                if (outerAliases.contains(targetAliasName))
                {
                    relationEntry.fromAliasMapping.remove(targetAliasName);
                } 

                subSelect.append("NOT EXISTS\n(\nSELECT 1 FROM ");
                appendFromList(subSelect, relationEntry.fromAliasMapping);
                subSelect.append("\nWHERE ");
              
                // add the outer table list table to the inner from list with restricted where clause
                relationEntry.fromAliasMapping.clear();

                if (outerAliases.contains(sourceAliasName))
                {
                    relationEntry.fromAliasMapping.put(sourceAliasName, sourceTableName);
                }

                if (outerAliases.contains(targetAliasName))
                {
                    relationEntry.fromAliasMapping.put(targetAliasName, targetTableName);
                }

                
            }

            // before adding any query object data, ensure they are prepended with an AND clause
            if ((targetObjectEntry != null) && (targetObjectEntry.whereClause.length() > 0))
            {
                subSelect.append(targetObjectEntry.whereClause);
                subSelect.append("\nAND ");
            }

            // add relation data before source object elements
            subSelect.append(relationEntry.whereClause);

            // end subselect of NOT EXISTS bracket
            if (queryRelation.isNegating())
            {
                subSelect.append("\n)");
            }

            if ((sourceObjectEntry != null) && (sourceObjectEntry.whereClause.length() > 0))
            {
                subSelect.append("\nAND ");
                subSelect.append(sourceObjectEntry.whereClause);
            }

            relationEntry.whereClause = subSelect;
        }
        catch (QueryFormatException exp)
        {
            throw exp;
        }

        return relationEntry;
    }

    /**
     * Process the {@link QueryObject} and performs all necessary actions to generate the
     * query fragment valid for the query object, aka embedding all native and
     * custom condition items into a query string that when evaluated should return
     * all object keys matching the defined query object.
     *
     * @param qo the query object to be atomically encoded
     *
     * @return the wrapper containing the SQL query fragment for the query object
     *
     * @exception QueryFormatException if invalid <code>QueryTask</code> configurations are encountered
     */
    private QueryObjectWrapper encodeQueryObject(QueryObject qo) throws QueryFormatException
    {
        QueryObjectWrapper qoWrapper = encodedObjects.get(qo);

        // check if the object exists - if not, add the entry to the hash

        if (qoWrapper == null)
        {
            qoWrapper = new QueryObjectWrapper(qo);
            qoWrapper.encode();
            encodedObjects.put(qo, qoWrapper);
        }

        return qoWrapper;
    }

    /**
     * Logs a debug message.
     * @param str String to be dumped into the Logger
     */
    private void debug(String str)
    {
        Logger.log(LogScope.DEBUG, "core", this, "ISH-CORE-1947", str);
    }

    /**
     * Logs an error message.
     * @param str String to be dumped into the Logger
     */
    private void error(String str)
    {
        Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-1527", str);
    }

    /**
     * Process the {@link QueryRelation} object and the meta data found in regard to
     * the connections of the two {@link QueryObject} objects that are mapped through
     * the relation.
     * @param queryRelation the query relation connecting two {@link QueryObject} objects
     * @param sourceObject the source {@link QueryObject} of the relation
     * @param targetObject the target {@link QueryObject} of the relation
     *
     * @return a parsed entry consisting of a alias to table name mapping and the where clause
     *
     * @exception QueryFormatException if invalid {@link QueryTask} configurations are encountered
     */
    private EncodedEntry encodeRelationMapping(QueryRelation queryRelation,
            QueryObject sourceObject, QueryObject targetObject) throws QueryFormatException
    {
        EncodedEntry encodedEntry = new EncodedEntry();
        Map<String, String> fromAliasMapping = encodedEntry.fromAliasMapping;
        StringBuilder whereClause = encodedEntry.whereClause;
        
        QueryObjectWrapper sourceObjectWrapper = new QueryObjectWrapper(sourceObject);
        QueryObjectWrapper targetObjectWrapper = new QueryObjectWrapper(targetObject);
        String relationAlias = qRelations.get(queryRelation);
 
        String sourceTableName = null;
        String targetTableName = null;
        
        debug("Encoding Relation: " + queryRelation.getRelationName());
        debug("Source Table: " + sourceObjectWrapper.getTableName());
        debug("Source Alias: " + sourceObjectWrapper.getObjectAlias());
        debug("Target Table: " + targetObjectWrapper.getTableName());
        debug("Target Alias: " + targetObjectWrapper.getObjectAlias());

        // The relation definition lists one or more mapping steps. Each step joins one table to
        // the next.
        QueryRelationDefinition relDefinition = getSearchDefMgr().getQueryRelationDefinition(queryRelation);

        if (relDefinition == null)
        {
            throw new QueryFormatException(
            		"There is no entry in mapping data for this named relation:\n" +
            		" Name:" + queryRelation.getRelationName() +
            		" Source:" + queryRelation.getSource().getObjectName() +
            		" Target:" + queryRelation.getTarget().getObjectName());
        }

        int mappingCount = 0;
        List<String> sourceTableAliases;
        List<String> targetTableAliases;

        sourceTableAliases = new LinkedList<String>();
        targetTableAliases = new LinkedList<String>();

        
        
        
        Iterator<RelationMappingDefinition> relationMappings = relDefinition.getRelationMappings();
        // For n steps, the source aliases are R_0..R_(n-1) and the target aliases are R_1..R_n.
        // Step i's target is step i+1's source, so the tables chain. For example, with 2 steps on
        // "Relation0": sources [Relation0_0, Relation0_1], targets [Relation0_1, Relation0_2].
        while (relationMappings.hasNext())
        {
            sourceTableAliases.add(new String(relationAlias + "_" + mappingCount++));
            targetTableAliases.add(new String(relationAlias + "_" + mappingCount));
            relationMappings.next();
        }

        // first source table must be existing object alias
        sourceTableAliases.set(0, sourceObjectWrapper.getObjectAlias());
        // last target table must be existing object alias
        targetTableAliases.set(targetTableAliases.size() - 1, targetObjectWrapper.getObjectAlias());

        // add source table alias name and table name as first mapping entry.
        fromAliasMapping.put(sourceObjectWrapper.getObjectAlias(), sourceObjectWrapper.getTableName());

        mappingCount = 0;
        // get relation mapping iterator to request first relation mapping definition
        relationMappings = relDefinition.getRelationMappings();
        while (relationMappings.hasNext())
        {
            RelationMappingDefinition curRelMapping = relationMappings.next();
            TableMappingDefinition sourceTable = curRelMapping.getSourceTable();
            TableMappingDefinition targetTable = curRelMapping.getTargetTable();
            // Table names are lowercased, so FROM entries and the recursive subquery use lowercase
            // names.
            sourceTableName = sourceTable.getName().toLowerCase();
            targetTableName = targetTable.getName().toLowerCase();

            if ((sourceTableName.length() <= 0) || (targetTableName.length() <= 0))
            {
                throw new QueryFormatException(
                		"Empty table name in relation mapping data:\n" +
                		" Name:" + queryRelation.getRelationName() +
                		" Source:" + queryRelation.getSource().getObjectName() +
                		" Target:" + queryRelation.getTarget().getObjectName());
            }

            String sourceTableAlias = sourceTableAliases.get(mappingCount);
            String targetTableAlias = targetTableAliases.get(mappingCount);
           
            //TODO: extend for non 1:1 mappings
            Iterator<KeyMappingDefinition> sourceTableKeys = sourceTable.getKeys();
            Iterator<KeyMappingDefinition> targetTableKeys = targetTable.getKeys();
           
            // mapping definition is no recursive case
            if (!curRelMapping.isRecursive())
            {
                // add additional table to table alias mapping
                fromAliasMapping.put(targetTableAlias, targetTableName);

                // The source table's extra clause is applied only on the first step. Later sources
                // are the previous step's target, whose clause was already added.
                if (mappingCount == 0)
                {
                    String additionalClause = getAdditionalClause(sourceTable, sourceTableAlias);
                    if (additionalClause.length() > 0)
                    {
                        if (whereClause.length() > 0)
                        {
                            whereClause.append("\nAND ");
                        }

                        whereClause.append('(');
                        whereClause.append(additionalClause);
                        whereClause.append(") ");
                    }
                }

                String additionalClause = getAdditionalClause(targetTable, targetTableAlias);
                if (additionalClause.length() > 0)
                {
                    if (whereClause.length() > 0)
                    {
                        whereClause.append(" \nAND ");
                    }

                    whereClause.append('(');
                    whereClause.append(additionalClause);
                    whereClause.append(") ");
                }

                // create query fragment for table key relations
                if (whereClause.length() > 0)
                {
                    whereClause.append("\nAND ");
                }

                // The outer join flag of the relation applies to every non-recursive step. It puts
                // (+) on the target side.
                whereClause.append(createSQLKeyPair(sourceTableAlias, sourceTableKeys,
                        targetTableAlias, targetTableKeys, "\nAND", queryRelation.isOuterJoin()));
            }
            // mapping definition is a recursive case
            else
            {
                // get target alias name at this relation
                String outerTargetAlias = targetTableAliases.get(mappingCount + 2);
                String outerTargetTableName = targetTableName;
                // One alias, "RelationN_r", serves as both parent and child in the hierarchical
                // query. CONNECT BY PRIOR then links rows of the same table.
                String innerTargetAlias = new String(relationAlias + "_r");
                String innerTargetTableName = sourceTableName;
                Iterator<KeyMappingDefinition> outerTargetKeys = targetTableKeys;
                String parentAlias;
                String childAlias;

                Iterator<KeyMappingDefinition> parentKeys;
                Iterator<KeyMappingDefinition> childKeys;
               
                // get next mapping that is used for keys in the outer select,
                // they are added to the IN clause.
                if (!relationMappings.hasNext())
                {
                    throw new QueryFormatException(
                    				"Recursive element in Relation Mapping Definition does not consist of 3 parts(IN, CONNECT BY, START WITH). " +
                    				"Relation:" + queryRelation.getRelationName() +
                    				" Source:" + sourceObjectWrapper.getObjectName() +
                    				" Target:" + targetObjectWrapper.getObjectName());
                }

                curRelMapping = relationMappings.next();
                sourceTable = curRelMapping.getSourceTable();
                targetTable = curRelMapping.getTargetTable();

                // next mapping is used to resolve the hierarchy tree
                // parent keys are the entries in the target table
                parentAlias = innerTargetAlias;
                childAlias = innerTargetAlias;

                childKeys = sourceTable.getKeys();
                parentKeys = targetTable.getKeys();

                // get next mapping that is used to resolve the hierarchy
                // base element
                if (!relationMappings.hasNext())
                {
                    throw new QueryFormatException(
        				    "Recursive element in Relation Mapping Definition does not consist of 3 parts(IN, CONNECT BY, START WITH). " +
                            "Relation:" + queryRelation.getRelationName() +
                            " Source:" + sourceObjectWrapper.getObjectName() +
                            " Target:" + targetObjectWrapper.getObjectName());
                }

                curRelMapping = relationMappings.next();

                sourceTable = curRelMapping.getSourceTable();
                targetTable = curRelMapping.getTargetTable();
                sourceTableName = sourceTable.getName().toLowerCase();
                targetTableName = targetTable.getName().toLowerCase();

                // at start with recursive process, hierarchy foot and hierarchy root are stored in temporary variables.
                String innerSourceAlias = innerTargetAlias;
                String outerSourceAlias = sourceTableAliases.get(mappingCount);
                String outerSourceTableName = sourceTableName;

                // PHASE 1: extract relation mappings for the inner query
                Iterator<KeyMappingDefinition> innerSourceKeys = targetTable.getKeys();

                // create query fragment for table key relations
                if (whereClause.length() > 0)
                {
                    whereClause.append("\nAND ");
                }

                // create query fragment
                whereClause.append('(');

                // list all key columns of the outer target
                while (outerTargetKeys.hasNext())
                {
                    whereClause.append(outerTargetAlias);
                    whereClause.append('.');
                    whereClause.append(outerTargetKeys.next().getName());

                    if (outerTargetKeys.hasNext())
                    {
                        whereClause.append(", ");
                    }
                }

                // Produces "(outerTarget.keys) IN (SELECT inner.keys FROM table alias CONNECT BY
                // PRIOR ... START WITH ...)". The key lists on both sides must have the same
                // length.
                whereClause.append(") IN (\n SELECT ");

                Iterator<KeyMappingDefinition> outerTargetKeys2 = targetTable.getKeys();
                while (outerTargetKeys2.hasNext())
                {
                    whereClause.append(innerTargetAlias);
                    whereClause.append('.');
                    whereClause.append(outerTargetKeys2.next().getName());

                    if (outerTargetKeys2.hasNext())
                    {
                        whereClause.append(", ");
                    }
                }

                whereClause.append("\n FROM ");
                whereClause.append(innerTargetTableName);
                whereClause.append(' ');
                whereClause.append(innerTargetAlias);

                whereClause.append("\n CONNECT BY PRIOR ");

                String parentChildLinkage = createSQLKeyPair(parentAlias,
                		parentKeys, childAlias, childKeys, "\nAND PRIOR");

                whereClause.append(parentChildLinkage);

                whereClause.append("\n START WITH ");
                Iterator<KeyMappingDefinition> outerTargetKeys3 = targetTable.getKeys();
                String sourceLinkage = createSQLKeyPair(innerSourceAlias,
                		innerSourceKeys, outerSourceAlias, outerTargetKeys3, "\nAND");

                whereClause.append(sourceLinkage);
                whereClause.append(") ");

                // finally add source object to table alias names
                fromAliasMapping.put(outerSourceAlias, outerSourceTableName);
                fromAliasMapping.put(outerTargetAlias, outerTargetTableName);

                // Together with the increment below, this skips the two extra mappings consumed
                // here, 3 in all.
                mappingCount += 2;
            }

            mappingCount++;
        }

        return encodedEntry;
    }
 
    /**
     * Adds another parameter to the List for bind parameter.
     * @param paramValue the parameter to insert to the List as String instance
     */
    private void addBindParameter(String paramValue)
    {
        fullQueryBindParameters.add(paramValue);
       
  
    }

    /**
     * Adds the values of a collection to the List for bind parameters.
     * @param paramValues the collection containing the values
     */
    private void addBindParameter(Collection<Object> paramValues)
    {
        fullQueryBindParameters.addAll(paramValues);
      
    }

    /**
     * Creates an SQL key pair subquery for two database tables and the given key values
     * with a scope of applying to all keys in the source and the targets list at ones.
     *
     * @param sourceTableName the first(source) database table as String instance
     * @param sources an iterator over the primary key attributes in the source database table
     * @param targetTableName the second(target) database table as String instance
     * @param targets an iterator over the foreign key attributes in the target database table
     * @param concat the concatenation string put between the entries
     * @return the SQL statement fragment performing the join-like operation
     * @exception QueryFormatException if invalid <code>QueryTask</code> configurations are encountered
     */
    private String createSQLKeyPair(String sourceTableName, Iterator<KeyMappingDefinition> sources,
        String targetTableName, Iterator<KeyMappingDefinition> targets,
        String concat) throws QueryFormatException
    {
        return createSQLKeyPair(sourceTableName, sources, targetTableName, targets, concat, false);
    }

    /**
     * Creates an SQL key pair subquery for two database tables and the given key values
     * with a scope of applying to all keys in the source and the targets list at ones.
     *
     * @param sourceTableName the first(source) database table as String instance
     * @param sources an iterator over the primary key attributes in the source database table
     * @param targetTableName the second(target) database table as String instance
     * @param targets an iterator over the foreign key attributes in the target database table
     * @param concat the concatenation String put between the entries
     * @param isOuterJoin <code>true</code> if outer join operator should be inserted (Oracle specific)
     * @return the SQL statement fragment performing the join-like operation
     * @exception QueryFormatException if invalid <code>QueryTask</code> configurations are encountered
     */
    private String createSQLKeyPair(String sourceTableName, Iterator<KeyMappingDefinition> sources,
            String targetTableName, Iterator<KeyMappingDefinition> targets, String concat,
            boolean isOuterJoin) throws QueryFormatException
    {
        // Keys are paired by position. Extra target keys are silently ignored, and fewer target
        // keys cause the NoSuchElementException handled below.
        if (!sources.hasNext())
        {
            throw new QueryFormatException("<SQLQueryEncoder> Source iterator is empty.");
        }

        if (!targets.hasNext())
        {
            throw new QueryFormatException("<SQLQueryEncoder> Target iterator is empty.");
        }

        StringBuilder clauseBuf = new StringBuilder();
        try
        {
            while (sources.hasNext())
            {
                String sourceAttribute = sources.next().getName();
                String targetAttribute = targets.next().getName();

                if (clauseBuf.length() > 0)
                {
                    clauseBuf.append(' ');
                    clauseBuf.append(concat);
                    clauseBuf.append(' ');
                }

                // Oracle outer join syntax: (+) marks the target column, so source rows with no
                // matching target are kept.
                if (isOuterJoin)
                {
                    clauseBuf.append(targetTableName);
                    clauseBuf.append('.');
                    clauseBuf.append(targetAttribute);
                    clauseBuf.append(" (+) = ");
                    clauseBuf.append(sourceTableName);
                    clauseBuf.append('.');
                    clauseBuf.append(sourceAttribute);
                }
                else
                {
                    clauseBuf.append(sourceTableName);
                    clauseBuf.append('.');
                    clauseBuf.append(sourceAttribute);
                    clauseBuf.append(" = ");
                    clauseBuf.append(targetTableName);
                    clauseBuf.append('.');
                    clauseBuf.append(targetAttribute);
                }
            }
        }
        catch (NoSuchElementException nseex)
        {
            throw new QueryFormatException("<SQLQueryEncoder> Wrong number of keys in target iterator.");
        }

        return clauseBuf.toString();
    }

    /**
     * Builds the additional SQL clause of a table mapping, qualifying each '$'-marked
     * column with the given table alias.
     *
     * @param tableMapping the table mapping that is examined
     * @param tableAlias the alias of the database table
     * @return the constructed SQL clause
     */
    private String getAdditionalClause(TableMappingDefinition tableMapping, String tableAlias)
    {
        String clause = tableMapping.getClause();
        // Every '$' is replaced by "alias.". For example, "$type=1 AND $flag=0" gives
        // "alias.type=1 AND alias.flag=0". StringTokenizer drops empty tokens, so a leading '$'
        // is qualified separately.
        StringTokenizer clauseParts = new StringTokenizer(clause, "$");
        if (clauseParts.hasMoreElements())
        {
            StringBuilder clauseBuf = new StringBuilder(clause.startsWith("$") ? tableAlias + "." : "");
            clauseBuf.append((String) clauseParts.nextElement());
            while (clauseParts.hasMoreElements())
            {
                clauseBuf.append(tableAlias);
                clauseBuf.append('.');
                clauseBuf.append((String) clauseParts.nextElement());
            }
            clause = clauseBuf.toString();
            debug("additional SQL clause: " + clause);
        }

        // An empty clause comes back unchanged. Callers test its length to decide whether to add
        // it.
        return clause;
    }
 
    /**
     * Appends the given from list to the supplied <code>StringBuilder</code> as
     * a comma separated list and applies aliases to its elements.
     * @param fromListBuf the buffer to hold the from list string
     * @param aliasTableMapping the mapping of the alias names to the table names
     */
    private void appendFromList(StringBuilder fromListBuf, Map<String, String> aliasTableMapping)
    {
        Set<String> aliases = aliasTableMapping.keySet();
        int size = aliases.size();
        int count = 0;
        Iterator<String> aliasIter = aliases.iterator();
        while (aliasIter.hasNext())
        {
            String alias = aliasIter.next();
            String tableName = aliasTableMapping.get(alias);
            fromListBuf.append(tableName);
            fromListBuf.append(' ');
            fromListBuf.append(alias);

            // Comma goes between entries only. An empty mapping appends nothing.
            if (++count < size)
            {
                fromListBuf.append(", ");
            }
        }
    }

    /**
     * Extract the database attribute type name for a query object sorting condition.
     *
     * @param qosc the query object sorting condition to be used
     * @return the database attribute type name for a query object sorting condition
     * @exception QueryFormatException if invalid type configuration is encountered
     */ 
    private String getAttributeTypeName(QueryObjectSortingCondition qosc) throws QueryFormatException
    {
        if (qosc.hasCustomAttribute())
        {
            // These type codes are grouped by the value column they are stored in. The same groups
            // are used in the "type IN (...)" filters of condition encoding, so both places must
            // change together.
            switch (qosc.getAttributeType())
            {
                case MetaDataConstants.VALUE_TYPE_INT:
                case MetaDataConstants.VALUE_TYPE_BOOLEAN:
                case MetaDataConstants.VALUE_TYPE_SET_OF_INT:
                case MetaDataConstants.VALUE_TYPE_ENUM_OF_INT:
                {
                    return TYPE_INT_NAME;
                }
                case MetaDataConstants.VALUE_TYPE_DOUBLE:
                case MetaDataConstants.VALUE_TYPE_SET_OF_DOUBLE:
                {
                    return TYPE_FLOAT_NAME;
                }
                case MetaDataConstants.VALUE_TYPE_STRING:
                case MetaDataConstants.VALUE_TYPE_EMAIL:
                case MetaDataConstants.VALUE_TYPE_SET_OF_STRING:
                case MetaDataConstants.VALUE_TYPE_ENUM_OF_STRING:
                {
                    return TYPE_TEXT_NAME;
                }
                case MetaDataConstants.VALUE_TYPE_DATE:
                case MetaDataConstants.VALUE_TYPE_DATETIME:
                {
                    return TYPE_DATE_NAME;
                }
                case MetaDataConstants.VALUE_TYPE_TEXT:
                {
                    return TYPE_TEXT_CLOB_NAME;
                }
                default:
                {
                    throw new QueryFormatException("Invalid type at condition of query object sorting condition.");
                }
            }
        }
        else
        {
            // Native attributes sort on the column named after the attribute, in lowercase.
            return qosc.getAttributeName().toLowerCase();
        }
    }

    /**
     * Returns the search definition manager.
     *
     * @return the search definition manager
     */
    SearchDefinitionMgr getSearchDefMgr()
    {
        return (SearchDefinitionMgr) NamingMgr.getInstance().lookupManager("SearchDefinitionMgr");
    }
    
    /**
     * Wrapper used to pass multiple elements out of the encode methods
     * and to add them later to the requested query object.
     */
    private class EncodedEntry
    {
        Map<String, String> fromAliasMapping = new HashMap<String, String>();
        StringBuilder whereClause = new StringBuilder();
        StringBuilder orderByClause = new StringBuilder();
        Set<String> orderByKeySet = new HashSet<String>();
    }

    /**
     * This class keeps all data necessary to encode a <code>QueryObject</code>
     * for the database query. Additionally, the <code>QueryObject</code> element
     * alias is stored to ensure that the alias name for one entry is re-used for
     * all database objects connected with that query object. <code>QueryObjectWrapper</code>
     * contains attributes with tablename and aliases to simplify access.
     * The class is also used to encode the query object and the conditions.
     */
    private class QueryObjectWrapper
    {
        private final QueryObject qo;

        private final String objectAlias;

        private final String tableName;
        
        private final String avTableName;

        ExpressionList expressionList;

        // always contains the object's alias and the data table name.
        Map<String, String> fromAliasMapping = new HashMap<String, String>();

        // WHERE clause entries for all element in the expressions
        StringBuilder whereClause = new StringBuilder();

        // flag to ensure none-multiple encodings of the same object
        boolean encoded = false;

        /**
         * Constructs a new <code>QueryObjectWrapper</code> instance for the given query object.
         *
         * @param qo the query object to be atomically encoded
         * @exception QueryFormatException if invalid <code>QueryTask</code> configurations are encountered
         */
        QueryObjectWrapper(QueryObject qo) throws QueryFormatException
        {
            this.qo = qo;
            // The alias must already have been assigned by encode. Objects not listed in the task
            // fail here.
            objectAlias = qObjects.get(qo);

            if (objectAlias == null)
            {
                throw new QueryFormatException("Query object '" + getObjectName() + "' does not exist.");
            }

            QueryObjectDefinition qod = getSearchDefMgr().getQueryObjectDefinition(qo);

            if (qod == null)
            {
                throw new QueryFormatException("Unknown query object '" + getObjectName() + "'.");
            }

            tableName = qod.getTable().getName();

            // compute the name of the attribute value table of this object
            avTableName = getAttributeValueTableName(tableName);

			// The expression list is built here but filled and encoded only by encode().
			expressionList = new ExpressionList(this);
        }

        /**
         * Extract the attribute value database table name for the given basic database table name.
         * Will follow the database limit for table names.
         * 
         * @param objectName basic database table name as String instance
         * @return the name of the attribute value table
         */ 
        private String getAttributeValueTableName(String objectName)
        {
        	// Names longer than 20 characters are cut to 20 before "_av" is added, so the result
        	// is at most 23 characters. For example, "a_very_long_table_name_x" becomes
        	// "a_very_long_table_na_av". Two tables sharing the first 20 characters map to the
        	// same table.
        	int length = 20;
            String suffix = "_av";
        	if (objectName.length() <= length)
            {
        		return objectName + suffix;
            }
            else
            {
                StringBuilder result = new StringBuilder();
                result.append(objectName.substring(0, length));
                result.append(suffix);
                return result.toString();
            }
        }

        /**
         * Returns the name of the attribute value table.
         *
         * @return the name of the attribute value table
         */
        public String getAvTableName()
        {
            return avTableName;           
        }  

        /**
         * Returns the top expression and all its children which makes up this query object.
         *
         * @return the expression
         */
        public Expression getExpression()
        {
            return qo.getExpression();
        }

        /**
         * Returns the alias name for this object.
         *
         * @return the alias
         */
        public String getObjectAlias()
        {
            return objectAlias;
        }

        /**
         * Returns the name of the object.
         *
         * @return the name of the object
         */
        public String getObjectName()
        {
            return qo.getObjectName();
        }

        /**
         * Returns the name of the table.
         *
         * @return the name of the table
         */
        public String getTableName()
        {
            return tableName;
        }

        /**
         * Encode the expressions of this query object. Encoding is done only once.
         *
         * @exception QueryFormatException iff the given expression syntax is completely wrong
         */
        public synchronized void encode() throws QueryFormatException
        {
            // check to ensure object was not previously encoded

            if (!encoded)
            {
                debug("Encoding Object: " + getObjectAlias());
                // add this object to all of the from alias mappings
                fromAliasMapping.put(objectAlias, tableName);

                // The flag is set only after success. If encoding throws, a later call would
                // encode again onto a partly written whereClause.
                expressionList.encode();

                encoded = true;
            }
        }
    }

    /**
     * This class keeps all data necessary to encode a <code>QueryObjectCondition</code>
     * for the SQL query. This class provides processing methods for both
     * the native and the custom attribute query object condition.
     */
    private class QueryObjectConditionWrapper
    {

        /**
         * Custom attributes are stored in the attribute value table, one row per value. Native
         * attributes are columns of the object table.
         */
        private final boolean customAttribute;

        private boolean siteSpecificAttribute = false;
        
        private boolean objectAliasFlag;

        private boolean encodedValueFlag;

        private ObjectAttributeDefinition attrDef = null; // determines if enum and multiple valued

        private final int operation;

        private String attributeType; // attribute types can vary from default in case of enum or multiple

        // site specific attributes require special handling in queries and may require
        // a different attribute type name (normally only enumerations or multiple value
        // use custom attribute table and have a different type). 
        private String siteSpecificAttributeType;

        /**
         * Sorted set: names are deduplicated and the first name is the alphabetically smallest.
         * Keys built from this set depend on that order.
         */
        private final Set<String> attributeNames = new TreeSet<String>();

        private Collection<Object> values = null;

        private final QueryObjectWrapper qoWrapper;

        /**
         * Create a <code>QueryObjectConditionWrapper</code> instance.
         *
         * @param qoWrapper the associated query object wrapper
         * @param attributeName the name of the custom or native attribute used for the conditions
         * @param operation the comparison operation for the conditions
         * @param customAttribute flag indicating whether the custom attribute table or the native object table will be used
         * @param value initial value that will be applied to the conditions
         * @param attrDef the related object definition, may be <code>null</code>
         * @param type the attribute type
         * @exception QueryFormatException if a type exception occurs (!!! No type conversion !!!)
         */
        QueryObjectConditionWrapper(QueryObjectWrapper qoWrapper, String attributeName, int operation, boolean customAttribute, Object value,
                                    ObjectAttributeDefinition attrDef, int type) throws QueryFormatException
        {
        	this(qoWrapper, attributeName, operation, customAttribute, value, type);
            if (attrDef != null)
            {
                this.attrDef = attrDef;
                // Site-specific handling needs both the server switch and the attribute flag.
                // Without a definition it is always off.
                siteSpecificAttribute = ServerEnvironment.getInstance().isSiteSpecificAttributeLookupEnabled() && attrDef.isSiteSpecific();
            }
        }

        /**
         * Create a <code>QueryObjectConditionWrapper</code> instance without an attribute definition.
         *
         * @param qoWrapper the associated query object wrapper
         * @param attributeName the name of the custom or native attribute used for the conditions
         * @param operation the comparison operation for the conditions
         * @param customAttribute flag indicating whether the custom attribute table or the native object table will be used
         * @param value initial value that will be applied to the conditions
         * @param type the attribute type
         * @exception QueryFormatException if a type exception occurs (!!! No type conversion !!!)
         */
        QueryObjectConditionWrapper(QueryObjectWrapper qoWrapper, String attributeName, int operation, boolean customAttribute, Object value, int type)
                throws QueryFormatException
        {
           this.qoWrapper = qoWrapper;
            this.operation = operation;
            this.customAttribute = customAttribute;
            this.siteSpecificAttribute = false;
            objectAliasFlag = !customAttribute;
            encodedValueFlag = false;
            // bitset conditions keep their values in order
            values = (operation == AttributeOperatorConstants.BITAND) ? new ArrayList<Object>() : new TreeSet<Object>();
            attributeNames.add(attributeName);
            values.add(value);

         // set the database attribute type name
            setAttributeTypeName(customAttribute, value, attributeName, type);
            
        }

        /**
         * Set the attribute type here and deal with exceptions.
         *
         * @param customAttribute flag indicating whether the custom attribute table or the native object table will be used
         * @param value initial value that will be applied to the conditions
         * @param attributeName the name of the custom or native attribute used for the conditions
         * @param type the attribute type
         * @exception QueryFormatException if a type exception occurs (!!! No type conversion !!!)
         */
        private void setAttributeTypeName(boolean customAttribute, Object value,
        		String attributeName, int type) throws QueryFormatException
        {
            // set type name
            if (customAttribute)
            {
            	// dynamic attribute type has to be retrieved from value object (must be done in light of enum)
                if (value instanceof String)
                {
                    // special treatment for XML and text: use CLOB storage
                    attributeType = type == MetaDataConstants.VALUE_TYPE_TEXT || type == MetaDataConstants.VALUE_TYPE_HTML ? 
                    		TYPE_TEXT_CLOB_NAME : TYPE_TEXT_NAME;
                }
                else if (value instanceof Integer)
                {
                    attributeType = TYPE_INT_NAME;
                }
                else if (value instanceof Double)
                {
                    attributeType = TYPE_FLOAT_NAME;
                }
                else if ((value instanceof Date) || (value instanceof Timestamp))
                {
                    attributeType = TYPE_DATE_NAME;
                }
                else
                {
                    // create and throw exception
                	String typeStr = "null";
                	if (value != null)
                	{
                		typeStr = value.getClass().getName();
                	}

                	throw new QueryFormatException(
                				"Invalid type (" + typeStr + ") at condition of query object '" +
                				qoWrapper.getObjectAlias() + "'.");
                }

                // A custom attribute reads the same column whether or not it is site-specific.
                siteSpecificAttributeType = attributeType;
            }
            else
            {
                // A native attribute's column is its lowercased name. The site-specific type names
                // the attribute value table column that holds its per-site value.
                attributeType = attributeName.toLowerCase();

                // prepare site specific attribute type, too. same as above.
                if (value instanceof String)
                {
                    // special treatment for XML: use CLOB storage
                    siteSpecificAttributeType = (type == MetaDataConstants.VALUE_TYPE_TEXT) ? 
                    		TYPE_TEXT_CLOB_NAME : TYPE_TEXT_NAME;
                }
                else if (value instanceof Integer)
                {
                    siteSpecificAttributeType = TYPE_INT_NAME;
                }
                else if (value instanceof Double)
                {
                    siteSpecificAttributeType = TYPE_FLOAT_NAME;
                }
                else if ((value instanceof Date) || (value instanceof Timestamp))
                {
                    siteSpecificAttributeType = TYPE_DATE_NAME;
                }
                else
                {
                    // create and throw exception
                	String typeStr = "null";
                	if (value != null)
                	{
                		typeStr = value.getClass().getName();
                	}

                	throw new QueryFormatException(
                				"Invalid type (" + typeStr + ") at condition of query object '" +
                				qoWrapper.getObjectAlias() + "'.");
                }            
            }                      
        }

        /**
         * Adds attribute names to this condition.
         *
         * @param attributeNames the attribute names
         */
        public void addAttributeNames(Collection<String> attributeNames)
        {
            this.attributeNames.addAll(attributeNames);
        }

        /**
         * Returns all attribute names.
         *
         * @return all attributes
         */
        public Collection<String> getAttributeNames()
        {
            return attributeNames;
        }

        /**
         * Returns the first attribute name in the list.
         *
         * @return the first attribute name in the list
         */
        private String getFirstAttributeName()
        {
            // Fails on an empty set. The constructor always adds one name, so at least one is
            // present.
            return attributeNames.iterator().next();
        }

        /**
         * Replaces all values by the given value.
         *
         * @param value a new value
         */
        public void setValue(Object value)
        {
            // Used after a text merge to replace all values with one combined query string.
            values.clear();
            values.add(value);
        }

        /**
         * Adds a new value to the list of values. Used for BITSET operations
         * where the bit mask and the expected value are both needed.
         *
         * @param value a new value
         */
        public void addValue(Object value)
        {
            values.add(value);
        }

        /**
         * Adds new values to the list of values.
         *
         * @param values new values
         */
        public void addValues(Collection<Object> values)
        {
            this.values.addAll(values);
        }

        /**
         * Returns a collection of the all values.
         *
         * @return a collection of the all values
         */
        public Collection<Object> getValues()
        {
            return values;
        }

        /**
         * Returns the name of the attribute type.
         *
         * @return the name of the attribute type
         */
        private String getAttributeTypeName()
        {
            return attributeType;
        }

        /**
         * Returns the name of the site specific attribute type.
         *
         * @return the name of the site specific attribute type
         */
        private String getSiteSpecificAttributeTypeName()
        {
            return siteSpecificAttributeType;
        }

        /**
         * Indicates if this condition concerns a custom attribute.
         *
         * @return indicates if this condition concerns a custom attribute
         */
        public boolean isCustomAttribute()
        {
            return customAttribute;
        }

        /**
         * Indicates if this condition concerns a site-specific attribute.
         *
         * @return indicates if this condition concerns a site-specific attribute
         */
        public boolean isSiteSpecificAttribute()
        {
            return siteSpecificAttribute;
        }

        /**
         * @return operation
         */
        public int getOperation()
        {
            return operation;
        }

        /**
         * Encodes the condition into the WHERE clause of the query object.
         *
         * @exception QueryFormatException iff this condition is not ready to be encoded
         */
        public void encode() throws QueryFormatException
        {
            StringBuilder whereClause = qoWrapper.whereClause;
           
            debug("Encoding condition of '" + qoWrapper.getObjectAlias() + "'.");

            // A site-specific condition becomes a subselect of uuids. Each row's value is the
            // site-specific value when present, otherwise the fallback, via DECODE on NULL.
            if (siteSpecificAttribute)
            {
                if (attrDef == null)
                {
                    throw new QueryFormatException(
                    		"Unable to search for site-specifc value without valid AttributeTypeDefinition.");
                }

                String prefix = "\n  SELECT uuid FROM" +
                    "\n  (" + (attributeType == TYPE_TEXT_CLOB_NAME ? "\n    SELECT uuid, DECODE(TO_CHAR(SUBSTR(sitespecific,0,4000))," : "\n    SELECT uuid, DECODE(sitespecific,")
                    + "NULL,fallback,sitespecific) AS " + getAttributeTypeName() + " FROM" + "\n    (" + "\n      SELECT ";

                // unfortunately site-specific attributes are a bit more complicated,
                // for custom attributes we have to request all localized values for the given site,
                // the fallback values and additionally all site-specific values with their unique contexts;
                // for native attributes we use a similar structure but all site specific values reside in the same custom attribute table
                if (customAttribute)
                {
                    String firstAttributeName = getFirstAttributeName();

                    whereClause.append(prefix);
                    whereClause.append("p.uuid, ");
                    whereClause.append("d.").append(getAttributeTypeName()).append(" AS fallback, ");
                    whereClause.append("s.").append(getAttributeTypeName()).append(" AS sitespecific");
                    whereClause.append("\n      FROM ");
                    whereClause.append(qoWrapper.getTableName()).append(" p, ");
                    whereClause.append(qoWrapper.getAvTableName()).append(" d, ");
                    whereClause.append(qoWrapper.getAvTableName()).append(" s");
                    // Bind parameters are added in the order of the "?" placeholders in the SQL
                    // text. Reordering the appends breaks the binding.
                    whereClause.append("\n      WHERE d.localizedflag(+)=");
                    whereClause.append(attrDef.isLocalizable() ? "1" : "0");
                    whereClause.append(" AND d.contextid(+)=?");
                    // Non-localizable values are stored under the context "default". Localizable
                    // ones use the search locale.
                    addBindParameter(attrDef.isLocalizable() ? localeID : "default");
                    whereClause.append(" AND d.type(+)=?");
                    addBindParameter("" + attrDef.getValueTypeCode());
                    whereClause.append(" AND d.name(+)=?");
                    addBindParameter(firstAttributeName);
                    whereClause.append(" AND d.ownerid(+)=p.uuid");

                    // add the site context specific mapping
                    whereClause.append("\n      AND s.localizedflag(+)=");
                    whereClause.append(attrDef.isLocalizable() ? "1" : "0");
                    whereClause.append(" AND s.contextid(+)=?");
                    // The site context has the form "<locale>@<site>". It is null when the task
                    // has no site ID.
                    addBindParameter(siteContextID);
                    whereClause.append(" AND s.type(+)=?");
                    addBindParameter("" + attrDef.getValueTypeCode());
                    whereClause.append(" AND s.name(+)=?");
                    addBindParameter(firstAttributeName);
                    whereClause.append(" AND s.ownerid(+)=p.uuid");
                    // Closes the two inner selects. The caller's condition then follows on the
                    // combined column.
                    whereClause.append("\n    )" + "\n  )" + "\n  WHERE ");
                }
                else
                {
                    // for site specific native attributes the site specific values reside in the
                    // attribute value table keyed by the site context; the value is taken from there
                    // by an outer join and DECODE, using the native column value as fallback for NULL

                    whereClause.append(prefix);
                    whereClause.append("d.uuid, ");
                    whereClause.append("d.").append(getAttributeTypeName()).append(" AS fallback, ");
                    whereClause.append("a.").append(getSiteSpecificAttributeTypeName()).append(" AS sitespecific");
                    whereClause.append("\n      FROM ");
                    whereClause.append(qoWrapper.getTableName()).append(" d, ");
                    whereClause.append(qoWrapper.getAvTableName()).append(" a");
                    // The native column is the fallback. The per-site value comes from the
                    // attribute value table row named by the storage name.
                    whereClause.append("\n      WHERE d.uuid=a.ownerid(+)");

                    String siteSpecificCustomAttributeName = attrDef.getAttributeStorageName();

                    whereClause.append("\n      AND a.localizedflag(+)=");
                    whereClause.append(attrDef.isLocalizable() ? "1" : "0");
                    whereClause.append(" AND a.contextid(+)=?");
                    addBindParameter(siteContextID);
                    whereClause.append(" AND a.type(+)=?");
                    addBindParameter("" + attrDef.getValueTypeCode());
                    whereClause.append(" AND a.name(+)=?");
                    addBindParameter(siteSpecificCustomAttributeName);
                    
                    whereClause.append("\n    )" + "\n  )" + "\n  WHERE ");
                }
                
                // finally apply the site specific value condition
                encodeAttributeValue();
            }
            else
            {
                String delim = "  ";
                if (customAttribute)
                {
                    // null check: all objects minus those having a value
                    if (operation == AttributeOperatorConstants.IS_NULL)
                    {
                        whereClause.append("\n  (" + "\n    SELECT UUID FROM ");
                        whereClause.append(qoWrapper.getTableName());
                        whereClause.append("\n    MINUS ");
                        delim = "    ";
                    }

                    whereClause.append("\n").append(delim).append("SELECT ownerid FROM ");
                    whereClause.append(qoWrapper.getAvTableName());
                    whereClause.append("\n").append(delim).append("WHERE ");
                    // With no locale, rows are not filtered by context at all.
                    if (localeID != null)
                    {
                        if (attrDef != null)
                        {
                            if (attrDef.isLocalizable())
                            {
                                whereClause.append("localizedflag=1 AND ");
                                whereClause.append("contextid=? AND ");
                                addBindParameter(localeID);
                            }
                            else
                            {
                                whereClause.append("localizedflag=0 AND ");
                                whereClause.append("contextid=? AND ");
                                addBindParameter("default");
                            }
                        }
                        else
                        {
                            // Without a definition, non-localized rows and rows of the current
                            // locale both match.
                            whereClause.append("(");
                            whereClause.append("localizedflag=0 OR ");
                            whereClause.append("contextid=?) AND " );
                            addBindParameter(localeID);
                        }
                    }

                    // restrict by attribute value type
                    if (attrDef == null)
                    {
                        String type = getAttributeTypeName();
                        if (type.equals(TYPE_INT_NAME))
                        {
                            whereClause.append("type IN (1,8,21,31) AND ");
                        }
                        else if (type.equals(TYPE_FLOAT_NAME))
                        {
                            whereClause.append("type IN (2,22) AND ");
                        }
                        else if (type.equals(TYPE_TEXT_NAME))
                        {
                            whereClause.append("type IN (3,12,23,33) AND ");
                        }
                        else if (type.equals(TYPE_DATE_NAME))
                        {
                            whereClause.append("type IN (6,11) AND ");
                        }
                        else if (type.equals(TYPE_TEXT_CLOB_NAME))
                        {
                            whereClause.append("type IN (4,5) AND ");
                        }
                    }
                    else
                    {
                        whereClause.append("type=? AND ");
                        addBindParameter("" + attrDef.getValueTypeCode());
                    }

                    Iterator<String> attributeNamesIter = attributeNames.iterator();
                    // The first name is bound here and the others in the loop, matching the "?"
                    // order of "name IN (?,?,...)".
                    String firstAttributeName = attributeNamesIter.next();
                    addBindParameter(firstAttributeName);

                    if (attributeNamesIter.hasNext())
                    {
                        whereClause.append("name IN (?");

                        while (attributeNamesIter.hasNext())
                        {
                            whereClause.append(",?");
                            addBindParameter(attributeNamesIter.next());
                        }

                        whereClause.append(")");
                    }
                    else
                    {
                        whereClause.append("name=?");
                    }

                    whereClause.append(" AND ");
                }

                // apply value condition
                encodeAttributeValue();

                // finally apply the rest of the attribute value/ custom attribute condition
                if (customAttribute)
                {
                    // for single value enums stored in custom attributes, the AttributeIndex dimension mus be set to 0
                    if (attrDef != null)
                    {
                        // Single-valued enums are stored at index 0. Other indices are filtered
                        // out so each object matches only once.
                        if (attrDef.isEnumValueType() && !attrDef.isSelectMultiple())
                        {
                            whereClause.append(" AND idx=0");
                        }
                    }

                    if (operation == AttributeOperatorConstants.IS_NULL)
                    {
                        whereClause.append("\n  )");
                    }
                }
            }
        }

        /**
         * Escapes special characters according to the given operation and unwraps word groups
         * enclosed in quotes. For LIKE operations the wildcards '*' and '?' are mapped to the
         * SQL wildcards; for text containment the value is escaped for the text index query.
         * Null checks and empty input yield an empty string.
         *
         * @param text the origin value from the query
         * @param givenOperation the operation applied to the query
         * @param clob defines if a CLOB data type is used
         * @return the encoded query value
         */
        private String escapeAndMapText(String text, int givenOperation, boolean clob)
        {
            String escapedValue = new String(text).trim();

            if (escapedValue.length() == 0)
            {
                return "";
            }

            // A value is a word group only when quoted on both ends and longer than one character,
            // so a lone '"' is kept as text.
            boolean isWordGroup = escapedValue.startsWith("\"") && escapedValue.endsWith("\"") && (escapedValue.length() > 1);

            if (isWordGroup) 
            {
                escapedValue = escapedValue.substring(1, escapedValue.length() - 1);
            }

            switch (givenOperation)
            {
                // for LIKE operations we map '*' to SQL wildcard '%' and '?' to '_'
                case AttributeOperatorConstants.LIKE :
                case AttributeOperatorConstants.CASEINSENSITIVE_LIKE : 
                    {
                        // to search for the plain wildcard characters we have to escape those '%_' and '*?' which match
                        // our method; remember that we use the backslash as escape character.
                        if (clob)
                        { 
                            escapedValue = EncoderUtil.mapWildcards(escapedValue, true);
                        }
                        else
                        {
                            // note that '%' and '_' have to be trapped _before_ performing the wildcard mapping
                            escapedValue = EncoderUtil.encodeString(escapedValue, "%_\\", '\\');
                            escapedValue = EncoderUtil.mapWildcards(escapedValue, clob);
                        }

                        break;
                    }

                    // for text containment we use an encoded query string
                case AttributeOperatorConstants.CONTAINS :
                    {
                        escapedValue = EncoderUtil.validateIdent(escapedValue, false);

                        // When the identifier check fails, a bare '%' is used.
                        if (escapedValue == null)
                        {
                            // fall back to a match-all wildcard
                            return "%";
                        }
                        
                        escapedValue = EncoderUtil.encodeString(escapedValue, "&,\\()[]{}-;~|$!>=%_", '\\');

                        // escape ctx words
                        escapedValue = escapeCtxWords(escapedValue);

                        // the text index resolves the query, thus '*' and '?' are replaced only
                        escapedValue = EncoderUtil.mapWildcards(escapedValue, clob);

                        if (escapedValue.length() > 0)
                        {
                            // surround word groups with {} to make query more permissive
                            if (isWordGroup)
                            {
                                // For example, the word group "red car" becomes "({red car})". A
                                // plain value abc becomes "(abc)".
                                escapedValue = "({" + escapedValue + "})";
                            }
                            else
                            {
                                escapedValue = "(" + escapedValue + ")";
                            }
                        }

                        break;
                    }

                case AttributeOperatorConstants.IS_NULL :
                case AttributeOperatorConstants.IS_NOT_NULL :
                    {
                        // Null checks (16, 17) bind no value, so the text is dropped.
                        return "";
                    }

                default :
                    break;
            }

            return (escapedValue.trim());
        }

        /**
         * Escapes ctx words surrounding the word stored in aString with '{...}' in order to make the word
         * explicit for the text query parser.
         *
         * @param aString any string
         * @return the normalized word group
         */
        private String escapeCtxWords(String aString)
        {
            aString = aString.trim();

            StringBuilder escaped = new StringBuilder(100);
            StringTokenizer tokens = new StringTokenizer(aString, " ");

            while (tokens.hasMoreTokens())
            {
                String currentToken = tokens.nextToken();

                if (currentToken.length() > 0)
                {
                    if (EncoderUtil.isContextWord(currentToken))
                    {
                        escaped.append('{');
                        escaped.append(currentToken);
                        escaped.append('}');
                    }
                    else
                    {
                        escaped.append(currentToken);
                    }

                    if (tokens.hasMoreTokens())
                    {
                        escaped.append(' ');
                    }
                }
            }

            return escaped.toString();
        }

        /**
         * Returns an encoded list of all values.
         *
         * @return an encoded list of all values
         */
        private Collection<Object> getEncodedValues()
        {
            // Once a merged text value has been built (encodedValueFlag set), the values are
            // already encoded and are returned unchanged. Encoding them again would escape the
            // operators just added.
            if (!encodedValueFlag)
            {
                ArrayList<Object> encodedValues = new ArrayList<Object>();
                Iterator<Object> valuesIterator = values.iterator();
                while (valuesIterator.hasNext())
                {
                    Object value = getEncodedValue(valuesIterator.next());

                    if (checkValue(value))
                    {
                        encodedValues.add(value);
                    }
                }

                return encodedValues;
            }

            return values;
        }

        /**
         * Encodes the value, so it can be used by a prepared statement. Strings are escaped
         * and dates are converted to Oracle DATE values in the local time zone.
         *
         * @param value a value
         * @return the encoded value or <code>null</code> if the value is <code>null</code>
         */
        private Object getEncodedValue(Object value)
        {
            if (value == null)
            {
                return null;
            }

            if (value instanceof String)
            {
                String escapedValue = escapeAndMapText((String) value, operation, isClobColumn());
                
                // should never happen with proper query/filter, but if nevertheless...
                if ((escapedValue.length() == 0) && 
                        (operation != AttributeOperatorConstants.IS_NULL) && (operation != AttributeOperatorConstants.IS_NOT_NULL))
                {
                    error("Wrong value '" + value +
                        "' at QueryObjectCondition of query object with alias: " +
                        qoWrapper.getObjectAlias() + " - will be ignored.");
                }
                
                value = escapedValue;
            }
            else
            {
                if (value instanceof Date)
                {
                    // special handling for date values: ensure DATE and local time zone
                    GregorianCalendar cal = new GregorianCalendar();
                    cal.setTime((Date) value);
                    long offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
                    long time = ((Date) value).getTime() - offset;

                    value = new DATE(new Timestamp(time));
                }
            }

            return value;
        }

        /**
         * Checks if the encoded value can be bound: it must not be <code>null</code>
         * or an empty string, and the operation must not be a null check.
         *
         * @param value the probably encoded value for the prepared statement
         * @return <code>true</code> if the value is to be bound, <code>false</code> if not
         */
        private boolean checkValue(Object value)
        {
            // Null-check operations never bind a value.
            if ((operation == AttributeOperatorConstants.IS_NULL) || (operation == AttributeOperatorConstants.IS_NOT_NULL))
            {
                return false;
            }

            if (value == null)
            {
                return false;
            }

            if ((value instanceof String) && (((String) value).length() == 0))
            {
                return false;
            }

            return true;
        }

        /**
         * Encodes the value condition of this condition into the WHERE clause and adds
         * the values as bind parameters.
         *
         * @exception QueryFormatException iff the operation is not supported
         */
        private void encodeAttributeValue() throws QueryFormatException
        {     
            String objectAlias = qoWrapper.getObjectAlias();
            StringBuilder whereClause = qoWrapper.whereClause;
            Collection<Object> encodedValues = getEncodedValues();

            // check for empty value list
            if (values.isEmpty() || (encodedValues.isEmpty() && (operation != AttributeOperatorConstants.IS_NULL) && (operation != AttributeOperatorConstants.IS_NOT_NULL)))
            {
                error("Empty values at QueryObjectValueCondition of query object with alias: " +
                    objectAlias + ". The condition is replaced by \"1 = 2\" (the same as \"foo = ''\")");
                // turn the condition into an always false condition
                whereClause.append("1 = 2");
                return;
            }

            StringBuilder parameterName = new StringBuilder();

            // CLOB columns support only containment (9, 11 via DBMS_LOB.INSTR > 0) and null
            // checks. Every other operation throws.
            if (isClobColumn())
            {
                switch (operation)
                {
                    case AttributeOperatorConstants.CASEINSENSITIVE_EQ :
                    case AttributeOperatorConstants.CASEINSENSITIVE_LIKE :
                        {
                            whereClause.append("DBMS_LOB.INSTR(");

                            if (operation == AttributeOperatorConstants.CASEINSENSITIVE_LIKE)
                            {
                                whereClause.append("UPPER(");
                            }

                            if (objectAliasFlag)
                            {
                                parameterName.append(objectAlias);
                                parameterName.append(".");
                            }

                            parameterName.append(getAttributeTypeName());
                            whereClause.append(parameterName);

                            if (operation == AttributeOperatorConstants.CASEINSENSITIVE_LIKE)
                            {
                                whereClause.append(")");
                            }

                            whereClause.append(",");

                            if (operation == AttributeOperatorConstants.CASEINSENSITIVE_LIKE)
                            {
                                whereClause.append("UPPER(");
                            }

                            whereClause.append("?");

                            if (operation == AttributeOperatorConstants.CASEINSENSITIVE_LIKE)
                            {
                                whereClause.append(")");
                            }

                            whereClause.append(") > 0");

                            break;
                        }

                    case AttributeOperatorConstants.IS_NULL :
                    case AttributeOperatorConstants.IS_NOT_NULL :
                        {
                            if (objectAliasFlag)
                            {
                                parameterName.append(objectAlias);
                                parameterName.append(".");
                            }

                            parameterName.append(getAttributeTypeName());
                            whereClause.append(parameterName);

                            // Inside the custom attribute MINUS form, the inner select must find
                            // the rows that have a value, so operation 16 also writes IS NOT NULL.
                            if (customAttribute && !siteSpecificAttribute)
                            {
                                whereClause.append(" IS NOT NULL");
                            }
                            else
                            {
                                if (operation == AttributeOperatorConstants.IS_NOT_NULL)
                                {
                                    whereClause.append(" IS NOT NULL");
                                }
                                else
                                {
                                    whereClause.append(" IS NULL");
                                }
                            }

                            break;
                        }

                    default : 
                        {
                            throw new QueryFormatException(
                            		"Operator not supported for CLOB column.");
                        }
                }
            }
            else
            {
                // IN optimization
                switch (operation)
                {
                    case AttributeOperatorConstants.CASEINSENSITIVE_EQ :
                    case AttributeOperatorConstants.CASEINSENSITIVE_NEQ :
                    case AttributeOperatorConstants.CASEINSENSITIVE_LIKE :
                        {
                            whereClause.append("UPPER(");

                            break;
                        }

                    case AttributeOperatorConstants.EQ :
                        {
                            // Oracle accepts at most 1000 entries in one IN list. Longer lists
                            // become "(col IN (...) OR col IN (...))", opened here and closed at
                            // the end of case 1.
                            if (encodedValues.size() > 1000)
                            {
                                whereClause.append("(");
                            }

                            break;
                        }

                    case AttributeOperatorConstants.CONTAINS :
                        {
                            whereClause.append("CONTAINS(");

                            break;
                        }

                    case AttributeOperatorConstants.BITAND :
                        {
                            whereClause.append("BITAND(");

                            break;
                        }

                    default :
                        break;
                }

                if (objectAliasFlag)
                {
                    parameterName.append(objectAlias);
                    parameterName.append(".");
                }

                parameterName.append(getAttributeTypeName());
                whereClause.append(parameterName);

                // add condition items
                switch (operation)
                {
                    case AttributeOperatorConstants.CASEINSENSITIVE_EQ :
                        {
                            whereClause.append(")=UPPER(?)");

                            break;
                        }

                    case AttributeOperatorConstants.CASEINSENSITIVE_NEQ :
                        {
                            whereClause.append(")<>UPPER(?)");

                            break;
                        }

                    case AttributeOperatorConstants.CASEINSENSITIVE_LIKE :
                        {
                            whereClause.append(") LIKE UPPER(?) ESCAPE '\\'");

                            break;
                        }

                    case AttributeOperatorConstants.LIKE :
                        {
                            whereClause.append(" LIKE ? ESCAPE '\\'");

                            break;
                        }

                    case AttributeOperatorConstants.EQ :
                        {
                            if (encodedValues.size() > 1)
                            {
                                if (encodedValues.size() <= 1000)
                                {
                                    whereClause.append(" IN (");
                                    whereClause.append(EncoderUtil.encodeParameterList(encodedValues.iterator(), ","));
                                    whereClause.append(")"); 
                                }
                                else
                                {
                                    // split the IN list into chunks of 1000 values
                                    Object[] allValues = encodedValues.toArray();
                                    ArrayList<Object> subValues = new ArrayList<Object>();

                                    for (int i = 0; i < allValues.length; i++)
                                    {
                                        subValues.add(allValues[i]);

                                        if (subValues.size() == 1000)
                                        {
                                            // The first full chunk ends at index 999 and gets no
                                            // OR. Every later chunk ends past index 1000 and is
                                            // joined with " OR col".
                                            if (i > 1000)
                                            {
                                                whereClause.append(" OR ");
                                                whereClause.append(parameterName);
                                            }

                                            whereClause.append(" IN (");
                                            whereClause.append(EncoderUtil.encodeParameterList(subValues.iterator(), ","));
                                            whereClause.append(")"); 
                                            subValues = new ArrayList<Object>();
                                        }
                                    }

                                    if (subValues.size() > 0)
                                    {
                                        whereClause.append(" OR ");
                                        whereClause.append(parameterName);
                                        whereClause.append(" IN (");
                                        whereClause.append(EncoderUtil.encodeParameterList(subValues.iterator(), ","));
                                        whereClause.append(")"); 
                                    }

                                    whereClause.append(")"); 
                                }
                            }
                            else
                            {
                                // A single value uses "=?", so exactly one bind parameter follows.
                                whereClause.append("=?");
                            }

                            break;
                        }

                    case AttributeOperatorConstants.LT :
                        {
                            whereClause.append("<?");

                            break;
                        }

                    case AttributeOperatorConstants.LTE :
                        {
                            whereClause.append("<=?");

                            break;
                        }

                    case AttributeOperatorConstants.GT :
                        {
                            whereClause.append(">?");

                            break;
                        }

                    case AttributeOperatorConstants.GTE :
                        {
                            whereClause.append(">=?");

                            break;
                        }

                    case AttributeOperatorConstants.NEQ :
                        {
                            whereClause.append("<>?");

                            break;
                        }

                    case AttributeOperatorConstants.CONTAINS :
                        {
                            whereClause.append(",?)>0");

                            break;
                        }

                    // Binds mask then expected value, in the order of the list built for operation
                    // 18.
                    case AttributeOperatorConstants.BITAND :
                        {
                            whereClause.append(", ?) = ?");

                            break;
                        }

                    case AttributeOperatorConstants.IS_NULL :
                        {
                            if (customAttribute && !siteSpecificAttribute)
                            {
                                whereClause.append(" IS NOT NULL"); 
                            }
                            else
                            {
                                whereClause.append(" IS NULL"); 
                            }

                            break;
                        }

                    case AttributeOperatorConstants.IS_NOT_NULL :
                        {
                            whereClause.append(" IS NOT NULL"); 

                            break;
                        }

                    case AttributeOperatorConstants.BETWEEN :
                        {
                            // BETWEEN needs two values. The sorted TreeSet gives the smaller one
                            // first.
                            whereClause.append(" BETWEEN ? AND ?");

                            break;
                        }

                    default :
                        {
                            throw new QueryFormatException(
                            		"Invalid operation at condition of query object with alias: " + objectAlias);
                        }
                }
            }

            // add values using encoded values
            if ((operation != AttributeOperatorConstants.IS_NULL) && (operation != AttributeOperatorConstants.IS_NOT_NULL))
            {
                // All encoded values are appended in iteration order, which must match the
                // placeholders written above.
                addBindParameter(encodedValues);
            }
        }

        /**
         * Indicate wether the column is a CLOB column or not.
         * @return <code>true</code> if the column is a CLOB column
         * or <code>false</code> if not
         */
        private boolean isClobColumn()
        {
            // With a definition, value type codes 4 and 5 mean CLOB. Without one, the chosen
            // column name decides.
            return (attrDef != null) ? ((attrDef.getValueTypeCode() == MetaDataConstants.VALUE_TYPE_HTML) ||
                    (attrDef.getValueTypeCode() == MetaDataConstants.VALUE_TYPE_TEXT)) : getAttributeTypeName().equals(TYPE_TEXT_CLOB_NAME);
        }

        /**
         * Returns a string representation of the object.
         *
         * @return a string representation of the object
         */
        @Override
        public String toString()
        {
            StringBuilder buffer = new StringBuilder();

            buffer.append("QOC");

            if (customAttribute)
            {
                buffer.append("_CA(");
            }
            else
            {
                buffer.append("_NA(");
            }

            buffer.append("name=");
            buffer.append(attributeNames.toString());
            buffer.append(",op=");
            buffer.append(operation);
            buffer.append(",values=");
            buffer.append(values.toString());
            buffer.append(")");

            return buffer.toString();
        }

        /**
         * Sets the <code>objectAliasFlag</code>.
         *
         * @param objectAliasFlag the flag value
         */
        public void setObjectAliasFlag(boolean objectAliasFlag)
        {
            this.objectAliasFlag = objectAliasFlag;
        }

        /**
         * Sets the <code>encodedValueFlag</code>.
         *
         * @param encodedValueFlag a flag
         */
        public void setEncodedValue(boolean encodedValueFlag)
        {
            this.encodedValueFlag = encodedValueFlag;
        }
    }

    /**
     * An expression list wraps all logical operations AND, OR and NOT
     * and keeps all operands recursively. The list can be composed by
     * flat lists of condition wrappers or by more {@link ExpressionList}
     * objects connected by AND, OR or NOT.
     */
    private class ExpressionList
    {
        /**
         * These codes are compared with Operator.getOperation(), so they must match the operator
         * codes of the search API.
         */
        public static final int OR = 2;

        public static final int AND = 3;

        public static final int NOT = 0;

        public static final int CONDITION_ONLY = -1;

        /**
         * Bit flags: HAS_CUSTOM_ATTRIBUTES | HAS_NATIVE_ATTRIBUTES = 3 = HAS_MIXED_ATTRIBUTES.
         */
        public static final int HAS_NO_ATTRIBUTES = 0;

        public static final int HAS_CUSTOM_ATTRIBUTES = 1;

        public static final int HAS_NATIVE_ATTRIBUTES = 2;

        public static final int HAS_MIXED_ATTRIBUTES = 3;

        private final QueryObjectWrapper qoWrapper;

        private ExpressionList parent = null;

        private int operation = CONDITION_ONLY;

        private final List<Object> nativeConditionList = new ArrayList<Object>();

        private final List<Object> customConditionList = new ArrayList<Object>();

        private final List<ExpressionList> expressionListList = new ArrayList<ExpressionList>();

        private boolean negateFlag = false;

        private int attributeTypesFlag;

        /**
         * Create a regular <code>ExpressionList</code> for a query object
         * without a logical operation.
         *
         * @param qoWrapper the associated query object wrapper
         */
        public ExpressionList(QueryObjectWrapper qoWrapper)
        {
            this(qoWrapper, CONDITION_ONLY);
        }

        /**
         * Create a new expression list with the specified logical operation.
         *
         * @param qoWrapper the associated query object wrapper
         * @param operation the logical operation of this list
         */
        public ExpressionList(QueryObjectWrapper qoWrapper, int operation)
        {
            this.qoWrapper = qoWrapper;
            this.operation = operation;
            parent = null;
            attributeTypesFlag = HAS_NO_ATTRIBUTES;
        }

        /**
         * Is used to detect that an <code>ExpressionList</code> should be skipped because of its emptiness.
         *
         * @return <code>true</code>, if the <code>ExpressionList</code> contains no elements
         */
        public boolean isEmpty()
        {
            return nativeConditionList.isEmpty() && customConditionList.isEmpty() && expressionListList.isEmpty();
        }

        /**
         * Returns the list with the conditions of native attributes.
         *
         * @return the list of native attributes
         */
        public Collection<Object> getNativeConditionList()
        {
            return nativeConditionList;
        }

        /**
         * Returns the list with the conditions of custom attributes.
         *
         * @return the list of custom attributes
         */
        public Collection<Object> getCustomConditionList()
        {
            return customConditionList;
        }

        /**
         * Returns all sub expression lists.
         *
         * @return all sub expression lists
         */
        public Collection<ExpressionList> getExpressionListList()
        {
            return expressionListList;
        }

        /**
         * Returns the operation related to the children in this expression.
         *
         * @return the operation related to the children in this expression
         */
        public int getOperation()
        {
            return operation;
        }

        /**
         * Sets the parent of this expression list.
         *
         * @param parent a parent expression list
         */
        public void setParent(ExpressionList parent)
        {
            this.parent = parent;
        }

        /**
         * Moves the content of the passed expression list to this expression list if both
         * have the same operation and fixes the parent of all moved children; otherwise the
         * passed list is added as a sub expression.
         *
         * @param expressionList the expression to be appended and used (is broken after the method call)
         *
         * @exception QueryFormatException if more than one element is added to a NOT expression
         */
        private void append(ExpressionList expressionList) throws QueryFormatException
        {
            if (expressionList == null)
            {
                return;
            }

            if (expressionList == this)
            {
                return;
            }

            if (expressionList.isEmpty())
            {
                return;
            }

            // if the expression operation is undefined use the operation of the parameter
            if (operation == CONDITION_ONLY)
            {
                operation = expressionList.getOperation();
            }

            // ensure the expression list can handle the parameter operation
            // and merge both lists otherwise

            if (operation == expressionList.getOperation())
            {
                // The NOT operation takes only one operand, so the negateFlag can be adopted
                // from the parameter expressionList.
                if (expressionList.operation == NOT)
                {
                    negateFlag = expressionList.negateFlag;
                }

                nativeConditionList.addAll(expressionList.getNativeConditionList());
                customConditionList.addAll(expressionList.getCustomConditionList());
                expressionListList.addAll(expressionList.getExpressionListList());

                // change the parents of the copied elements to this expression
                for (ExpressionList child : expressionList.getExpressionListList())
                {
                    child.parent = this;
                }

                expressionList = null;
            }
            else
            {
                // append the parameter to this expression
                expressionList.setParent(this);
                expressionListList.add(expressionList);

                // Adding any child of another operation to a NOT list marks it as negating.
                if (operation == NOT)
                {
                    negateFlag = true;
                }
            }

            // NOT takes one operand. A second child is rejected after it has already been added.
            if ((operation == NOT) && (getOperationsCount() > 1))
            {
                throw new QueryFormatException(
                		"Can't add more than one element to NOT expression " + this + ".");
            }
        }

        /**
         * Adds a QueryObjectCondition to the lists. The condition will be added
         * with the operation specified during creation of this ExpressionList.
         *
         * @param qocWrapper a query object condition wrapper
         */
        private void append(QueryObjectConditionWrapper qocWrapper)
        {
            if (qocWrapper.isCustomAttribute())
            {
                customConditionList.add(qocWrapper);
            }
            else
            {
                if (qocWrapper.isSiteSpecificAttribute())
                {
                    // site specific attributes go into the custom attribute
                    // list as the operations (e.g. OR'ing) of the native
                    // attribute list don't reflect the site specific
                    // attribute lookup

                    customConditionList.add(qocWrapper);
                }
                else
                {
                    nativeConditionList.add(qocWrapper);
                }
            }
        }

        /**
         * Removes a <code>QueryObjectCondition</code> entry.
         *
         * @param qocWrapper a query object condition wrapper
         */
        private void remove(QueryObjectConditionWrapper qocWrapper)
        {
            if (qocWrapper.isCustomAttribute())
            {
                customConditionList.remove(qocWrapper);
            }
            else
            {
                if (qocWrapper.isSiteSpecificAttribute())
                {
                    // see append, site-specifics go into the
                    // custom attribute list
                    customConditionList.remove(qocWrapper);
                }
                else
                {
                    nativeConditionList.remove(qocWrapper);
                }
            }
        }

        /**
         * Removes the <code>ExpressionList</code> and sets the parent to <code>null</code>.
         *
         * @param expressionList the expression list to be removed
         */
        private void remove(ExpressionList expressionList)
        {
            expressionListList.remove(expressionList);
            expressionList.parent = null;
        }

        /**
         * Adds a {@link QueryObjectValueCondition} to the expression list, using
         * the operation and value of the condition.
         *
         * @param qovc the query object value condition to be copied
         *
         * @exception QueryFormatException if a condition cannot be created
         */
        private void append(QueryObjectValueCondition qovc) throws QueryFormatException
        {
            append(qovc, qovc.getOperation(), qovc.getValue());
        }

        /**
         * Copies all max and min values of a {@link QueryObjectRangeCondition} to
         * this ExpressionList and adds the AND operator between them.
         *
         * @param qorc the query object range condition to be copied
         *
         * @exception QueryFormatException if a condition cannot be created
         */
        private void append(QueryObjectRangeCondition qorc) throws QueryFormatException
        {
            Object attrMinValue = qorc.getMinValue();
            Object attrMaxValue = qorc.getMaxValue();

            // ignore range if both values are "open" (null)
            if ((attrMinValue != null) || (attrMaxValue != null))
            {
                // create new ExpressionList having a AND as first operation
                ExpressionList andExpression = new ExpressionList(qoWrapper, AND);
                // append <minvalue> GE
                if (attrMinValue != null)
                {
                    andExpression.append(qorc, 6, attrMinValue);
                }
                // append <maxvalue> LE
                if (attrMaxValue != null)
                {
                    andExpression.append(qorc, 5, attrMaxValue);
                }
                append(andExpression);
            }
        }

        /**
         * Copies all three value collections of a text condition into a
         * common boolean phrase as shown in the following minterm:
         * <br/> <code>NOT (inadmissib.1 OR inadmissib.2) AND (compulsory.1 AND compulsory.2) AND (desirable.1 OR desirable.2)</code>
         *
         * @param qotc the query object text condition to be copied
         *
         * @exception QueryFormatException if a condition cannot be created
         */
        private void append(QueryObjectTextCondition qotc) throws QueryFormatException
        {
            // clause, operator AND: the union of single inadmissible subclauses is negated to annihilate the contents
            // found in all three groups
            ExpressionList inadmissibleExpression = null;
            Iterator<String> inadmissibleAttributeValues = qotc.createInadmissibleAttributeValuesIterator();
            if (inadmissibleAttributeValues.hasNext())
            {
                // Example: inadmissible {a,b}, compulsory {c}, desirable {d,e} gives NOT(a OR b)
                // AND c AND (d OR e). A missing group is null and append skips it.
                ExpressionList innerExpression = new ExpressionList(qoWrapper, OR);
                innerExpression.append(qotc, inadmissibleAttributeValues);
                inadmissibleExpression = new ExpressionList(qoWrapper, NOT);
                inadmissibleExpression.append(innerExpression);
            }

            // clause, operator AND: the intersection of all subclauses of the compulsory inputs restricts the search to these elements
            ExpressionList compulsoryExpression = null;
            Iterator<String> compulsoryAttributeValues = qotc.createCompulsoryAttributeValuesIterator();
            if (compulsoryAttributeValues.hasNext())
            {
                compulsoryExpression = new ExpressionList(qoWrapper, AND);
                compulsoryExpression.append(qotc, compulsoryAttributeValues);
            }

            // clause, operator AND: the union of all subclauses of all desirable values is matched inside the restricted set
            ExpressionList desirableExpression = null;
            Iterator<String> desirableAttributeValues = qotc.createDesirableAttributeValuesIterator();
            if (desirableAttributeValues.hasNext())
            {
                desirableExpression = new ExpressionList(qoWrapper, OR);
                desirableExpression.append(qotc, desirableAttributeValues);
            }

            // add all three clauses as a single group
            ExpressionList andExpression = new ExpressionList(qoWrapper, AND);
            andExpression.append(inadmissibleExpression);
            andExpression.append(compulsoryExpression);
            andExpression.append(desirableExpression);
            append(andExpression);
        }

        /**
         * Adds a bitset condition for the combined mask and the positive mask
         * of a {@link QueryObjectBitsetCondition}.
         *
         * @param condition the query object bitset condition to be copied
         * @exception QueryFormatException if a condition cannot be created
         */
        private void append(QueryObjectBitsetCondition condition) throws QueryFormatException
        {
            // Example: positive 0101 and negative 0010 give mask 0111 and expected 0101. Objects
            // need the positive bits set and the negative bits clear.
            int mask = condition.getPositiveBitMask() | condition.getNegativeBitMask();

            // No bits requested: no condition at all.
            if (mask == 0)
            {
                return;
            }

            QueryObjectConditionWrapper wrapper = new QueryObjectConditionWrapper(qoWrapper, condition.getAttributeName(),
                    AttributeOperatorConstants.BITAND, false, new Integer(mask), MetaDataConstants.VALUE_TYPE_INT);

            wrapper.addValue(new Integer(condition.getPositiveBitMask()));
            append(wrapper);
        }

        /**
         * Adds an expression to the expression list. Conditions are added directly,
         * operators are resolved into their operands.
         *
         * @param expression the input expression that is examined
         *
         * @exception QueryFormatException if a condition cannot be created
         */
        private void append(Expression expression) throws QueryFormatException
        {
            if (expression == null)
            {
                return;
            }

            if (expression instanceof QueryObjectValueCondition)
            {
                append((QueryObjectValueCondition) expression);
            }
            else
            if (expression instanceof QueryObjectRangeCondition)
            {
                append((QueryObjectRangeCondition) expression);
            }
            else
            if (expression instanceof QueryObjectTextCondition)
            {
                append((QueryObjectTextCondition) expression);
            }
            else
            if (expression instanceof QueryObjectBitsetCondition)
            {
                append((QueryObjectBitsetCondition) expression);
            }
            else
            {
                // expression is not a condition: the cast will succeed
                Operator operator = (Operator) expression;
                // get the operation of the operator
                int operation = operator.getOperation();
                // if the operator has the same operation as this expression, simply append its operands.
                if (this.operation == operation)
                {
                    // the NOT operation reverts its own negation,
                    // save the flag and proceed with the operands.
                    if (operation == NOT)
                    {
                        // Two nested NOTs cancel: the flag is toggled for each.
                        negateFlag = !negateFlag;
                    }

                    // cut out the operands of the operator
                    Expression leftOperand = operator.getLeftOperand();

                    if (leftOperand != null)
                    {
                        append(leftOperand);
                    }

                    Expression rightOperand = operator.getRightOperand();

                    if (rightOperand != null)
                    {
                        append(rightOperand);
                    }
                }
                else
                {
                    // if it's a different expression, it will be added as a new sub xpression
                    ExpressionList newExpressionList = new ExpressionList(qoWrapper, operation);
                    // fill the new expression recursively
                    newExpressionList.append(operator);
                    // ... and wrap it around the exsiting elements
                    append(newExpressionList);
                }
            }
        }

        /**
         * Encode this <code>ExpressionList</code>. First, the expression tree is optimized
         * and analysed. If there are only native attributes in this expression list,
         * a plain condition is encoded; otherwise the tree is encoded as sub selects
         * on the object's uuid.
         *
         * @exception QueryFormatException iff the given expression tree is completely wrong
         */
        public void encode() throws QueryFormatException
        {
            ExpressionList encodable;
            String outerNOT = "";

            // get the current expression - this may differ from the existing expression
            Expression expression = qoWrapper.getExpression();

            // apply operation of passed expression to local object
            if (expression instanceof Operator)
            {
                operation = ((Operator) expression).getOperation();
            }

            // append expression to this list
            append(expression);

            if (!isEmpty())
            {
                debug("Expression tree before optimization: " + this.toString());

                // perorm all optimization iterations
                optimize3();
                optimize2();

                analyseAttributeTypesFlag();

                debug("Expression tree after optimization:  " + this.toString());

                // if the expression list contains only native attributes,
                // use the plain encode method
                boolean alwaysNative = (attributeTypesFlag == HAS_NATIVE_ATTRIBUTES);

                // A mixed or custom tree at the root is written as "alias.uuid [NOT ]IN
                // (subselects)". A purely native tree is written as direct column tests.
                if (!alwaysNative && (parent == null))
                {
                    encodable = this;

                    StringBuilder whereClause = qoWrapper.whereClause;

                    // Under a top-level AND, native conditions are tested on the alias directly
                    // and removed, leaving only the custom part for the uuid subselect.
                    if ((operation == AND) && !nativeConditionList.isEmpty())
                    {
                        // encode all native conditions directly on the object alias
                        encodeConditions(nativeConditionList.iterator(), " AND ", true);
                        // The lists are cleared after encoding. optimize1 then flattens what
                        // remains, which can change the root's operation.
                        nativeConditionList.clear();

                        whereClause.append(" AND ");

                        // optimize remaining expressions...
                        optimize1(this);
                    }

                    // skip NOT and incorporate the negation into the uuid query
                    if (operation == NOT)
                    {
                        // A root NOT turns into "NOT IN" on its single child instead of a MINUS.
                        outerNOT = "NOT ";
                        encodable = expressionListList.isEmpty() 
                        ? this : expressionListList.iterator().next();
                    }

                    whereClause.append(qoWrapper.getObjectAlias());
                    whereClause.append(".uuid ");
                    whereClause.append(outerNOT);
                    whereClause.append("IN\n");
                }
                else
                {
                    encodable = this;
                }

                encodable.encode(alwaysNative);
            }
        }

        /**
         * Encodes the conditions of this list and then its sub expression lists
         * connected by AND or OR; NOT expression lists are encoded last.
         *
         * @param alwaysNative indicated if this <code>ExpressionList</code>
         * contains only native attributes
         * @exception QueryFormatException iff the given expression tree is completely wrong
         */
        private void encode(boolean alwaysNative) throws QueryFormatException
        {
            String concatStr = "";
            StringBuilder whereClause = qoWrapper.whereClause;

            // we can use sequential AND statements with direct attribute tests
            if (alwaysNative)
            {
                if (operation == NOT)
                {
                    whereClause.append(" NOT ");
                }
                else
                    if (operation == OR)
                {
                    concatStr = " OR ";
                }
                else
                {
                    concatStr = " AND ";
                }
            }
            else
            {
                // a NOT below the top level is subtracted from the preceding sub selects
                if (operation == NOT)
                {
                    if (parent != null)
                    {
                        whereClause.append("\n  MINUS" + "\n");
                    }
                }
                else
                if (operation == OR)
                {
                    // UNION ALL can yield duplicate uuids. The result is used only inside IN, so
                    // duplicates do not matter.
                    concatStr = "\n  UNION ALL\n";
                }
                else
                {
                    // use intersection for query object conditions...
                    concatStr = "\n  INTERSECT\n";
                }
            }

            // this and all children will live inside brackets
            whereClause.append('(');
            boolean doNextConcat = false;

            if (!customConditionList.isEmpty())
            {
                // encode all custom with operator concat
                encodeConditions(customConditionList.iterator(), concatStr, false);
                doNextConcat = true;
            }

            if (!nativeConditionList.isEmpty())
            {
                if (doNextConcat)
                {
                    whereClause.append(concatStr);
                }

                doNextConcat = true;

                // In subselect mode, native conditions become "SELECT uuid FROM table WHERE ...".
                // The whole group is one operand of the set operator.
                if (!alwaysNative)
                {
                    whereClause.append("SELECT uuid FROM ");
                    whereClause.append(qoWrapper.getTableName());
                    whereClause.append(" WHERE ");
                }

                if (operation == OR)
                {
                    // encode all native with operator concat
                    encodeConditions(nativeConditionList.iterator(), " OR ", alwaysNative);
                }
                else
                {
                    // encode all native with operator concat
                    encodeConditions(nativeConditionList.iterator(), " AND ", alwaysNative);
                }
            }

            // finally process all sub expressions
            List<ExpressionList> usualExpressions = new LinkedList<ExpressionList>();
            List<ExpressionList> notExpressions = new LinkedList<ExpressionList>();
            Iterator<ExpressionList> expressionListIterator;

            // reorder expression lists, NOT expressions are encoded last
            expressionListIterator = expressionListList.iterator();

            while (expressionListIterator.hasNext())
            {
                ExpressionList element = expressionListIterator.next();

                if (element.operation != NOT)
                {
                    usualExpressions.add(element);
                }
                else
                {
                    notExpressions.add(element);
                }
            }

            // encode all standard expressions.
            if (!usualExpressions.isEmpty())
            {
                if (doNextConcat)
                {
                    whereClause.append(concatStr);
                }

                doNextConcat = true;

                expressionListIterator = usualExpressions.iterator();

                while (expressionListIterator.hasNext())
                {
                    ExpressionList element = expressionListIterator.next();

                    element.encode(alwaysNative);

                    if (expressionListIterator.hasNext())
                    {
                        whereClause.append(concatStr);
                    }
                }
            }

            // process all expressions with negation
            if (!notExpressions.isEmpty())
            {
                // In subselect mode no separator is written, because each NOT list brings its own
                // MINUS.
                if (alwaysNative)
                {
                    if (doNextConcat)
                    {
                        whereClause.append(concatStr);
                    }
                }

                expressionListIterator = notExpressions.iterator();

                while (expressionListIterator.hasNext())
                {
                    ExpressionList element = expressionListIterator.next();

                    element.encode(alwaysNative);

                    if (alwaysNative && expressionListIterator.hasNext())
                    {
                        whereClause.append(concatStr);
                    }
                }
            }

            if (!alwaysNative && (parent == null))
            {
                whereClause.append("\n");
            }

            // put this to a close
            whereClause.append(')');
        }

        /**
         * Encode a list of query object condition entries and connect all
         * entries by the passed concatenation string.
         *
         * @param conditions a list of conditions
         * @param concat operator for concatenating the conditions
         * @param objectAliasFlag indicates if the columns are qualified with the object alias
         * @exception QueryFormatException iff a condition cannot be encoded
         */
        private void encodeConditions(Iterator<Object> conditions, String concat, boolean objectAliasFlag) throws QueryFormatException
        {
            while (conditions.hasNext())
            {
                QueryObjectConditionWrapper qocWrapper = (QueryObjectConditionWrapper) conditions.next();
                // set the objectAliasFlag before encoding
                qocWrapper.setObjectAliasFlag(objectAliasFlag);
                qocWrapper.encode();

                if (conditions.hasNext())
                {
                    qocWrapper.qoWrapper.whereClause.append(concat);
                }
            }
        }

        /**
         * Bottom-Up walk through the expression tree. The custom and native
         * attribute flags are set for each expression list and merged into
         * the parent, so the top-level node has got all flags.
         */
        private void analyseAttributeTypesFlag()
        {
            List<ExpressionList> elementsQueue = getElementsQueue(this);

            // reverse the Queue because we need to start with
            // the bottom items and climb up later on
            Collections.reverse(elementsQueue);

            for (ExpressionList element : elementsQueue)
            {
                if (!element.customConditionList.isEmpty())
                {
                    element.attributeTypesFlag |= HAS_CUSTOM_ATTRIBUTES;
                }

                if (!element.nativeConditionList.isEmpty())
                {
                    element.attributeTypesFlag |= HAS_NATIVE_ATTRIBUTES;
                }

                // climb up to parent and merge flags
                ExpressionList parent = element.parent;

                if (parent != null)
                {
                    parent.attributeTypesFlag |= element.attributeTypesFlag;
                }
            }
        }

        /**
         * Removes empty expression lists and merges single element AND, OR and
         * non-negated NOT expression lists into their parent. For the top-level
         * list (without parent) a single sub expression list is merged into it.
         *
         * @param element the expression list that is to be checked for optimization
         * @exception QueryFormatException iff the top-level expression list is empty
         */
        private void optimize1(ExpressionList element) throws QueryFormatException
        {
            // both equal, if this is the first call
            ExpressionList child = element;
            // Lists without children are removed from their parent, and an empty root throws. A
            // single-child AND/OR, or a NOT that does not negate, is merged up into its parent.
            ExpressionList localParent = child.parent;
            int localOperationsCount = child.getOperationsCount();

            if (localOperationsCount == 0)
            {
                if (localParent == null)
                {
                    // THIS IS NOT PLANNED
                    throw new QueryFormatException(
                    		"Empty expression tree after optimization (stage 1) at query object " + qoWrapper.getObjectAlias());
                }

                localParent.remove(child);
            }
            else
            if ((localOperationsCount == 1) &&
                    ((child.operation == AND) || (child.operation == OR) || ((child.operation == NOT) && !child.negateFlag)))
            {
                if (localParent == null)
                {
                    if (child.expressionListList.isEmpty())
                    {
                        // skip
                        child.operation = CONDITION_ONLY;
                        return;
                    }
                    else
                    {
                        // switch references
                        localParent = child;
                        // A root with one sub-list adopts that sub-list's operation and contents.
                        child = child.expressionListList.iterator().next();
                        // take over the operation
                        localParent.operation = child.operation;
                    }
                }
                else
                {
                    // the child takes over the parent's operation and is re-appended to it
                    child.operation = localParent.operation;

                    if (localParent.operation == NOT)
                    {
                        child.negateFlag = localParent.negateFlag;
                    }
                }

                // remove
                localParent.remove(child);

                // merge the child into the parent
                localParent.append(child);
            }
        }

        /**
         * Merges conditions of an expression list having the same attribute names, type
         * and operation: on OR lists EQ and POS_CONTAINS conditions, on AND lists
         * POS_CONTAINS conditions with a single attribute name. The values of the removed
         * conditions are added to the first one; merged POS_CONTAINS values are combined
         * into a single text query. The method is finished calling optimize1 to remove
         * possibly changed children.
         *
         * @exception QueryFormatException iff the expression tree cannot be optimized
         */
        private void optimize2() throws QueryFormatException
        {
            Map<String, List<QueryObjectConditionWrapper>> namesMap = new HashMap<String, List<QueryObjectConditionWrapper>>();
            StringBuilder keyBuffer = new StringBuilder();
            List<ExpressionList> elementsQueue = getElementsQueue(this);

            // reverse the Queue because we need to start with
            // the bottom items and climb up later on
            Collections.reverse(elementsQueue);

            for (ExpressionList element : elementsQueue)
            {
                int logicalOperation = element.getOperation();

                if ((logicalOperation == OR) || (logicalOperation == AND))
                {
                    // check all name/ type/ operations to find entries that
                    // can be joined...
                    namesMap.clear();
                    ConcatenationIterator attributesIterator = new ConcatenationIterator();
                    attributesIterator.addIterator(element.customConditionList.iterator());
                    attributesIterator.addIterator(element.nativeConditionList.iterator());

                    while (attributesIterator.hasNext())
                    {
                        QueryObjectConditionWrapper qocWrapper = (QueryObjectConditionWrapper) attributesIterator.next();
                        int operation = qocWrapper.getOperation();

                        // on AND only single-named POS_CONTAINS conditions are merged, on OR also EQ conditions
                        if (((logicalOperation == AND) && (operation == AttributeOperatorConstants.CONTAINS) &&
                                (qocWrapper.getAttributeNames().size() == 1)) ||
                                ((logicalOperation == OR) &&
                                ((operation == AttributeOperatorConstants.CONTAINS) || (operation == AttributeOperatorConstants.EQ))))
                        {
                            // Merge key is names, operation, column type and custom flag, for
                            // example "[color]:1:stringvalue:true".
                            keyBuffer.setLength(0);
                            keyBuffer.append(qocWrapper.getAttributeNames());
                            keyBuffer.append(':');
                            keyBuffer.append(operation);
                            keyBuffer.append(':');
                            keyBuffer.append(qocWrapper.getAttributeTypeName());
                            keyBuffer.append(':');
                            keyBuffer.append(qocWrapper.isCustomAttribute());

                            String key = keyBuffer.toString();
                            List<QueryObjectConditionWrapper> sameConditions = namesMap.get(key);

                            if (sameConditions == null)
                            {
                                sameConditions = new LinkedList<QueryObjectConditionWrapper>();
                                namesMap.put(key, sameConditions);
                            }

                            sameConditions.add(qocWrapper);
                        }
                    }

                    // fill the sets and remove the superflous entries
                    for (Iterator<String> names = namesMap.keySet().iterator(); names.hasNext();)
                    {
                        List<QueryObjectConditionWrapper> sameConditions = namesMap.get(names.next());

                        // is there going to be an optimization?
                        if (sameConditions.size() > 1)
                        {
                            QueryObjectConditionWrapper firstQocWrapper = sameConditions.get(0);

                            // remove the duplicate instances
                            for (int i = 1; i < sameConditions.size(); i++)
                            {
                                QueryObjectConditionWrapper qocWrapper = sameConditions.get(i);

                                // remove the entry
                                element.remove(qocWrapper);
                                // put its values into the first entry
                                firstQocWrapper.addValues(qocWrapper.getValues());
                            }

                            if (firstQocWrapper.getOperation() == AttributeOperatorConstants.CONTAINS)
                            {
                                // combine the contained values with the logical operation of the list
                                String concat = (logicalOperation == OR) ? " OR " : " AND ";

                                // first encode all values...
                                Collection<Object> encodedValues = firstQocWrapper.getEncodedValues();
                                Iterator<Object> encodedValuesIterator = encodedValues.iterator();
                                keyBuffer.setLength(0);

                                if (encodedValues.size() > 1)
                                {
                                    keyBuffer.append('(');
                                }

                                while (encodedValuesIterator.hasNext())
                                {
                                    String value = encodedValuesIterator.next().toString();

                                    keyBuffer.append(value); // already wildcarded and word-group enclosed

                                    if (encodedValuesIterator.hasNext())
                                    {
                                        keyBuffer.append(concat);
                                    }
                                }

                                if (encodedValues.size() > 1)
                                {
                                    keyBuffer.append(')');
                                }

                                // ...fill encoded string into condition and retag the condition with a flag
                                firstQocWrapper.setValue(keyBuffer.toString());
                                firstQocWrapper.setEncodedValue(true);
                            }
                        }
                    }
                }

                // optimize the expression list for single items
                optimize1(element);
            }
        }

        /**
         * Merges custom attribute conditions of OR expression lists having the same
         * type, operation and values. The removed conditions' names are added to the
         * first equivalent condition. The method is finished calling optimize1 to
         * remove possibly changed children.
         */
        private void optimize3() throws QueryFormatException
        {
            Map<String, List<QueryObjectConditionWrapper>> valuesMap = new HashMap<String, List<QueryObjectConditionWrapper>>();
            StringBuilder keyBuffer = new StringBuilder();
            List<ExpressionList> elementsQueue = getElementsQueue(this);

            // reverse the Queue because we need to start with
            // the bottom items and climb up later on
            Collections.reverse(elementsQueue);

            for (ExpressionList element : elementsQueue)
            {
                if (element.getOperation() == OR)
                {
                    // fill the map with the existing operation entries
                    valuesMap.clear();

                    for (Iterator<Object> customAttributesIterator = element.customConditionList.iterator(); customAttributesIterator.hasNext();)
                    {
                        QueryObjectConditionWrapper qocWrapper = (QueryObjectConditionWrapper) customAttributesIterator.next();
                        // use the three information elements to create a unique key
                        keyBuffer.setLength(0);
                        // On OR, custom conditions with the same column, operation and values
                        // merge into one condition over several names, which is encoded as "name
                        // IN (...)".
                        keyBuffer.append(qocWrapper.getAttributeTypeName());
                        keyBuffer.append(':');
                        keyBuffer.append(qocWrapper.getOperation());
                        keyBuffer.append(':');
                        keyBuffer.append(qocWrapper.getValues().toString());

                        String key = keyBuffer.toString();
                        List<QueryObjectConditionWrapper> sameConditions = valuesMap.get(key);

                        if (sameConditions == null)
                        {
                            sameConditions = new LinkedList<QueryObjectConditionWrapper>();
                            valuesMap.put(key, sameConditions);
                        }

                        sameConditions.add(qocWrapper);
                    }

                    for (Iterator<String> names = valuesMap.keySet().iterator(); names.hasNext();)
                    {
                        List<QueryObjectConditionWrapper> sameConditions = valuesMap.get(names.next());

                        // anything to do?
                        if (sameConditions.size() > 1)
                        {
                            QueryObjectConditionWrapper firstQocWrapper = sameConditions.get(0);

                            for (int i = 1; i < sameConditions.size(); i++)
                            {
                                QueryObjectConditionWrapper qocWrapper = sameConditions.get(i);

                                // remove the current instance of the double value
                                element.remove(qocWrapper);
                                // put its names into the first entry
                                firstQocWrapper.addAttributeNames(qocWrapper.getAttributeNames());
                            }
                        }
                    }
                }

                // run simple optimizer over this expression
                optimize1(element);
            }
        }

        /**
         * Returns the nodes in pre-order, each parent before its children. The callers reverse it
         * to process children before parents.
         */
        private List<ExpressionList> getElementsQueue(ExpressionList expressions)
        {
            Stack<ExpressionList> elementsTree = new Stack<ExpressionList>();
            List<ExpressionList> elementsQueue = new LinkedList<ExpressionList>();
            elementsTree.push(expressions);

            while (!elementsTree.isEmpty())
            {
                ExpressionList element = elementsTree.pop();

                for (Iterator<ExpressionList> expressionListIterator = element.expressionListList.iterator();
                    expressionListIterator.hasNext();)
                {
                    elementsTree.push(expressionListIterator.next());
                }

                // enqueue the element as deep as possible
                elementsQueue.add(element);
            }

            return elementsQueue;
        }

        /**
         * Returns a string representation of the object.
         *
         * @return a string representation of the object
         */
        @Override
        public String toString()
        {
            StringBuilder buffer = new StringBuilder();

            switch (operation)
            {
                case NOT :
                    {
                        buffer.append("NOT");

                        break;
                    }

                case AND :
                    {
                        buffer.append("AND");

                        break;
                    }

                case OR :
                    {
                        buffer.append("OR");

                        break;
                    }

                case CONDITION_ONLY :
                    {
                        buffer.append("ONLY");

                        break;
                    }

                default :
                    {
                        buffer.append("UNKNOWN");

                        break;
                    }
            }

            switch (attributeTypesFlag)
            {
                case HAS_NO_ATTRIBUTES :
                    {
                        buffer.append("(");

                        break;
                    }

                case HAS_CUSTOM_ATTRIBUTES :
                    {
                        buffer.append("_CA(");

                        break;
                    }

                case HAS_NATIVE_ATTRIBUTES :
                    {
                        buffer.append("_NA(");

                        break;
                    }

                case HAS_MIXED_ATTRIBUTES :
                    {
                        buffer.append("_MIX(");

                        break;
                    }

                default :
                    {
                        buffer.append("_UNKNOWN(");

                        break;
                    }
            }

            for (Iterator<Object> iter = customConditionList.iterator(); iter.hasNext();)
            {
                QueryObjectConditionWrapper recQOCWrapper = (QueryObjectConditionWrapper) iter.next();
                buffer.append(recQOCWrapper.getValues().toString());

                if (iter.hasNext())
                {
                    buffer.append(',');
                }
            }

            for (Iterator<Object> iter = nativeConditionList.iterator(); iter.hasNext();)
            {
                QueryObjectConditionWrapper recQOCWrapper = (QueryObjectConditionWrapper) iter.next();
                buffer.append(recQOCWrapper.getValues().toString());

                if (iter.hasNext())
                {
                    buffer.append(',');
                }
            }

            if (!expressionListList.isEmpty())
            {
                buffer.append(',');

                for (Iterator<ExpressionList> iter = expressionListList.iterator(); iter.hasNext();)
                {
                    buffer.append(iter.next().toString());

                    if (iter.hasNext())
                    {
                        buffer.append(',');
                    }
                }
            }

            buffer.append(')');

            return buffer.toString();
        }

        /**
         * Returns the amount of children directly related to this node.
         *
         * @return the amount of children directly related to this node
         */
        public int getOperationsCount()
        {
            // Direct children only: conditions of both kinds plus sub-lists.
            return customConditionList.size() + nativeConditionList.size() + expressionListList.size();
        }

        /**
         * Adds a condition of the given {@link QueryObjectCondition} for each value
         * provided by the iterator, using the operation of the condition.
         *
         * @param qoc the query object condition to be copied
         * @param attributesIterator iterator providing all values to be added
         * @exception QueryFormatException if a condition cannot be created
         */
        private void append(QueryObjectCondition qoc, Iterator<String> attributesIterator) throws QueryFormatException
        {
            while (attributesIterator.hasNext())
            {
                Object value = attributesIterator.next();
                append(qoc, qoc.getOperation(), value);
            }
        }

        /**
         * Copies the attribute names, attribute types and an operation of a
         * {@link QueryObjectCondition} to the expression list. Several attribute
         * names are connected by OR.
         *
         * @param qoc the query object condition to be copied
         * @param operation the operation to be set in the entries
         * @param value the value object to be set (type check check value object is performed here)
         *
         * @exception QueryFormatException if a condition cannot be created
         */
        private void append(QueryObjectCondition qoc, int operation, Object value)
            throws QueryFormatException
        {
            Iterator<String> attributeNamesIterator = qoc.createAttributeNamesIterator();
            boolean hasCustomAttribute = qoc.hasCustomAttribute();

            if (attributeNamesIterator.hasNext())
            {
                // take the first atttribute name
                String firstAttributeName = attributeNamesIterator.next();

                // check if we have more attribute names, and add by OR
                if (attributeNamesIterator.hasNext())
                {
                    ExpressionList innerExpression = new ExpressionList(qoWrapper, OR);
                    // append the first QueryObjectCondition
                    innerExpression.append(firstAttributeName, hasCustomAttribute, operation, value, qoc.getAttributeDefinition(), qoc.getAttributeType());

                    // add the remaining
                    while (attributeNamesIterator.hasNext())
                    {
                        String attributeName = attributeNamesIterator.next();
                        innerExpression.append(attributeName, hasCustomAttribute, operation, value, qoc.getAttributeDefinition(), qoc.getAttributeType());
                    }

                    append(innerExpression);
                }
                else
                {
                    // add only first attribute
                    append(firstAttributeName, hasCustomAttribute, operation, value, qoc.getAttributeDefinition(), qoc.getAttributeType());
                }
            }
        }

        /**
         * Creates a new condition wrapper and adds it to the expression list.
         *
         * @param attributeName attribute name (native or custom)
         * @param hasCustomAttribute <code>true</code> if the attribute is a custom attribute
         * @param operation the operation to be set in the entries
         * @param value the value object to be set (type check check value object is performed here)
         * @param attrDef the related object definition, may be <code>null</code>
         * @param type the attribute type
         * @exception QueryFormatException if the condition cannot be created
         * @return the created condition
         */
        private QueryObjectConditionWrapper append(String attributeName, boolean hasCustomAttribute, int operation, Object value,
        		ObjectAttributeDefinition attrDef, int type) throws QueryFormatException
        {
        	QueryObjectConditionWrapper qocWrapper = 
        		new QueryObjectConditionWrapper(qoWrapper, attributeName, operation, hasCustomAttribute, value, attrDef, type);

            append(qocWrapper);

            return qocWrapper;
        }
    }
}
