/*
 * Answers queries for system objects of a named type within a domain. The public overloads fill in
 * defaults: a Domain becomes its ID, and a missing sort string or search client becomes null. An
 * attribute map is turned into query text. Each call then goes to getAllSystemObjects, doQuery or
 * doAndProcessQuery. The query paths look up the type definition and reject unknown or
 * non-queryable types. They parse the query text, bind positional arguments, and check two
 * expression-count quotas. A bare string UUID equality is answered by primary key; anything else
 * goes to a search client. Results come back as a pageable iterator, or are passed one by one to a
 * script function.
 */
package com.dralelor.beehive.core.internal.domain;

import com.dralelor.beehive.core.capi.common.Factory;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.domain.SystemObjectQueryMgr;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.search.AttributeOperatorConstants;
import com.dralelor.beehive.core.capi.search.Expression;
import com.dralelor.beehive.core.capi.search.QueryObjectValueCondition;
import com.dralelor.beehive.core.internal.domain.query.IllegalQueryExpressionException;
import com.dralelor.beehive.core.internal.domain.query.ParseException;
import com.dralelor.beehive.core.internal.domain.query.QLBuilderVisitor;
import com.dralelor.beehive.core.internal.domain.query.QLParser;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.QLExpression;
import com.dralelor.beehive.core.internal.paging.PageableIteratorImpl;
import com.dralelor.kernel.quota.Quota;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * Query manager for system object instances.
 */
public class SystemObjectQueryMgrImpl extends ManagerImpl implements SystemObjectQueryMgr {

    /**
     * Created lazily by getInstance and shared by every caller; the class lock from the
     * synchronized getInstance guards its creation.
     */
    private static SystemObjectQueryMgr singleton = null;

    /**
     * Quota on the number of attribute expressions in one parsed query; both query paths check it
     * against the count the visitor gathers.
     */
    private static Quota attrExprQuota = Quota.get("api.query.attrExpr");
    /**
     * Counterpart quota for expressions on custom attributes, checked right after the general one.
     */
    private static Quota customAttrExprQuota = Quota.get("api.query.customAttrExpr");

    /**
     * Protected, so outside subclasses the only way to obtain an instance is getInstance.
     */
    protected SystemObjectQueryMgrImpl() {}

    /**
     * Synchronized so that two threads making the first call at once cannot each create and store
     * their own instance.
     */
    public static synchronized SystemObjectQueryMgr getInstance() {
        if (singleton == null) {
            singleton = new SystemObjectQueryMgrImpl();
        }

        return singleton;
    }

    /**
     * Passes the domain's UUID, while the other Domain overloads in this class pass getDomainID.
     */
    public PageableIterator getAllSystemObjects(final Domain domain, final String type) throws MetaDataException {
        return getAllSystemObjects(domain.getUUID(), type);
    }

    /**
     * Lists every object of the type in the domain by a direct SQL filter, without parsing, quotas
     * or the queryable check that doQuery applies.
     */
    public PageableIterator getAllSystemObjects(final String domainID, final String type) throws MetaDataException {
        // Type definitions are looked up in the domain that the metadata manager returns for the
        // data domain, which can differ from it; the objects themselves are still filtered by
        // domainID.
        final Domain typeDomain = getMetaDataMgr().getTypeDefinitionDomain(getDomain(domainID));
        final ObjectTypeDefinition typeDef = getObjectTypeDefinition(typeDomain, type);
        if (typeDef == null) {
            throw new MetaDataException(
                    "Couldn't retrieve system object instances of type '" + type + "'. Object type definition does not exist.");
        }

        // The type definition names the factory that stores its instances, and the naming manager
        // resolves that name to the factory.
        final Factory home = NamingMgr.getInstance().lookupFactory(LegacyUtils.safeGet(typeDef.getObjectFactoryName()));
        // The domain ID is bound as a parameter for the single placeholder rather than
        // concatenated into the SQL text.
        final Collection result = home.getObjectsBySQLWhere("domainID = ?", new String[] { domainID });

        // An empty collection yields the shared empty pageable instead of wrapping an empty
        // iterator.
        if (result.size() == 0) {
            return PageableIteratorImpl.getEmptyPageable();
        }

        // The size is passed alongside the iterator so the pageable knows the total count without
        // walking it.
        return new PageableIteratorImpl(result.iterator(), result.size());
    }

    public PersistentObject getSystemObject(final String domainID, final String type, final String uuid) {
        return null;
    }

    public PersistentObject getSystemObject(final Domain domain, final String type, final String uuid) {
        return this.getSystemObject(domain.getDomainID(), type, uuid);
    }

