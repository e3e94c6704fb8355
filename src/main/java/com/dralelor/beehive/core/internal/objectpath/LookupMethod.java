package com.dralelor.beehive.core.internal.objectpath;

/**
 * The lookup method may be used to perform the lookup of a single part of an
 * object path, for example by method reflection or map access. 
 *
 */
public abstract class LookupMethod {

	/**
	 * Looks up one part of the object path which is given as an argument.
	 * @param context A context to store the lookup result.
	 * @param path The current part that should be looked up.
	 * @return The context holding the lookup result.
	 */
	public abstract LookupContext lookupObject(LookupContext context, ObjectPath path);

}
