package com.dralelor.beehive.core.internal.objectpath;

import com.dralelor.beehive.orm.capi.common.ORMObjectReference;

import java.lang.reflect.Method;

/**
 * This object may be passed to the object path lookup method in order 
 * to return additional information.
 *
 */
public class LookupContext {

	//the root object that was used to start the lookup
	private Object root;
	private LookupStrategy rootStrategy;
	
	//the current result that was found
	private Object current;
	
	//switch set to true when lookup is finished
	//can be used within lookup strategies to terminate current lookup
	private boolean finished;

	//indicates that a method could be found but its result is null
	private boolean failed = false;
	
	//the method that was found by reflection if any
	private Method method;

	//the object path that is used
	private ObjectPath path;

	/**
	 * Create a new context to store information for the lookup process.
	 * @param root The root object that should be looked up.
	 * @param rootStrategy The strategy which is used to lookup all objects.
	 * @param path The object path that is used.
	 */
	public LookupContext(Object root, LookupStrategy rootStrategy, ObjectPath path) {
		// Fields must be set before setCurrent, because its access check reads path.
		this.root = root;
		this.rootStrategy = rootStrategy;
		this.path = path;
		// The root object goes through the same access check as every later result, so a
		// disallowed root throws from the constructor.
		setCurrent(root);
	}

	/**
	 * Mark the lookup as finished. Further processing of the path should be terminated.
	 */
	public void setFinished() {
		this.finished = true;
	}
	
	/**
	 * Checks if lookup has been marked as finished.
	 * @return True if the lookup should be terminated.
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * Store the current object.
	 * @param current The current object or null if none could be found.
	 * @throws ObjectAccessException If the current execution isn't allowed to use this object.
	 */
	public void setCurrent(Object current) {
		// Null means "not found" and skips the check; any non-null value may throw
		// ObjectAccessException.
		if (current != null) {
			LookupAccessControl.checkObject(current, path);
		}
		this.current = current;
	}
	
	/**
	 * Returns the current object or null if none could be found.
	 * @return The current object or null.
	 */
	public Object getCurrent() {
		// Stored objects are re-attached on every read, so callers get an attached ORM object
		// rather than the raw stored reference.
		return ORMObjectReference.attach(current,ORMObjectReference.ORMOBJECTS_ONLY_FILTER);
	}

	/**
	 * Store the current method that was found by reflection.
	 * @param method The method or null if none was found.
	 */
	public void setMethod(Method method) {
		this.method = method;
	}
	
	/**
	 * Returns the current method that was found or null if none.
	 * @return The current method or null.
	 */
	public Method getMethod() {
		return method;
	}

	/**
	 * Returns the root object from where the lookup was started.
	 * @return The root object.
	 */
	public Object getRoot() {
		// Same re-attachment as getCurrent, applied to the root used for argument lookups.
		return ORMObjectReference.attach(root,ORMObjectReference.ORMOBJECTS_ONLY_FILTER);
	}
	
	/**
	 * Returns the strategy which is used to lookup all objects.
	 * @return The root objects strategy.
	 */
	public LookupStrategy getRootStrategy() {
		return rootStrategy;
	}

	/**
	 * Mark the lookup as failed, i.e. a method was found but returned null.
	 */
	public void setFailed() { failed = true; }
	
	/**
	 * Checks if lookup has failed.
	 * @return True if the lookup has failed.
	 */
	public boolean hasFailed() {
		return failed;
	}
	
}
