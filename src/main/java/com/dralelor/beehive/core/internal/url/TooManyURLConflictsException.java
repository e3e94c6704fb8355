package com.dralelor.beehive.core.internal.url;

/**
 * Exception to indicate that too many URL mapping conflicts occurred. Storefront URL entries could
 * not be added.
 */
public class TooManyURLConflictsException extends UpdateURLException
{
    /**
     * The error code that every instance of this exception hands to UpdateURLException.
     */
    public static final String UPDATE_URL_ERROR_CODE = "TooManyURLConflicts";

    public TooManyURLConflictsException()
    {
        super(UPDATE_URL_ERROR_CODE);
    }

    public TooManyURLConflictsException(Throwable throwable)
    {
        super(UPDATE_URL_ERROR_CODE, throwable);
    }
}
