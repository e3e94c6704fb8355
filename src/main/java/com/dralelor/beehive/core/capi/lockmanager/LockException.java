package com.dralelor.beehive.core.capi.lockmanager;

/**
 * Indicates that a lock request could not be processed: no or invalid resources, an invalid lock
 * group or request, or a failure of the lock store or of the thread that processed the request.
 */
public class LockException extends Exception
{
    /**
     * Fixed serial version, so serialized instances stay readable across builds while the class's
     * form is unchanged.
     */
    private static final long serialVersionUID = 1946412097L;

    /**
     * Create a LockException with the given text.
     * @param message The text of the exception.
     */
    public LockException( String message )
    {
        super( message );
    }

    /**
     * Create a LockException caused by another exception.
     * @param cause The cause of the exception.
     */
    public LockException( Throwable cause )
    {
        // The message becomes cause.toString(), or null when cause is null.
        super( cause );
    }
}
