package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.paging.PageableIterator;

import java.util.Map;

/**
 * The CustomObjectMgr manages the life cycle of {@link CustomObject}s and provides queries on them.
 */
public interface CustomObjectMgr extends Manager
{

    /**
     * Key under which implementations of this manager are registered; lookups by name must use
     * exactly this string.
     */
    public static final String REGISTRY_NAME = "CustomObjectMgr";

    // LIFECYCLE =========================================================================

    /**
     * Creates a new custom object instance of the given object type.
     * @param domain the domain this instance should be created for.
     * @param objectType the object type
     * @return the new object
     * @throws MetaDataException - thrown if object type definition that should be based on is not existing
     */
    public abstract CustomObject createCustomObject( Domain domain, String objectType )
        throws MetaDataException;

    /**
     * Creates a new custom object instance of the given object type.
     * @param domainID the domain this instance should be created for.
     * @param objectType the object type
     * @return the new object
     * @throws MetaDataException - thrown if object type definition that should be based on is not existing
     */
    public abstract CustomObject createCustomObject( String domainID, String objectType )
        throws MetaDataException;

    /**
     * Creates a new custom object instance with the given object type definition and Id.
     * @param domain the domain this instance should be created for.
     * @param objectType the object type
     * @param customObjectID The id for the new object.
     * @return the new object
     * @throws MetaDataException - thrown if object type definition that should be based on is not existing
     */
    public abstract CustomObject createCustomObject( Domain domain, String objectType, String customObjectID )
        throws MetaDataException;

    /**
     * Creates a new custom object instance with the type definition and custom object id
     * @param domainID the domain this instance should be created for.
     * @param objectType the object type
     * @param customObjectID the id for the custom object
     * @return the new object
     * @throws MetaDataException - thrown if object type definition that should be based on is not existing
     */
    public abstract CustomObject createCustomObject( String domainID, String objectType, String customObjectID )
        throws MetaDataException;

    /**
     * Creates a new custom object instance with the given object type definition and an integer Id.
     * @param domain the domain this instance should be created for.
     * @param objectType the object type
     * @param id the integer id of the object
     * @return the new object
     * @throws MetaDataException - thrown if object type definition that should be based on is not existing
     */
    public abstract CustomObject createCustomObject( Domain domain, String objectType, int id )
        throws MetaDataException;

    /**
     * Creates a new custom object instance with the given object type definition and an integer Id.
     * @param domainID the domain this instance should be created for.
     * @param objectType the object type
     * @param id the integer id of the object
     * @return the new object
     * @throws MetaDataException - thrown if object type definition that should be based on is not existing
     */
    public abstract CustomObject createCustomObject( String domainID, String objectType, int id )
        throws MetaDataException;

    /**
     * Returns an existing CustomObject with the given object type definition and custom object ID.
     * @param domain the domain this instance should be taken for.
     * @param objectType the object type
     * @param customObjectID the ID for the object.
     * @return existing CustomObject or null
     * @throws MetaDataException - thrown if object type definition that should be based on is not existing
     */
    public abstract CustomObject getCustomObject( Domain domain, String objectType, String customObjectID )
        throws MetaDataException;

    /**
     * Returns an existing CustomObject with the given object type definition and custom object ID.
     * @param domainID the domain this instance should be taken for.
     * @param objectType the object type
     * @param customObjectID the ID for the object.
     * @return existing CustomObject or null
     * @throws MetaDataException - thrown if object type definition that should be based on is not existing
     */
    public abstract CustomObject getCustomObject( String domainID, String objectType, String customObjectID )
        throws MetaDataException;

    /**
     * Returns an existing CustomObject with the given object type definition and integer ID.
     * @param domain the domain this instance should be taken for.
     * @param objectType the object type
     * @param id the integer id of the object
     * @return existing CustomObject or null
     * @throws MetaDataException - thrown if object type definition that should be based on is not existing
     */
    public abstract CustomObject getCustomObject( Domain domain, String objectType, int id )
        throws MetaDataException;

    /**
     * Returns an existing CustomObject with the given object type definition and integer ID.
     * @param domainID the domain this instance should be taken for.
     * @param objectType the object type
     * @param id the integer id of the object
     * @return existing CustomObject or null
     * @throws MetaDataException - thrown if object type definition that should be based on is not existing
     */
    public abstract CustomObject getCustomObject( String domainID, String objectType, int id )
        throws MetaDataException;


