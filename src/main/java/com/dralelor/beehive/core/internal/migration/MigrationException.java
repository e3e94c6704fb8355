package com.dralelor.beehive.core.internal.migration;

/**
 * Thrown when a migration definition (migration XML, database index definitions) cannot be read,
 * validated or applied.
 */
public class MigrationException extends Exception
{
    /**
     * Fixed at 1 so serialized instances stay readable across builds, as long as the class adds no
     * fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong
     */
    public MigrationException(String message)
    {
        super(message);
    }

    /**
     * @param cause the underlying exception
     */
    public MigrationException(Throwable cause)
    {
        super(cause);
    }

    /**
     * @param message what went wrong, or the resource it went wrong with
     * @param cause the underlying exception
     */
    public MigrationException(String message, Throwable cause)
    {
        // The message may be only a resource name, with the real error in the cause.
        super(message, cause);
    }
}
