package com.dralelor.beehive.orm.capi.common;

/**
 * Unchecked exception for failures of the ORM engine (SQL errors, duplicate keys, mapping errors).
 */
public class ORMException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with a message.
     *
     * @param message the message
     */
    public ORMException(String message)
    {
        super(message);
    }

    /**
     * Creates the exception with a message and a cause.
     *
     * @param message the message
     * @param cause the cause
     */
    public ORMException(String message, Throwable cause)
    {
        // The cause keeps the underlying failure, such as the SQL error, in the stack trace. Being
        // unchecked, the exception needs no throws clause.
        super(message, cause);
    }
}