    /**
     * Returns an existing CustomObject with the given object type definition and UUID.
     * @param objectType the object type
     * @param uuid the universally unique ID of the custom object
     * @return existing CustomObject or null
     */
    public abstract CustomObject getCustomObjectByUUID( ObjectTypeDefinition objectType, String uuid );

    /**
     * Returns an existing CustomObject with the given object type definition and custom object ID.
     * @param objectType the object type
     * @param customObjectID the ID for the object.
     * @return existing CustomObject or null
     */
    public abstract CustomObject getCustomObject( ObjectTypeDefinition objectType, String customObjectID );

    /**
     * Returns all existing instances of the corresponding object type definition
     *
     * @param domain the domain to look in
     * @param objectType the object type to return all instances for
     * @return All instances of the object type
     * @throws MetaDataException if the object type couldn't be identified, based on its id
     */
    public abstract PageableIterator getAllCustomObjects( Domain domain, String objectType )
        throws MetaDataException;

    /**
     * Returns all existing instances of the corresponding object type definition
     *
     * @param domainID the domain to look in
     * @param objectType the object type to return all instances for
     * @return All instances of type {@link CustomObject} of the object type
     * @throws MetaDataException if the object type couldn't be identified, based on its id
     */
    public abstract PageableIterator getAllCustomObjects( String domainID, String objectType )
        throws MetaDataException;

    /**
     * Removes an existing instance of a custom object.
     * @param customObject the custom object instance to be removed
     */
    public abstract void remove( CustomObject customObject );

    // QUERIES ===========================================================================

    /**
     * Executes an OraQL query and returns a sorted iterator on the query result.
     *
     * @param domain The domain the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @param sortPredicate the sort clause
     * @return iterator for the query result objects.
     * @throws MetaDataException if the object type couldn't be identified, based on its id
     */
    public abstract PageableIterator queryAndSortCustomObjects( Domain domain,
                                                                String objectType,
                                                                String predicate,
                                                                String sortPredicate )
        throws MetaDataException;

    /**
     * Executes an OraQL query with one argument and returns a sorted iterator on the query result.
     *
     * @param domain The domain the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @param sortPredicate the sort clause
     * @param queryArg1 value bound to the first parameter in the predicate.
     * @return iterator for the query result objects.
     * @throws MetaDataException if the object type couldn't be identified, based on its id
     */
    public abstract PageableIterator queryAndSortCustomObjects( Domain domain,
                                                                String objectType,
                                                                String predicate,
                                                                String sortPredicate,
                                                                Object queryArg1 )
        throws MetaDataException;

    /**
     * Executes an OraQL query with two arguments and returns a sorted iterator on the query result.
     *
     * @param domain The domain the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @param sortPredicate the sort clause
     * @param queryArg1 value bound to the first parameter in the predicate.
     * @param queryArg2 value bound to the second parameter in the predicate.
     * @return iterator for the query result objects.
     * @throws MetaDataException if the object type couldn't be identified, based on its id
     */
    public abstract PageableIterator queryAndSortCustomObjects( Domain domain,
                                                                String objectType,
                                                                String predicate,
                                                                String sortPredicate,
                                                                Object queryArg1,
                                                                Object queryArg2 )
        throws MetaDataException;

    /**
     * Executes an OraQL query with three arguments and returns a sorted iterator on the query result.
     *
     * @param domain The domain the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @param sortPredicate the sort clause
     * @param queryArg1 value bound to the first parameter in the predicate.
     * @param queryArg2 value bound to the second parameter in the predicate.
     * @param queryArg3 value bound to the third parameter in the predicate.
     * @return iterator for the query result objects.
     * @throws MetaDataException if the object type couldn't be identified, based on its id
     */
    public abstract PageableIterator queryAndSortCustomObjects( Domain domain,
                                                                String objectType,
                                                                String predicate,
                                                                String sortPredicate,
                                                                Object queryArg1,
                                                                Object queryArg2,
                                                                Object queryArg3 )
        throws MetaDataException;

