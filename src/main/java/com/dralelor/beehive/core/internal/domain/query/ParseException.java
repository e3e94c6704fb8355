package com.dralelor.beehive.core.internal.domain.query;

/**
 * Thrown by {@link QLParser} when the query text does not follow the query language grammar, or
 * holds a character no token of the language starts with.
 */
public class ParseException extends Exception
{
    /**
     * Fixed so serialized instances stay readable across builds as long as the class keeps its
     * fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a <code>ParseException</code> with message.
     *
     * @param message
     *            the error message, naming the offending token and its position
     */
    public ParseException(String message)
    {
        super(message);
    }

    /**
     * Constructs a <code>ParseException</code> with message and causing exception.
     *
     * @param message
     *            the error message
     * @param cause
     *            the initial throwable, e.g. a failure reading the query text
     */
    public ParseException(String message, Throwable cause)
    {
        // QLParser uses this form when the query text could not be read from its reader.
        super(message, cause);
    }
}
