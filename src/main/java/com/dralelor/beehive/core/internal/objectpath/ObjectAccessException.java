package com.dralelor.beehive.core.internal.objectpath;

/**
 * Exception that is used to signal certain accesses that are not allowed for scripting objects 
 *
 */
public class ObjectAccessException extends RuntimeException {
	
	private static final long serialVersionUID = 1946412097L;

	/**
	 * Package-private: only code in this package raises access violations.
	 */
	ObjectAccessException(String msg) {
		super(msg);
	}
}
