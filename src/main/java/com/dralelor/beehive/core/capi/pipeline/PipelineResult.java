package com.dralelor.beehive.core.capi.pipeline;

/**
 *
 * The PipelineResult interface designates access to the status and elements
 * returned from a pipeline execution.
 *
 */
public interface PipelineResult
{
    // The returned exception or null
    public Exception getException();

    // The dictionary with return key/values in the pipeline
    public PipelineDictionary getPipelineDictionary();

    // The name of the then reached Endpoint
    public String getEndName();

    /**
     * Indicates if the current pipeline returned with an exception.
     *
     * @return boolean
     */
    public boolean hasFinishedWithException();

    /**
     * Indicates if the current pipeline returned to an endpoint of the pipeline.
     *
     * @return boolean
     */
    public boolean hasFinishedWithEnd();

    /**
     * Indicates if the current pipeline returned to an stop node of the pipeline.
     *
     * @return boolean
     */
    public boolean hasFinishedWithStop();

    /**
     * Indicates if the current pipeline left the pipeline via an interaction node.
     *
     * @return boolean
     */
    public boolean hasFinishedWithInteraction();
}
