package com.dralelor.beehive.core.internal.bos.pxi;

import java.io.Serializable;

/**
 * Serializable description of a pipeline breakpoint, transferred through the PXI service.
 */
public class BreakpointCtnr implements Serializable
{
    /** Class version UID */
    private static final long serialVersionUID = 1L;

    /** the name of the pipeline */
    private String pipelineName;

    /** the ID of the pipeline node the breakpoint is set on */
    private String nodeId;

    /** the breakpoint state */
    private int state;

    /**
     * Creates a filled container.
     */
    public BreakpointCtnr(String pipelineName, String nodeId, int state)
    {
        // No argument is checked, so nulls are stored. getBreakpoints fills the node ID from the
        // debugger's breakpoint name.
        this.pipelineName = pipelineName;
        this.nodeId = nodeId;
        // The state reaches the debugger unchanged when set; clearing ignores it.
        this.state = state;
    }

    /**
     * @return the name of the pipeline
     */
    public String getPipelineName()
    {
        return this.pipelineName;
    }

    /**
     * @return the ID of the pipeline node the breakpoint is set on
     */
    public String getNodeId()
    {
        return this.nodeId;
    }

    /**
     * @return the breakpoint state
     */
    public int getState()
    {
        return this.state;
    }
}
