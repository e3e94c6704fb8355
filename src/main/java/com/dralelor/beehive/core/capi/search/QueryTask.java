package com.dralelor.beehive.core.capi.search;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the parts of one query: objects, relations between them and sortings, plus locale, site,
 * hint and distinct flag. The three lists are final and only emptied by clear(), never replaced.
 */
public class QueryTask implements Serializable {
	private static final long serialVersionUID = -7300010287137346033L;
	
	/**
	 * Lists keep insertion order, so relations, objects and sortings are handed out by the
	 * iterators in the order they were created.
	 */
	private final List<QueryRelation> queryRelations;
    private final List<QueryObject> queryObjects;
    private final List<QueryObjectSortingCondition> querySortings;
    /**
     * Null means no hint; setHint() stores null as given.
     */
    private String hint = null;
    private String localeID;
    private String siteID;
    /**
     * Stays null until the first QueryObject is added; addQueryObject() then fills it in.
     */
    private QueryObject startObject = null;
    /**
     * Defaults to true, so results are distinct unless a caller turns it off.
     */
    private boolean distinctGuaranteed = true;


    /**
     * Create a QueryTask without locale and siteID.
     *
     */
    public QueryTask() {
        // Chains to the two-argument constructor, so every task gets its lists built in one place.
        this(null);
    }

    /**
     * Create a QueryTask with a localeID.
     *
     * @param localeID The identifier of the locale to be used for the query.
     */
    public QueryTask(String localeID) {
        this(localeID, null);
    }

    /**
     * Creates a QueryTask with a localeID and a site ID.
     *
     * @param localeID The identifier of the locale to be used for the query
     * or null. An empty string is treated as null.
     * @param siteID The identifier of the site to be used for the query or
     * null. An empty string is treated as null.
     */
    public QueryTask(String localeID, String siteID) {
    	// The lists are built before the setters run; every constructor path ends here.
    	this.queryRelations = new LinkedList<QueryRelation>();
        this.queryObjects =new LinkedList<QueryObject>();
        this.querySortings =  new LinkedList<QueryObjectSortingCondition>();


        // Goes through the setters so an empty locale or site ID is stored as null, the same as
        // later calls.
        setLocaleID(localeID);
        setSiteID(siteID);
    }

    /**
     * Creates an iterator for all defined QueryRelations of this task.
     *
     * @return an iterator of the QueryRelations in this task
     */
    public Iterator<QueryRelation> createQueryRelationsIterator() {
        // The iterator is over the live list; creating relations while it is in use can make it
        // fail.
        return this.queryRelations.iterator();
    }

    /**
     * Creates an iterator for all defined QueryObjects of this task.
     *
     * @return an iterator of the QueryObjects in this task
     */
    public Iterator<QueryObject> createQueryObjectsIterator() {
        return this.queryObjects.iterator();
    }

    /**
     * Creates an iterator for all defined sorting conditions of this task.
     *
     * @return an iterator of the sorting conditions in this task
     */
    public Iterator<QueryObjectSortingCondition> createQuerySortingsIterator() {
        return this.querySortings.iterator();
    }

    /**
     * Sets the start object of this query task. If the start
     * object is not set then the default start object is the first
     * QueryObject that is created after a cleared/new
     * QueryTask.
     *
     * @param startObject The QueryObject to be used as the start
     * object.
     * @throws QueryFormatException if the object does not belong to this task.
     */
    public void setStartObject(QueryObject startObject) throws QueryFormatException {
        // Only an object already added to this task is accepted; null or an object from another
        // task fails here. After clear() no object passes until new ones are created.
        if (!this.queryObjects.contains(startObject)) {
            throw new QueryFormatException("Start Query Object does not belong to this QueryTask.");
        }
        this.startObject = startObject;
    }

    /**
     * (Re-)set the locale ID of this query task. An empty string is stored as null.
     *
     * @param localeID The new locale ID
     */
    public void setLocaleID(String localeID) {
        // Turns "" into null so getLocaleID() has one value for "no locale".
        if (localeID != null && localeID.length() == 0) {
            localeID = null;
        }
        this.localeID = localeID;
    }

