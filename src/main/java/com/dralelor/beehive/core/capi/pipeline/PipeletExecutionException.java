package com.dralelor.beehive.core.capi.pipeline;

/**
 * This exception is thrown if the execution of a Pipelet fails.
 *
 */
public class PipeletExecutionException extends Exception
{
    /**
     * This serialVersionUID value also appears in several sibling exception classes.
     */
    private static final long serialVersionUID = 1946412097L;

    /**
     * Create a pipelet execution exception with the specified error message.
     * @param aMessage error message
     */
    public PipeletExecutionException(String aMessage)
    {
        super(aMessage);
    }
    /**
     * Creates a pipelet execution exception with the specified error message
     * and embedded exception.
     *
     * @param aMessage error message
     * @param e the exception thrown by the pipelet
     */
    public PipeletExecutionException(String aMessage, Throwable e)
    {
        super(aMessage, e);
    }
}
