package com.dralelor.beehive.core.internal.objectpath;

import com.dralelor.beehive.core.capi.common.Manager;

/**
 * The ObjectPathMgr parses object paths like <code>myBook:image</code>
 * and looks them up starting from a root object by means of a lookup strategy.
 *
 */
public interface ObjectPathMgr extends Manager {

	/**
	 * The default registry name
	 */
	public static final String REGISTRY_NAME = "ObjectPathMgr";
	
	/**
	 * Queries the manager for a path. 
	 * @param root The start object for the lookup.
	 * @param strategy The strategy used to lookup the path.
	 * @param path The path to lookup.
	 * @return The found object or null if not found.
	 */
	public Object lookupObject(Object root, LookupStrategy strategy, String path);

	/**
	 * Queries the manager for a path. 
	 * @param root The start object for the lookup.
	 * @param strategy The strategy used to lookup the path.
	 * @param context The parsed path to lookup.
	 * @return The found object or null if not found.
	 */
	public Object lookupObject(Object root, LookupStrategy strategy, ObjectPath context);

	/**
	 * Parses a path and creates an internally used data structure.
	 * @param path The path to parse.
	 * @return The object path structure or null if an error occurred during the parsing.
	 */
	public ObjectPath parseObjectPath(String path);

}
