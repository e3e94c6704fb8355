package com.dralelor.core.locale;

/**
 * Thrown when a requested locale is known but not supported or not activated in the current context (site).
 */
public class UnsupportedLocaleException extends RuntimeException
{
    /**
     * Fixed so that serialized exceptions can still be read after the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message the message
     */
    public UnsupportedLocaleException(String message)
    {
        super(message);
    }
}
