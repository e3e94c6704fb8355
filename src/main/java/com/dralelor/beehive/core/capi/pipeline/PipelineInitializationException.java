package com.dralelor.beehive.core.capi.pipeline;

/**
 * This exception gets thrown if the initialization of a pipelet failed
 *
 */
public class PipelineInitializationException extends Exception
{
    /**
     * Shares this serialVersionUID value with other pipeline exceptions.
     */
    private static final long serialVersionUID = 1946412097L;

    /**
     * creates a pipeline initialization exception with the specified message.
     * @param aMessage the error message
     */
    public PipelineInitializationException(String aMessage)
    {
        super(aMessage);
    }

    /**
     * creates a pipeline initialization exception with the specified message and cause.
     */
    public PipelineInitializationException(String message, Throwable e) {
        super(message, e);
    }
}