    /**
     * The short overloads fill the missing sort string and search client with null; doQuery then
     * uses no sort and creates its default search client.
     */
    public PersistentObject querySystemObject(final String domainID,
                                              final String type,
                                              final String queryString,
                                              final Object... args) throws MetaDataException {
        return querySystemObject(domainID, type, queryString, null, null, args);
    }

    public PersistentObject querySystemObject(final String domainID,
                                              final String type,
                                              final String queryString,
                                              final SearchClient searchClient,
                                              final Object... args) throws MetaDataException {
        return querySystemObject(domainID, type, queryString, null, searchClient, args);
    }

    public PersistentObject querySystemObject(final String domainID,
                                              final String type,
                                              final String queryString,
                                              final String sortString,
                                              final Object... args) throws MetaDataException {
        return querySystemObject(domainID, type, queryString, sortString, null, args);
    }

    /**
     * Returns the first match or null; any further matches are not returned.
     */
    public PersistentObject querySystemObject(final String domainID,
                                              final String type,
                                              final String queryString,
                                              final String sortString,
                                              final SearchClient searchClient,
                                              final Object... args) throws MetaDataException {
        PersistentObject po = null;
        // If the type lookup, parsing or a quota fails, this throws before an iterator exists, so
        // there is nothing to close on that path.
        final PageableIterator resultIter = doQuery(domainID, type, queryString, sortString, searchClient, args);

        // Takes the first element only when there is one, so an empty result leaves po null.
        if (resultIter.hasNext()) {
            po = (PersistentObject)resultIter.next();

            if (resultIter.hasNext()) {
                // TODO: log warning, multiple results found
                resultIter.close();
            }
        }

        // Closing here releases the iterator whether or not a match was found.
        resultIter.close();

        return po;
    }

    public PersistentObject querySystemObject(final Domain domain,
                                              final String type,
                                              final String queryString,
                                              final Object... args) throws MetaDataException {
        // The cast picks the SearchClient overload; a bare null would be ambiguous between that
        // overload and the one taking a sort string.
        return querySystemObject(domain.getDomainID(), type, queryString, (SearchClient)null, args);
    }

    public PersistentObject querySystemObject(final Domain domain,
                                              final String type,
                                              final String queryString,
                                              final SearchClient searchClient,
                                              final Object... args) throws MetaDataException {
        return querySystemObject(domain.getDomainID(), type, queryString, searchClient, args);
    }

    /**
     * The plural overloads return the iterator from doQuery unclosed, so the caller pages through
     * it.
     */
    public PageableIterator querySystemObjects(final String domainID,
                                               final String type,
                                               final String queryString,
                                               final Object... args) throws MetaDataException {
        return doQuery(domainID, type, queryString, null, null, args);
    }

    public PageableIterator querySystemObjects(final String domainID,
                                               final String type,
                                               final String queryString,
                                               final SearchClient searchClient,
                                               final Object... args) throws MetaDataException {
        return doQuery(domainID, type, queryString, null, searchClient, args);
    }

    public PageableIterator querySystemObjects(final Domain domain,
                                               final String type,
                                               final String queryString,
                                               final Object... args) throws MetaDataException {
        return doQuery(domain.getDomainID(), type, queryString, null, null, args);
    }

    public PageableIterator querySystemObjects(final Domain domain,
                                               final String type,
                                               final String queryString,
                                               final SearchClient searchClient,
                                               final Object... args) throws MetaDataException {
        return doQuery(domain.getDomainID(), type, queryString, null, searchClient, args);
    }

    /**
     * Instead of returning results, runs the query and calls processFunction once for each match;
     * the sort string is always null here.
     */
    public void processSystemObjects(final String domainID,
                                               final String type,
                                               final String queryString,
                                               final SearchClient searchClient,
                                               final Function processFunction,
                                               final Object[] args) {
        doAndProcessQuery(domainID, type, queryString, null, searchClient, processFunction, args);
    }

    /**
     * Same as querySystemObjects, but the sort string is passed through to the search client.
     */
    public PageableIterator queryAndSortSystemObjects(final String domainID,
            final String type,
            final String queryString,
            final String sortString,
            final Object... args) throws MetaDataException {
        return doQuery(domainID, type, queryString, sortString, null, args);
    }

    public PageableIterator queryAndSortSystemObjects(final String domainID,
            final String type,
            final String queryString,
            final String sortString,
            final SearchClient searchClient,
            final Object... args) throws MetaDataException {
        return doQuery(domainID, type, queryString, sortString, searchClient, args);
    }

