package com.dralelor.beehive.core.internal.bos.pxi;

import java.io.Serializable;

/**
 * Serializable position of a halted pipeline, transferred through the PXI service.
 */
public class PositionCtnr implements Serializable
{
    /** Class version UID */
    private static final long serialVersionUID = 1L;

    /** the name of the pipeline */
    private String pipelineName;

    /** the ID of the node the pipeline halted at */
    private String nodeId;

    /** the ID of the node executed next */
    private String nextNodeId;

    /**
     * Creates a filled container.
     */
    public PositionCtnr(String pipelineName, String nodeId, String nextNodeId)
    {
        // Values are stored as given, without checks, so any of them may be null and the getters
        // return them unchanged.
        this.pipelineName = pipelineName;
        this.nodeId = nodeId;
        // Nothing here ties the next node to the halted node, so the two IDs may be equal.
        this.nextNodeId = nextNodeId;
    }

    /**
     * @return the name of the pipeline
     */
    public String getPipelineName()
    {
        return this.pipelineName;
    }

    /**
     * @return the ID of the node the pipeline halted at
     */
    public String getNodeId()
    {
        return this.nodeId;
    }

    /**
     * @return the ID of the node executed next
     */
    public String getNextNodeId()
    {
        return this.nextNodeId;
    }
}