    /**
     * Executes an OraQL query with four arguments and returns a sorted iterator on the query result.
     *
     * @param domain The domain the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @param sortPredicate the sort clause
     * @param queryArg1 value bound to the first parameter in the predicate.
     * @param queryArg2 value bound to the second parameter in the predicate.
     * @param queryArg3 value bound to the third parameter in the predicate.
     * @param queryArg4 value bound to the fourth parameter in the predicate.
     * @return iterator for the query result objects.
     * @throws MetaDataException if the object type couldn't be identified, based on its id
     */
    public abstract PageableIterator queryAndSortCustomObjects( Domain domain,
                                                                String objectType,
                                                                String predicate,
                                                                String sortPredicate,
                                                                Object queryArg1,
                                                                Object queryArg2,
                                                                Object queryArg3,
                                                                Object queryArg4 )
        throws MetaDataException;

    /**
     * Executes an OraQL query with five arguments and returns a sorted iterator on the query result.
     *
     * @param domain The domain the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @param sortPredicate the sort clause
     * @param queryArg1 value bound to the first parameter in the predicate.
     * @param queryArg2 value bound to the second parameter in the predicate.
     * @param queryArg3 value bound to the third parameter in the predicate.
     * @param queryArg4 value bound to the fourth parameter in the predicate.
     * @param queryArg5 value bound to the fifth parameter in the predicate.
     * @return iterator for the query result objects.
     * @throws MetaDataException if the object type couldn't be identified, based on its id
     */
    public abstract PageableIterator queryAndSortCustomObjects( Domain domain,
                                                                String objectType,
                                                                String predicate,
                                                                String sortPredicate,
                                                                Object queryArg1,
                                                                Object queryArg2,
                                                                Object queryArg3,
                                                                Object queryArg4,
                                                                Object queryArg5 )
        throws MetaDataException;

    /**
     * Executes an OraQL query and returns a sorted iterator on the query result.
     *
     * @param domain The domain ID the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @param sortPredicate the sort clause
     * @return iterator for the query result objects.
     * @throws MetaDataException if the object type couldn't be identified, based on its id
     */
    public abstract PageableIterator queryAndSortCustomObjects( String domain,
                                                                String objectType,
                                                                String predicate,
                                                                String sortPredicate )
        throws MetaDataException;

    /**
     * Executes an OraQL query with one argument and returns a sorted iterator on the query result.
     *
     * @param domainID The domain ID the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @param sortPredicate the sort clause
     * @param queryArg1 value bound to the first parameter in the predicate.
     * @return iterator for the query result objects.
     * @throws MetaDataException if the object type couldn't be identified, based on its id
     */
    public abstract PageableIterator queryAndSortCustomObjects( String domainID, String objectType, String predicate,
                                                                String sortPredicate, Object queryArg1 )
        throws MetaDataException;

    /**
     * Executes an OraQL query with two arguments and returns a sorted iterator on the query result.
     *
     * @param domainID The domain ID the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @param sortPredicate the sort clause
     * @param queryArg1 value bound to the first parameter in the predicate.
     * @param queryArg2 value bound to the second parameter in the predicate.
     * @return iterator for the query result objects.
     * @throws MetaDataException if the object type couldn't be identified, based on its id
     */
    public abstract PageableIterator queryAndSortCustomObjects( String domainID,
                                                                String objectType,
                                                                String predicate,
                                                                String sortPredicate,
                                                                Object queryArg1,
                                                                Object queryArg2 )
        throws MetaDataException;

    /**
     * Executes an OraQL query with three arguments and returns a sorted iterator on the query result.
     *
     * @param domainID The domain ID the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @param sortPredicate the sort clause
     * @param queryArg1 value bound to the first parameter in the predicate.
     * @param queryArg2 value bound to the second parameter in the predicate.
     * @param queryArg3 value bound to the third parameter in the predicate.
     * @return iterator for the query result objects.
     * @throws MetaDataException if the object type couldn't be identified, based on its id
     */
    public abstract PageableIterator queryAndSortCustomObjects( String domainID,
                                                                String objectType,
                                                                String predicate,
                                                                String sortPredicate,
                                                                Object queryArg1,
                                                                Object queryArg2,
                                                                Object queryArg3 )
        throws MetaDataException;