    public PageableIterator queryAndSortSystemObjects(final Domain domain,
            final String type,
            final String queryString,
            final String sortString,
            final Object... args) throws MetaDataException {
        return doQuery(domain.getDomainID(), type, queryString, sortString, null, args);
    }

    public PageableIterator queryAndSortSystemObjects(final Domain domain,
            final String type,
            final String queryString,
            final String sortString,
            final SearchClient searchClient,
            final Object... args) throws MetaDataException {
        return doQuery(domain.getDomainID(), type, queryString, sortString, searchClient, args);
    }

    /**
     * The map-based overloads build query text from the attribute map before running the query.
     */
    public PageableIterator queryAndSortSystemObjects(final Domain domain,
            final String type,
            final Map queryAttributes,
            final String sortString) {
        return queryAndSortSystemObjects(domain.getDomainID(), type, queryAttributes, sortString, null);
    }

    public PageableIterator queryAndSortSystemObjects(final Domain domain,
            final String type,
            final Map queryAttributes,
            final String sortString,
            final SearchClient searchClient) {
        return queryAndSortSystemObjects(domain.getDomainID(), type, queryAttributes, sortString, searchClient);
    }

    public PageableIterator queryAndSortSystemObjects(final String domainID,
            final String type,
            final Map queryAttributes,
            final String sortString) {
        return queryAndSortSystemObjects(domainID, type, queryAttributes, sortString, null);
    }

    /**
     * Example: a map iterated as name="Bo" then size=5 gives "name LIKE {0} AND size = {1}" with
     * params ["Bo*", 5]. A null, Number or Date value is compared with =, and any other value is
     * compared with LIKE against its string form plus "*".
     */
    public PageableIterator queryAndSortSystemObjects(final String domainID,
            final String type,
            final Map queryAttributes,
            final String sortString,
            final SearchClient searchClient) {
        // queryString stays null when the map is empty or every key is null or empty; all objects
        // of the type in the domain are then returned.
        String queryString = null;
        // Sized to the whole map; placeholder index i advances only for entries with a non-empty
        // key.
        final Object[] params = new Object[queryAttributes.size()];
        int i = 0;

        // Clauses appear in the map's iteration order, and the placeholder numbers follow that
        // same order.
        for (final Iterator iter = queryAttributes.entrySet().iterator(); iter.hasNext();) {
            final Map.Entry entry = (Map.Entry)iter.next();
            final String key = (String)entry.getKey();
            params[i] = entry.getValue();

            // Keys are copied into the query text as they are, so they must be attribute names the
            // parser and visitor accept.
            if (key != null && key.length() > 0) {
                // TODO: might not be safe, decide what chars to allow and filter
                if (queryString == null) {
                    // The first clause starts the text, and every later one is joined with AND.
                    queryString = "";
                }
                else {
                    queryString += " AND ";
                }

                // A null value also takes the equality branch, giving "key = {i}" with a null
                // parameter.
                if ((params[i] == null) || (params[i] instanceof Number) || (params[i] instanceof Date)) {
                    queryString += key + " = " + "{" + i + "}";
                }
                else {
                    queryString += key + " LIKE " + "{" + i + "}";
                    // The parameter is replaced by its string form followed by "*", for example
                    // "Bo" becomes "Bo*".
                    params[i] = params[i].toString() + "*";
                }

                // Moves to the next placeholder number so that the next clause refers to the next
                // parameter slot.
                i++;
            }
        }

        return doQuery(domainID, type, queryString, sortString, searchClient, params);
    }

