/*
 * A checked exception that keeps its message in its own field. getMessage returns the text passed
 * to the one-argument constructor, or null after the no-argument one.
 */
package com.dralelor.beehive.core.internal.pxi;

/**
 * Exception class definition for BO handler class(es)
 * 
 */
public class PXIBOHandlingException extends Exception {
	private static final long serialVersionUID = 1946412097L;

	String message = null;

    public PXIBOHandlingException() {
        super();
    }

    public PXIBOHandlingException(String message) {
        super();
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;


    }

}
