/*
 * A checked exception with no members of its own beyond a fixed serialization ID.
 */
package com.dralelor.beehive.core.bos.util;

/**
 * Basic exception type 
 */
public class OCAException extends Exception {

	private static final long serialVersionUID = 1946412097L;

}
