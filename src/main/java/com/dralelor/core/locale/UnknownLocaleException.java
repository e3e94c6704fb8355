package com.dralelor.core.locale;

/**
 * Thrown when a requested locale is not known.
 */
public class UnknownLocaleException extends RuntimeException
{
    /**
     * Fixed so that serialized exceptions can still be read after the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message the message
     */
    public UnknownLocaleException(String message)
    {
        super(message);
    }
}