    /**
     * Executes an OraQL query with four arguments and returns a sorted iterator on the query result.
     *
     * @param domainID The domain ID the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @param sortPredicate the sort clause
     * @param queryArg1 value bound to the first parameter in the predicate.
     * @param queryArg2 value bound to the second parameter in the predicate.
     * @param queryArg3 value bound to the third parameter in the predicate.
     * @param queryArg4 value bound to the fourth parameter in the predicate.
     * @return iterator for the query result objects.
     * @throws MetaDataException if the object type couldn't be identified, based on its id
     */
    public abstract PageableIterator queryAndSortCustomObjects( String domainID,
                                                                String objectType,
                                                                String predicate,
                                                                String sortPredicate,
                                                                Object queryArg1,
                                                                Object queryArg2,
                                                                Object queryArg3,
                                                                Object queryArg4 )
        throws MetaDataException;

    /**
     * Executes an OraQL query with five arguments and returns a sorted iterator on the query result.
     *
     * @param domainID The domain ID the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @param sortPredicate the sort clause
     * @param queryArg1 value bound to the first parameter in the predicate.
     * @param queryArg2 value bound to the second parameter in the predicate.
     * @param queryArg3 value bound to the third parameter in the predicate.
     * @param queryArg4 value bound to the fourth parameter in the predicate.
     * @param queryArg5 value bound to the fifth parameter in the predicate.
     * @return iterator for the query result objects.
     * @throws MetaDataException if the object type couldn't be identified, based on its id
     */
    public abstract PageableIterator queryAndSortCustomObjects( String domainID,
                                                                String objectType,
                                                                String predicate,
                                                                String sortPredicate,
                                                                Object queryArg1,
                                                                Object queryArg2,
                                                                Object queryArg3,
                                                                Object queryArg4,
                                                                Object queryArg5 )
        throws MetaDataException;

    /**
     * Executes a query built from the given map of argument names and values and returns a sorted iterator on the
     * query result.
     *
     * @param domain The domain the query runs in.
     * @param objectType The custom objects object type
     * @param params - the map holding all argument names and values
     * @param sortPredicate the sort clause
     * @return Returns a PageableIterator of the query result
     * @throws MetaDataException - thrown if the object type definition is not existing
     */
    public abstract PageableIterator queryAndSortCustomObjects( Domain domain, String objectType, final Map params,
                                                                String sortPredicate )
        throws MetaDataException;

    /**
     * Executes an OraQL query with any number of arguments and returns a sorted iterator on the query result.
     *
     * @param domain The domain the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @param sortPredicate the sort clause
     * @param queryArgs values bound to the parameters in the predicate, in order
     * @return Returns a PageableIterator of the query result
     * @throws MetaDataException - thrown if the object type definition is not existing
     */
    public abstract PageableIterator queryAndSortCustomObjectsVarg( Domain domain, String objectType, String predicate,
                                                                    String sortPredicate, Object... queryArgs )
        throws MetaDataException;

    /**
     * Executes an OraQL query with any number of arguments and returns a sorted iterator on the query result.
     *
     * @param domainID The domain ID the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @param sortPredicate the sort clause
     * @param queryArgs values bound to the parameters in the predicate, in order
     * @return Returns a PageableIterator of the query result
     * @throws MetaDataException - thrown if the object type definition is not existing
     */
    public abstract PageableIterator queryAndSortCustomObjectsVarg( String domainID, String objectType,
                                                                    String predicate, String sortPredicate,
                                                                    Object... queryArgs )
        throws MetaDataException;

    /**
     * Executes a query built from the given map of argument names and values and returns a sorted iterator on the
     * query result.
     *
     * @param domainID The domain ID the query runs in.
     * @param objectType The custom objects object type
     * @param params - the map holding all argument names and values
     * @param sortPredicate the sort clause
     * @return Returns a PageableIterator of the query result
     * @throws MetaDataException - thrown if the object type definition is not existing
     */
    public abstract PageableIterator queryAndSortCustomObjects( String domainID, String objectType, final Map params,
                                                                String sortPredicate )
        throws MetaDataException;

    /**
     * Executes an OraQL query and returns an iterator on the query result.
     *
     * @param domain The domain the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @return iterator for the query result objects.
     * @throws MetaDataException - thrown if the object type definition is not existing
     */
    public abstract PageableIterator queryCustomObjects( Domain domain,
                                                         String objectType,
                                                         String predicate )
        throws MetaDataException;

