package com.dralelor.beehive.core.internal.objectpath;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implementation of the object path manager.
 *
 */
public class ObjectPathMgrImpl extends ManagerImpl implements ObjectPathMgr {

	//cache of object paths
	private final Map<String,ObjectPath> pathCache = new ConcurrentHashMap<>();
	
	//singleton
	private static final ObjectPathMgr instance = new ObjectPathMgrImpl();
	
	/**
	 * Hide the default constructor.
	 */
	private ObjectPathMgrImpl() {
	}
	
	/**
	 * Returns the object path manager.
	 * @return The managers singleton instance.
	 */
	public static ObjectPathMgr getInstance() {
		return instance;
	}
	
	/**
	 * Performs a lookup of an object path using the lookup strategy.
	 * @param root The start object for the lookup.
	 * @param strategy The lookup strategy.
	 * @param path The complete object path.
	 * @return The object that represents the lookup result.
	 */
	@Override
	public Object lookupObject(Object root, LookupStrategy strategy, String path) {
		Object result = null;
		// An invalid path yields null from parsing and so a null result, never an exception.
		ObjectPath opa = parseObjectPath(path);
		if (opa != null) {
			result = lookupObject(root, strategy, opa);
		}
		return result;
	}

	/**
	 * Performs a lookup of an object path using the lookup strategy.
	 * @param root The start object for the lookup.
	 * @param strategy The lookup strategy.
	 * @param context The parsed object path. 
	 * @return The object that represents the lookup result.
	 */
	@Override
	public Object lookupObject(Object root, LookupStrategy strategy, ObjectPath context) {
		// The end argument is null, so the strategy walks to the end of the path.
		LookupContext lctx = new LookupContext(root, strategy, context);
		lctx = strategy.lookupObject(lctx, context, null);
		return lctx.getCurrent();
	}

	/**
	 * Performs a parsing of an object path and returns the internally used structure.
	 * @param path A valid object path.
	 * @return The object path that was created, or null if the path is invalid.
	 */
	@Override
	public ObjectPath parseObjectPath(String path) {
		try {
			// Cached instances are shared across callers, so a setRestricted call on one affects
			// every later user of the same string. Two threads may both parse a miss; the later
			// put wins.
			ObjectPath opa = pathCache.get(path);
			if (opa == null) {
				opa = new ObjectPath(path);
				pathCache.put(path, opa);
			}
			return opa;
		}
		catch (IllegalArgumentException ie) {
			// Parse errors are logged and turned into null, matching the interface contract.
			Logger.log(
					LogScope.ERROR, 
					"core", 
					this, 
					"core.Exception", 
					ie 
			);
			return null;
		}
	}
}
