package com.dralelor.beehive.core.internal.url;

/** 
 * An exception thrown when updating a URL fails.
 */
public class UpdateURLException extends Exception
{
    /**
     * Creates a new <code>UpdateURLException</code> object with the specified
     * error code.
     *
     * @param errorCode     The error code.
     */
    public UpdateURLException(String errorCode)
    {
        super(errorCode);
    }

    /**
     * Creates a new <code>UpdateURLException</code> object with the specified
     * error code and parent exception.
     * @param errorCode     The error code.
     * @param throwable     The parent exception.
     */
    public UpdateURLException(String errorCode, Throwable throwable)
    {
        super(errorCode, throwable);
    }

    /**
     * The error code is the raw message passed to the constructor, before getMessage adds its
     * prefix.
     */
    public String getErrorCode()
    {
        return super.getMessage();
    }

    public String getMessage()
    {
        // For example, the code "E1" gives "Error code: E1".
        return "Error code: " + getErrorCode();
    }

    public String getLocalizedMessage()
    {
        return getMessage();
    }
}