    /**
     * The main query path: type lookup, parsing, quota checks, then either a primary-key fetch or
     * a search-client query.
     */
    private PageableIterator doQuery(final String domainID,
                                     final String type,
                                     final String queryString,
                                     final String sortString,
                                     final SearchClient searchClient,
                                     final Object... params) throws MetaDataException {
        // Resolves the domain holding the type definitions for the data domain, as in
        // getAllSystemObjects.
        Domain typeDomain = getMetaDataMgr().getTypeDefinitionDomain(getDomain(domainID));
        final ObjectTypeDefinition typeDef = getObjectTypeDefinition(typeDomain, type);

        if (typeDef == null) {
            throw new MetaDataException(
                    "Couldn't query system object instances of type '" + type + "'. Object type definition does not exist.");
        }

        // Types must be flagged queryable to be searched here; getAllSystemObjects does not apply
        // this check.
        if (!typeDef.isQueryable()) {
            throw new MetaDataException(
                    "System object type '" + type + "' is not queryable.");
        }

        // A null query text, from an attribute map without keys, matches every object of the type
        // in the domain.
        if (queryString == null) {
            // With no query text, no parsing or quota check happens; the search client gets a null
            // expression along with the sort string.
            return (null == searchClient ? new OracleSearchClient() : searchClient).executeQuery(domainID, typeDef, null, sortString);
        }

        final QLExpression qlexpr;

        try {
            // The parser reads the whole query text, and a syntax error comes out as
            // ParseException, which is logged and wrapped below.
            final QLParser parser = new QLParser(new StringReader(queryString));
            qlexpr = parser.QLExpression();
        }
        catch (ParseException pe) {
            Logger.log(LogScope.ERROR, "core", this, "Exception while parsing system object query.", pe);
            // The failing query text is put into the message so the caller can see which input was
            // rejected.
            throw new IllegalQueryExpressionException("Exception while parsing system object query: " + queryString, pe);
        }

        // The visitor converts the syntax tree against the type definition and binds the {n}
        // placeholders to params by position.
        final QLBuilderVisitor qlvisitor = new QLBuilderVisitor(typeDef, false, params);
        // The conversion result may be null, and the UUID check below tests for that before
        // looking at its type.
        final Expression expr = (Expression)qlexpr.accept(qlvisitor, null);

        // The counts gathered by the visitor during conversion are checked against both quotas
        // before any data is fetched.
        attrExprQuota.check(qlvisitor.getExpressionCount());
        customAttrExprQuota.check(qlvisitor.getCustomExpressionCount());

        // a plain UUID lookup is resolved directly by primary key
        if (expr != null && expr instanceof QueryObjectValueCondition &&
            ((QueryObjectValueCondition)expr).getFirstAttributeName().equals("UUID") &&
            ((QueryObjectValueCondition)expr).getOperation() == AttributeOperatorConstants.EQ &&
            ((QueryObjectValueCondition)expr).getAttributeType() == MetaDataConstants.VALUE_TYPE_STRING &&
            !((QueryObjectValueCondition)expr).hasCustomAttribute()) {

            // The UUID shortcut builds the factory's primary-key class by reflection and sets its
            // UUID. The result list then holds zero or one object; sortString and searchClient are
            // not used on this path.
            try {
                final Factory factory =
                    NamingMgr.getInstance().lookupFactory(LegacyUtils.safeGet(typeDef.getObjectFactoryName()));
                final Class keyClass = factory.getClassDescription().getPrimaryKeyClass();
                // newInstance needs an accessible no-argument constructor; a failure there is
                // caught below along with the rest of the lookup.
                final PersistentObjectPOKey key = (PersistentObjectPOKey)keyClass.newInstance();
                key.setUUID((String)((QueryObjectValueCondition)expr).getValue());
                final PersistentObject po = (PersistentObject)factory.getObjectByPrimaryKey(key);
                final ArrayList<PersistentObject> list = new ArrayList<PersistentObject>();
                // A missing object gives an empty pageable rather than null.
                if (po != null) {
                    list.add(po);
                }
                return new PageableIteratorImpl(list.iterator(), list.size());
            }
            catch (final Exception exc) { // $codepro.audit.disable
                // Any exception from the factory lookup, reflection or fetch is logged and
                // rethrown as SystemException.
                Logger.log(LogScope.ERROR, "core", this, "Couldn't search system object by it's UUID.", exc);
                throw new SystemException("Couldn't search system object by it's UUID.", exc);
            }
        }

        // Without a caller-supplied client, a new default search client is created for each query.
        if (null == searchClient) {
            return (new OracleSearchClient()).executeQuery(domainID, typeDef, expr, sortString);

        } else {
            return searchClient.executeQuery(domainID, typeDef, expr, sortString);
        }
    }

