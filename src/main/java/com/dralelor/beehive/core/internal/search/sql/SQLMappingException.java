package com.dralelor.beehive.core.internal.search.sql;

/**
 * Checked exception for errors while building the mapping between SQL results and key or bean
 * classes.
 */
public class SQLMappingException extends Exception {
	/** The UID for this static final variable. */
	private static final long serialVersionUID = 1946412097L;

	/**
	 * Constructs a new SQLMappingException with null as its detail message.
	 */
	public SQLMappingException() {
		super();
	}

	/**
	 * Constructs a new SQLMappingException with the specified detail message.
	 * 
	 * @param msg
	 *            The message.
	 */
	public SQLMappingException(String msg) {
		super(msg);
	}

}
