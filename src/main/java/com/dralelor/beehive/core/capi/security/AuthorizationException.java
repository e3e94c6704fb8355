package com.dralelor.beehive.core.capi.security;

/**
 * Exception thrown when the given user causes an action that
 * requires more privileges.
 *
 */
public class AuthorizationException extends Exception {

    /**
     * This is a checked exception, so callers must catch or declare it.
     */
    private static final long serialVersionUID = 1946412097L;


    /**
     * Create a new AuthorizationException with the empty message.
     */
    public AuthorizationException() {
        // Uses an empty message, so getMessage() returns "" and not null.
        this("");
    }

    /**
     * Create a new AuthorizationException with the specified message.
     *
     * @param message The message of the exception.
     */
    public AuthorizationException(String message) {
        super(message);
    }
}