    /**
     * Returns the locale ID of this query task.
     *
     * @return The locale ID of this query task or null if none is set.
     */
    public String getLocaleID() {
        return this.localeID;
    }

    /**
     * (Re-)set the site ID of this query task. An empty string is stored as null.
     *
     * @param siteID The new site ID
     */
    public void setSiteID(String siteID) {
        // Same rule as setLocaleID(): an empty site ID becomes null.
        if (siteID != null && siteID.length() == 0) {
            siteID = null;
        }
        this.siteID = siteID;
    }

    /**
     * Returns the site ID of this query task.
     *
     * @return The site ID of this query task or null if none is set.
     */
    public String getSiteID() {
        return this.siteID;
    }

    /**
     * Returns the start object of this query task. If the start object is
     * not set then the default start object is the first QueryObject that was
     * created for this cleared/new QueryTask.
     * <p/>
     * Can return null if no QueryObjects were created.
     *
     * @return the start object
     */
    public QueryObject getStartObject() {
        // Null for a new or cleared task until a QueryObject is created.
        return this.startObject;
    }

    /**
     * Creates a QueryObject of the given type.
     *
     * @param objName A valid definitionName of an existing ObjectDefinitionEntity
     */
    public QueryObject createQueryObject(String objName) {
        QueryObject qo = new QueryObject(objName);
        // The first object added after a new or cleared task becomes the start object unless one
        // is already set.
        addQueryObject(qo);

        return qo;
    }

    /**
     * Creates a QueryObject of the given type.
     *
     * @param objName A valid definitionName of an existing ObjectDefinitionEntity
     */
    public QueryObject createQueryObject(String objName, Expression expression) {
        QueryObject qo = new QueryObject(objName, expression);
        addQueryObject(qo);

        return qo;
    }
    
    /**
     * Creates a negating QueryRelation and adds it to this task.
     *
     * @param relationName Name of the QueryRelation
     * @param origin       Origin QueryObjects
     * @param destination  Destination QueryObject
     * @return the new QueryRelation
     * @throws com.dralelor.beehive.core.capi.search.QueryFormatException
     *          if the relation cannot be created.
     */
    public QueryRelation createNegatingQueryRelation(String relationName, QueryObject origin, QueryObject destination) throws QueryFormatException {
        // The fourth argument true marks the relation as negating. The relation is added to the
        // task only after its constructor succeeds.
        QueryRelation queryRelationTemplate = new QueryRelation(relationName, origin, destination, true);
        this.queryRelations.add(queryRelationTemplate);
        return queryRelationTemplate;
    }

    /**
     * Creates a QueryRelation that is not an outer join and adds it to this task.
     *
     * @param relationName Name of the Relation
     * @param origin       Origin QueryObjects
     * @param destination  Destination QueryObject
     * @return the new QueryRelation
     * @throws com.dralelor.beehive.core.capi.search.QueryFormatException
     *          if the relation cannot be created.
     */
    public QueryRelation createQueryRelation(String relationName, QueryObject origin, QueryObject destination) throws QueryFormatException {
        // Plain relations default to an inner join.
        return createQueryRelation(relationName, origin, destination, false);
    }    

    /**
     * Creates a QueryRelation based on the given parameters and adds it to this task.
     *
     * @param relationName Name of the Relation
     * @param origin       Origin QueryObjects
     * @param destination  Destination QueryObject
     * @param outerJoin    Determines whether the relation is an outer join or not
     * @return the new QueryRelation
     * @throws com.dralelor.beehive.core.capi.search.QueryFormatException
     *          if the relation cannot be created.
     */
    public QueryRelation createQueryRelation(String relationName, QueryObject origin, QueryObject destination, boolean outerJoin) throws QueryFormatException {

        QueryRelation qr = new QueryRelation(relationName, origin, destination);
        // The outer-join flag is set before the relation is added, so the task never holds a
        // half-built relation.
        qr.setOuterJoin(outerJoin);
        queryRelations.add(qr);

        return qr;
    }