    /**
     * Perform search and process, same as doQuery but we handle iterator differently here, we call the callback function as
     * we traverse the iterator for each result.
     */
    private void doAndProcessQuery(final String domainID, final String type, final String queryString,
        final String sortString, final SearchClient searchClient, final Function processFunction, final Object... params)
        throws MetaDataException {
        // Repeats the type lookup, queryable check, parsing and quota checks of doQuery, but hands
        // each result to the callback instead of returning an iterator.
        final Domain typeDomain = getMetaDataMgr().getTypeDefinitionDomain(getDomain(domainID));
        final ObjectTypeDefinition typeDef = getObjectTypeDefinition(typeDomain, type);

        if (typeDef == null) {
            throw new MetaDataException("Couldn't query system object instances of type '" + type
                + "'. Object type definition does not exist.");
        }

        if (!typeDef.isQueryable()) {
            throw new MetaDataException("System object type '" + type + "' is not queryable.");
        }

        final QLExpression qlexpr;

        try {
            final QLParser parser = new QLParser(new StringReader(queryString));
            qlexpr = parser.QLExpression();
        }
        catch (ParseException pe) {
            Logger.log(LogScope.ERROR, "core", this, "Exception while parsing system object query.", pe);
            throw new IllegalQueryExpressionException("Exception while parsing system object query: " + queryString, pe);
        }

        // Binds params and builds the expression exactly as doQuery does, so the same query text
        // and arguments give the same expression here.
        final QLBuilderVisitor qlvisitor = new QLBuilderVisitor(typeDef, false, params);
        final Expression expr = (Expression)qlexpr.accept(qlvisitor, null);

        attrExprQuota.check(qlvisitor.getExpressionCount());
        customAttrExprQuota.check(qlvisitor.getCustomExpressionCount());

        // a plain UUID lookup is resolved directly by primary key
        if (expr != null && expr instanceof QueryObjectValueCondition
            && ((QueryObjectValueCondition) expr).getFirstAttributeName().equals("UUID")
            && ((QueryObjectValueCondition) expr).getOperation() == AttributeOperatorConstants.EQ
            && ((QueryObjectValueCondition) expr).getAttributeType() == MetaDataConstants.VALUE_TYPE_STRING
            && !((QueryObjectValueCondition) expr).hasCustomAttribute()) {

            try {
                final Factory factory = NamingMgr.getInstance().lookupFactory(
                    LegacyUtils.safeGet(typeDef.getObjectFactoryName()));
                final Class keyClass = factory.getClassDescription().getPrimaryKeyClass();
                final PersistentObjectPOKey key = (PersistentObjectPOKey) keyClass.newInstance();
                key.setUUID((String) ((QueryObjectValueCondition) expr).getValue());
                final PersistentObject po = (PersistentObject) factory.getObjectByPrimaryKey(key);
                // The callback runs only when the object exists, so a UUID with no match produces
                // zero calls.
                if (po != null) {
                    final Object[] args = new Object[] { po };
                    // The function is passed as the scope argument and its parent scope as the
                    // this object, with the context already entered on the calling thread.
                    final Scriptable parent = processFunction.getParentScope();
                    // process the result:
                    processFunction.call(Context.getCurrentContext(), processFunction, parent, args);
                }
            }
            catch (final Exception exc) { // $codepro.audit.disable
                // On this path an exception thrown by the callback is also wrapped into
                // SystemException, unlike the batch branch, which only logs it.
                Logger.log(LogScope.ERROR, "core", this, "Couldn't search system object by its UUID.", exc);
                throw new SystemException("Couldn't search system object by its UUID.", exc);
            }
        }
        else {
            final Iterator it;
            if (null != searchClient) {
                // The batch query returns a plain Iterator instead of a pageable, and a null
                // iterator is treated as no results.
                it = searchClient.executeBatchProcessQuery(domainID, typeDef, expr, sortString);
            }
            else {
                it = (new OracleSearchClient()).executeBatchProcessQuery(domainID, typeDef, expr, sortString);
            }

            if (null != it) {
                // Each item gets its own callback call; an exception is logged and the loop
                // continues, so one failing item does not stop the rest.
                while (it.hasNext()) {
                    final Object next = it.next();
                    final Object[] args = new Object[] { next };
                    // process the result:
                    final Scriptable parent = processFunction.getParentScope();
                    try {
                        processFunction.call(Context.getCurrentContext(), processFunction, parent, args);
                    }
                    catch (Exception e) {
                        Logger.log(LogScope.ERROR, "core", this,
                            "error while executing callback function for customer batch query: ", e);
                    }
                }
            }
        }
    }

    /**
     * Returns the system object type definition for the name in the given domain; callers treat
     * null as an unknown type.
     */
    private ObjectTypeDefinition getObjectTypeDefinition(Domain domain, String type) {
        return getMetaDataMgr().getSystemObjectTypeDefinition(domain, type);
    }

    /**
     * The metadata manager is looked up by name through the naming manager on every call rather
     * than held in a field.
     */
    private MetaDataMgr getMetaDataMgr() {
        return (MetaDataMgr)NamingMgr.getInstance().lookupManager("MetaDataMgr");
    }

    /**
     * The domain ID string is resolved to a Domain through the domain manager, which is found the
     * same way on each call.
     */
    private Domain getDomain(String domainID) {
        DomainMgr domainMgr = (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
        return domainMgr.getDomainByUUID(domainID);
    }
}