    /**
     * Executes an OraQL query with one argument and returns an iterator on the query result.
     *
     * @param domain The domain the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @param queryArg value bound to the first argument parameter in the predicate.
     * @return iterator for the query result objects.
     * @throws MetaDataException - thrown if the object type definition is not existing
     */
    public abstract PageableIterator queryCustomObjects( Domain domain,
                                                         String objectType,
                                                         String predicate,
                                                         Object queryArg )
        throws MetaDataException;

    /**
     * Executes an OraQL query with two arguments and returns an iterator on the query result.
     *
     * @param domain The domain the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @param queryArg1 value bound to the first argument parameter in the predicate.
     * @param queryArg2 value bound to the second argument parameter in the predicate.
     * @return iterator for the query result objects.
     * @throws MetaDataException - thrown if the object type definition is not existing
     */
    public abstract PageableIterator queryCustomObjects( Domain domain,
                                                         String objectType,
                                                         String predicate,
                                                         Object queryArg1,
                                                         Object queryArg2 )
        throws MetaDataException;

    /**
     * Executes an OraQL query with three arguments and returns an iterator on the query result.
     *
     * @param domain The domain the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @param queryArg1 value bound to the first argument parameter in the predicate.
     * @param queryArg2 value bound to the second argument parameter in the predicate.
     * @param queryArg3 value bound to the third argument parameter in the predicate.
     * @return iterator for the query result objects.
     * @throws MetaDataException - thrown if the object type definition is not existing
     */
    public abstract PageableIterator queryCustomObjects( Domain domain,
                                                         String objectType,
                                                         String predicate,
                                                         Object queryArg1,
                                                         Object queryArg2,
                                                         Object queryArg3 )
        throws MetaDataException;

    /**
     * Executes an OraQL query with four arguments and returns an iterator on the query result.
     *
     * @param domain The domain the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @param queryArg1 value bound to the first argument parameter in the predicate.
     * @param queryArg2 value bound to the second argument parameter in the predicate.
     * @param queryArg3 value bound to the third argument parameter in the predicate.
     * @param queryArg4 value bound to the fourth argument parameter in the predicate.
     * @return iterator for the query result objects.
     * @throws MetaDataException - thrown if the object type definition is not existing
     */
    public abstract PageableIterator queryCustomObjects( Domain domain,
                                                         String objectType,
                                                         String predicate,
                                                         Object queryArg1,
                                                         Object queryArg2,
                                                         Object queryArg3,
                                                         Object queryArg4 )
        throws MetaDataException;

    /**
     * Executes an OraQL query and returns an iterator on the query result.
     *
     * @param domainID The domain ID the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @return iterator for the query result objects.
     * @throws MetaDataException - thrown if the object type definition is not existing
     */
    public abstract PageableIterator queryCustomObjects( String domainID,
                                                         String objectType,
                                                         String predicate )
        throws MetaDataException;

    /**
     * Executes an OraQL query with one argument and returns an iterator on the query result.
     *
     * @param domainID The domain ID the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @param queryArg value bound to the first argument parameter in the predicate.
     * @return iterator for the query result objects.
     * @throws MetaDataException - thrown if the object type definition is not existing
     */
    public abstract PageableIterator queryCustomObjects( String domainID,
                                                         String objectType,
                                                         String predicate,
                                                         Object queryArg )
        throws MetaDataException;

    /**
     * Executes an OraQL query with two arguments and returns an iterator on the query result.
     *
     * @param domainID The domain ID the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @param queryArg1 value bound to the first argument parameter in the predicate.
     * @param queryArg2 value bound to the second argument parameter in the predicate.
     * @return iterator for the query result objects.
     * @throws MetaDataException - thrown if the object type definition is not existing
     */
    public abstract PageableIterator queryCustomObjects( String domainID,
                                                         String objectType,
                                                         String predicate,
                                                         Object queryArg1,
                                                         Object queryArg2 )
        throws MetaDataException;

