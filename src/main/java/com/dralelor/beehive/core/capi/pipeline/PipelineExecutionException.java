package com.dralelor.beehive.core.capi.pipeline;

/**
 * The PipelineExecutionException aborts the current pipeline execution. A nested
 * exception may be included. Eventually an error pipeline will be executed,
 * if the pipeline was called using a call pipeline node.
 *
 */
public class PipelineExecutionException extends Exception
{
    /**
     * Shares this serialVersionUID value with its subclasses and siblings.
     */
    private static final long serialVersionUID = 1946412097L;

    /**
     * Location details are null until the processor sets them; the constructors do not fill them.
     */
    private String pipelineName;
    private String subPipelineName;
    private String nodeID;
    
    
    public PipelineExecutionException()
    {
        super();
    }
    
    /**
     * @param message
     */
    public PipelineExecutionException(String message)
    {
        super(message);
    }
    
    /**
     * @param message
     * @param previousException
     */
    public PipelineExecutionException(String message, Exception previousException)
    {
        super(message, previousException);
    }

    public String getPipelineName()
    {
        return pipelineName;
    }

    public void setPipelineName(String pipelineName)
    {
        this.pipelineName = pipelineName;
    }

    public String getNodeID()
    {
        return nodeID;
    }

    public void setNodeID(String nodeID)
    {
        this.nodeID = nodeID;
    }

    public String getSubPipelineName()
    {
        return subPipelineName;
    }

    public void setSubPipelineName(String subPipelineName)
    {
        this.subPipelineName = subPipelineName;
    }

}