    /**
     * Creates a localized sorting condition and adds it to the QueryTask.
     *
     * @param sortingObject    sortingObject
     * @param sortingAttribute Name of the attribute
     * @param attrNameType Name type of the sortingAttribute
     * @param sortingType Type of the sorting
     * @param sortingDirection  Direction of the sorting
     * @return a new sorting condition
     */
    public QueryObjectSortingCondition createQuerySorting(QueryObject sortingObject, String sortingAttribute, int attrNameType, int sortingType, int sortingDirection)
            throws QueryFormatException {
        // This overload always asks for a localized sorting (true).
        QueryObjectSortingCondition sortingCondition = new QueryObjectSortingCondition(sortingObject, sortingAttribute,
                attrNameType, sortingType, sortingDirection, true);
        querySortings.add(sortingCondition);

        return sortingCondition;
    }

    /**
     * Creates a sorting condition and adds it to the QueryTask.
     *
     * @param sortingObject    sortingObject
     * @param sortingAttribute Name of the attribute
     * @param attrNameType Name type of the sortingAttribute
     * @param sortingType Type of the sorting
     * @param sortingDirection  Direction of the sorting
     * @param isLocalized      Determines if the sorting must be performed on the attribute's value for the locale ID that was assigned to the query
     * @return a new sorting condition
     */
    public QueryObjectSortingCondition createQuerySorting(QueryObject sortingObject, String sortingAttribute, int attrNameType, int sortingType, int sortingDirection, boolean isLocalized)
            throws QueryFormatException {
        QueryObjectSortingCondition sortingCondition = new QueryObjectSortingCondition(sortingObject, sortingAttribute,
                attrNameType, sortingType, sortingDirection, isLocalized);
        querySortings.add(sortingCondition);

        return sortingCondition;
    }

    /**
     * Removes the start object and all query objects, relations and sortings of this task.
     */
    public synchronized void clear() {
        // The start object is reset first so the next created QueryObject becomes the default
        // start again.
        startObject = null;

        queryObjects.clear();
        queryRelations.clear();
        querySortings.clear();
   }

    public boolean isEmpty() {
        // Locale, site, hint and the distinct flag are ignored; only objects, relations and
        // sortings count.
        return (queryObjects.isEmpty() && queryRelations.isEmpty() && querySortings.isEmpty());
    }

    /**
     * Every QueryObject enters the task through this method, which is how the default start object
     * gets set.
     */
    private void addQueryObject(QueryObject queryObject) {
        queryObjects.add(queryObject);
        if (startObject == null) {
            startObject = queryObject;
        }
    }

    /**
     * Sets an SQL query hint that is passed as-is to the
     * respective database vendor.
     * <p/>
     * Use with caution - If unsure, do not use.
     *
     * @param hint The query hint. It is the application developers
     * responsibility to supply a valid and reasonable hint for the
     * target system.
     */
    public void setHint(String hint) {
        // Keeps its own String instance of the hint; null clears it.
        this.hint = (hint == null) ? null : new String(hint);
    }

    /**
     * Retrieves the SQL query hint. If no hint has been set before
     * then this method returns <code>null</code>.
     *
     * @return The query hint or <code>null</code> if no hint is available.
     */
    public String getHint() {
        return this.hint;
    }
	
    /**
     * Retrieve a flag if query results must be guaranteed to be unique.
     * <p/>
     * The property defaults to "true".
     *
     * @return <code>True</code> if distinct query results are guaranteed,
     * <code>False</code> otherwise.
     */
    public boolean isDistinctGuaranteed() {
        return distinctGuaranteed;
    }

    /**
     * Enable or disable results to be distinct (or not).
     * <p/>
     * The property defaults to "true".
     *
     * @param distinctResult The new search results distinction flag.
     */
    public void setDistinctGuaranteed(boolean distinctResult) {
        this.distinctGuaranteed = distinctResult;
    }
}
