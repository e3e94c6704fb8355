package com.dralelor.component.foundation.capi.util;

/**
 * The interface for mapping objects.
 * 
 */
public interface ObjectMapper
{
	/**
	 * Resolve the given source to a target, which should be the input
	 * objects system representation. Returns a target objects or null
	 * if it can't be resolved. The source object is normally some element
	 * of a map or list which contains a reference to the target object.
	 * For example the source could be a product pointer built inside a
	 * list, and the targer would then be the product represented by this
	 * pointer, in the dralelor system. 
	 * 
	 * @param source Object an object to lookup the target object
	 * @return Object the target object or null if it can't be resolved,
	 *         or an exception could hamper resolution.
	 */
	public Object resolve(Object source);
}
