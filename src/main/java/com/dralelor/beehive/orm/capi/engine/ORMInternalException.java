package com.dralelor.beehive.orm.capi.engine;

/**
 * Unchecked exception for an inconsistent use of the engine, e.g. a secondary key query that
 * matches several rows or an attempt to change a primary key.
 */
public class ORMInternalException extends RuntimeException
{
    /**
     * Fixed serialization version for this exception class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with a message.
     *
     * @param message the message
     */
    public ORMInternalException(String message)
    {
        // Carries only a message; there is no constructor taking a cause.
        super(message);
    }
}