    /**
     * Executes an OraQL query with three arguments and returns an iterator on the query result.
     *
     * @param domainID The domain ID the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @param queryArg1 value bound to the first argument parameter in the predicate.
     * @param queryArg2 value bound to the second argument parameter in the predicate.
     * @param queryArg3 value bound to the third argument parameter in the predicate.
     * @return iterator for the query result objects.
     * @throws MetaDataException - thrown if the object type definition is not existing
     */
    public abstract PageableIterator queryCustomObjects( String domainID,
                                                         String objectType,
                                                         String predicate,
                                                         Object queryArg1,
                                                         Object queryArg2,
                                                         Object queryArg3 )
        throws MetaDataException;

    /**
     * Executes an OraQL query with four arguments and returns an iterator on the query result.
     *
     * @param domainID The domain ID the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @param queryArg1 value bound to the first argument parameter in the predicate.
     * @param queryArg2 value bound to the second argument parameter in the predicate.
     * @param queryArg3 value bound to the third argument parameter in the predicate.
     * @param queryArg4 value bound to the fourth argument parameter in the predicate.
     * @return iterator for the query result objects.
     * @throws MetaDataException - thrown if the object type definition is not existing
     */
    public abstract PageableIterator queryCustomObjects( String domainID,
                                                         String objectType,
                                                         String predicate,
                                                         Object queryArg1,
                                                         Object queryArg2,
                                                         Object queryArg3,
                                                         Object queryArg4 )
        throws MetaDataException;

    /**
     * Executes an OraQL query with five arguments and returns an iterator on the query result.
     *
     * @param domainID The domain ID the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @param queryArg1 value bound to the first argument parameter in the predicate.
     * @param queryArg2 value bound to the second argument parameter in the predicate.
     * @param queryArg3 value bound to the third argument parameter in the predicate.
     * @param queryArg4 value bound to the fourth argument parameter in the predicate.
     * @param queryArg5 value bound to the fifth argument parameter in the predicate.
     * @return iterator for the query result objects.
     * @throws MetaDataException - thrown if the object type definition is not existing
     */
    public abstract PageableIterator queryCustomObjects( String domainID,
                                                         String objectType,
                                                         String predicate,
                                                         Object queryArg1,
                                                         Object queryArg2,
                                                         Object queryArg3,
                                                         Object queryArg4,
                                                         Object queryArg5 )
        throws MetaDataException;

    /**
     * Executes an OraQL query with five arguments and returns an iterator on the query result.
     *
     * @param domain The domain the query runs in.
     * @param objectType The custom objects object type
     * @param predicate OraQL query predicate
     * @param queryArg1 value bound to the first argument parameter in the predicate.
     * @param queryArg2 value bound to the second argument parameter in the predicate.
     * @param queryArg3 value bound to the third argument parameter in the predicate.
     * @param queryArg4 value bound to the fourth argument parameter in the predicate.
     * @param queryArg5 value bound to the fifth argument parameter in the predicate.
     * @return iterator for the query result objects.
     * @throws MetaDataException - thrown if the object type definition is not existing
     */
    public abstract PageableIterator queryCustomObjects( Domain domain,
                                                         String objectType,
                                                         String predicate,
                                                         Object queryArg1,
                                                         Object queryArg2,
                                                         Object queryArg3,
                                                         Object queryArg4,
                                                         Object queryArg5 )
        throws MetaDataException;

    /**
     * Returns a single CustomObject matching the given query.
     * @param domain The domain the query runs in.
     * @param objectType The custom objects object type
     * @param predicate - the predicate for the query
     * @param queryArgs - values bound to the parameters in the predicate, in order
     *
     * @return existing CustomObject or null
     * @throws MetaDataException - thrown if the object type definition is not existing
     */
    public abstract CustomObject queryCustomObject( Domain domain,
                                                    String objectType,
                                                    String predicate,
                                                    Object... queryArgs )
        throws MetaDataException;

    /**
     * Returns a single CustomObject matching the given query.
     * @param domainID The domain ID the query runs in.
     * @param objectType The custom objects object type
     * @param predicate - the predicate for the query
     * @param queryArgs - values bound to the parameters in the predicate, in order
     *
     * @return existing CustomObject or null
     * @throws MetaDataException - thrown if the object type definition is not existing
     */
    public abstract CustomObject queryCustomObject( String domainID,
                                                    String objectType,
                                                    String predicate,
                                                    Object... queryArgs )
        throws MetaDataException;
}
