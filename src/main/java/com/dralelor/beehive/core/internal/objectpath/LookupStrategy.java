package com.dralelor.beehive.core.internal.objectpath;

/**
 * The lookup strategy may be used to perform the lookup of an entire object 
 * path, regardless of which type of objects occur in this path. The algorithm
 * to do this might vary and may use a configurable set of lookup methods. 
 * A lookup strategy may also call an arbitrary number of other strategies to
 * do the job.
 *
 */
public abstract class LookupStrategy {

	/**
	 * Performs the lookup by which the object path is started. 
	 * @param context A context for storing the lookup result.
	 * @param path The object path that should be looked up.
	 * @param end An optional path element that indicates the end of the path to lookup.
	 * @return The context holding the lookup result.
	 */
	public abstract LookupContext lookupObject(LookupContext context, ObjectPath path, ObjectPath end);
}
