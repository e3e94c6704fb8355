package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.internal.domain.SearchClient;

import java.util.Map;

import org.mozilla.javascript.Function;

/**
 * <p>
 * The system object query service provides methods to retrieve
 * system objects by object type and named query, within a site or a domain.
 * The optional parameters are passed on to the query.
 * </p>
 */
public interface SystemObjectQueryMgr extends Manager
{
    /**
     * The name exposed by Naming.
     */
    public static final String REGISTRY_NAME = "SystemObjectQueryMgr";

	
	/**
	 * Returns all the objects of the specified type.
	 */
	public  PageableIterator getAllSystemObjects(Domain d, String s);
	/**
	 * Site-scoped and domain-scoped overloads mirror each other throughout this interface.
	 */
	public  PageableIterator getAllSystemObjects(String siteID, String objectType);
	
	public PersistentObject getSystemObject(String siteID, String objectType, String aUUID);
    public PersistentObject getSystemObject(Domain pCXI, String objectType, String aUUID);


    /**
     * Single-object queries return one PersistentObject; the plural forms return a pageable
     * iterator.
     */
    public PersistentObject querySystemObject(String siteID, String objectType, String queryName, Object... optionalParameters);
    /**
     * Overloads with a SearchClient let the caller supply the parser used for the query.
     */
    public PersistentObject querySystemObject(String siteID, String objectType, String queryName, SearchClient parser, Object... optionalParameters);
    /**
     * Varargs make the String sortField overload compete with the plain one; a String first
     * argument binds here.
     */
    public PersistentObject querySystemObject(String siteID, String objectType, String queryName, String sortField, Object... optionalParameters);
    public PersistentObject querySystemObject(String siteID, String objectType, String queryName, String sortField, SearchClient parser,Object... optionalParameters);
	
	public PersistentObject querySystemObject(Domain d, String objectType, String queryName, Object... optionalParameters);
	public PersistentObject querySystemObject(Domain d, String objectType, String queryName, SearchClient parser, Object... optionalParameters);
	
	public  PageableIterator querySystemObjects(String siteID, String objectType, String queryName, Object... optionalParameters);
	public  PageableIterator querySystemObjects(String siteID, String objectType, String queryName,SearchClient parser, Object... optionalParameters);
	public  PageableIterator querySystemObjects(Domain domain,String objectType,String queryName, Object... optionalParameters);
	public  PageableIterator querySystemObjects(Domain domain,String objectType,String queryName,SearchClient parser, Object... optionalParameters);
	
	/**
	 * orderBy sets the sort of the returned results.
	 */
	public  PageableIterator queryAndSortSystemObjects(String siteID, String objectType, String queryName, String orderBy, Object... optionalParameters);
	public  PageableIterator queryAndSortSystemObjects(String siteID, String objectType, String queryName, String orderBy,SearchClient parser, Object... optionalParameters);
	public  PageableIterator queryAndSortSystemObjects(Domain dom, String objectType, String queryName, String orderBy,Object... optionalParameters);
	public  PageableIterator queryAndSortSystemObjects(Domain dom, String objectType, String queryName, String orderBy,SearchClient parser, Object... optionalParameters);	

	/**
	 * Parameters come as a map rather than varargs; s is passed in the object-type position.
	 */
	public PageableIterator queryAndSortSystemObjects(Domain d, String s, Map parameter, String sortColumn);
	public PageableIterator queryAndSortSystemObjects(Domain d, String s, Map parameter, String sortColumn, SearchClient parser);
	
	public PageableIterator queryAndSortSystemObjects(String siteID, String s, Map parameter, String sortColumn);
	public PageableIterator queryAndSortSystemObjects(String siteID, String s, Map parameter, String sortColumn, SearchClient parser);
	/**
	 *  Processes the objects selected by the named query with the given parameters, passing them
	 *  to the given callback.
	 * 
	 * @param siteID siteID to run the query within
	 * @param objectName type identifier of the system object
	 * @param queryName name of the named query to run
	 * @param parser to parse the query 
	 * @param fCallback JavaScript callback function
	 * @param optionalParameters optional parameters for the query and the callback
	 */
	 public void processSystemObjects(String siteID, String objectName, String queryName,SearchClient parser,
			 					        Function fCallback,Object[] optionalParameters);
}
