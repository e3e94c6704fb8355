package com.dralelor.beehive.core.internal.template;

import org.apache.jasper.JasperException;

/**
 * This exception type gets thrown if the execution of a servlet is aborted.
 */
public class ServletAbortException extends JasperException {
    /**
     * Serialization id.
     */
    private static final long serialVersionUID = 1946412097L;

    /**
     * Creates an instance of this class with the specified error
     * <code>message</code>.
     *
     * @param message The error message.
     */
    public ServletAbortException(final String message) {
        // Being a JasperException, it travels through the JSP layer's existing error paths.
        super(message);
    }

    /**
     * Creates an instance of this exception with the specified
     * <code>message</code> and <code>cause</code>.
     *
     * @param message The message.
     * @param cause   The cause of the exception.
     */
    public ServletAbortException(final String message,
                                 final Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates an instance of this exception with the specified
     * <code>cause</code>. <br/><br/>This instance will set the
     * message of the super class to the textual representation of the
     * <code>cause</code>.
     *
     * @param cause The cause of the exception.
     */
    public ServletAbortException(final Throwable cause) {
        super(cause);
    }
}
