package com.dralelor.beehive.core.internal.cache;

/**
 * Checked exception for invalid or late changes to the set of entity names in a CacheEventHelper.
 */
public class CacheEventHelperException extends Exception
{
    private static final long serialVersionUID = -7100490917745001768L;

    /**
     * Constructs an <code>CacheEventHelperException</code> with
     * <code>null</code> as its error detail message.
     */
    public CacheEventHelperException()
    {
        super();
    }

    /**
     * Constructs an <code>CacheEventHelperException</code> with the
     * specified detail message.
     *
     * @param message
     * The detail message (which is saved for later retrieval by
     * the {@link #getMessage()} method).
     */
    public CacheEventHelperException(String message)
    {
        super(message);
    }

    /**
     * Constructs an <code>CacheEventHelperException</code> with the
     * specified cause and a detail message of (cause == null
     * ? null : cause.toString()) (which typically contains the
     * class and detail message of cause).
     *
     * @param cause
     * the cause (which is saved for later retrieval by the
     * {@link #getCause()} method). (A <tt>null</tt> value
     * is permitted, and indicates that the cause is
     * nonexistent or unknown.)
     */
    public CacheEventHelperException(Throwable cause)
    {
        super(cause);
    }

    /**
     * Constructs an <code>CacheEventHelperException</code> with the
     * specified detail message and cause.
     *
     * <p> Note that the detail message associated with <code>cause</code> is not
     * automatically incorporated into this exception's detail
     * message.
     *
     * @param message
     * the detail message (which is saved for later retrieval
     * by the {@link #getMessage()} method).
     *
     * @param cause
     * the cause (which is saved for later retrieval by the
     * {@link #getCause()} method). (A <tt>null</tt> value is
     * permitted, and indicates that the cause is nonexistent or
     * unknown.)
     */
    public CacheEventHelperException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
