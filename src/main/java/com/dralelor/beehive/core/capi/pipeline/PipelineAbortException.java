package com.dralelor.beehive.core.capi.pipeline;

/**
 * If aborted Pipeline is thrown, the PipelineProcessor will rollback the
 * current transaction if the pipeline executes in the context of a 
 * transaction. 
 *
 */
public class PipelineAbortException extends PipelineExecutionException
{
    /**
     * Same serialVersionUID value as its parent and sibling exceptions.
     */
    private static final long serialVersionUID = 1946412097L;
    
    /**
     * With no message, getMessage returns null, so log code must handle a null message.
     */
    public PipelineAbortException()
    {
        super();
    }
    
    /**
     * Create a PipelineExecution Exception with the given message. 
     * Rollback will be performed. 

     * @param aMessage Error message for the exception
     */
    public PipelineAbortException(String aMessage)
    {
        super(aMessage);
    }
    
}
