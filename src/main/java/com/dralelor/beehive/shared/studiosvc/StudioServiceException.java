package com.dralelor.beehive.shared.studiosvc;

/**
 * Exception thrown when an operation fails to complete normally.
 */
public class StudioServiceException extends Exception
{

    /**
     * Fixed serial version so serialized instances stay compatible when this class changes.
     */
    private static final long serialVersionUID = 5770744401898973218L;

    /**
     * Standard exception constructor with message.
     * @param s
     *            error message.
     */
    public StudioServiceException(String s) {
        super(s);
    }

    
    /**
     * Standard exception constructor with message and cause.
     * @param s
     *            error message.
     * @param thrwbl
     *            the cause.
     */
    public StudioServiceException(String s, Throwable thrwbl) {
        super(s, thrwbl);
    }    
}
