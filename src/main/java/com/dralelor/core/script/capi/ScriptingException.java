package com.dralelor.core.script.capi;

/**
 * Thrown when a script cannot be loaded or run: a missing script or function, a wrong parameter,
 * a timeout or a quota exceeded.
 */
public class ScriptingException extends RuntimeException
{
    /**
     * Unchecked, so the engine and its callers can throw it without declaring it.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message the message
     */
    public ScriptingException(String message)
    {
        super(message);
    }

    /**
     * @param message the message
     * @param cause the cause
     */
    public ScriptingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
