package com.dralelor.beehive.core.internal.lockmanager.dao;

/**
 * Thrown when the lock tables cannot be read or written as a lock operation requires.
 */
public class DaoException extends Exception
{
    /**
     * Exception is Serializable, and a fixed serialVersionUID keeps serialized instances readable
     * after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong
     */
    public DaoException(String message)
    {
        super(message);
    }

    /**
     * @param message what went wrong
     * @param cause the underlying exception
     */
    public DaoException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
