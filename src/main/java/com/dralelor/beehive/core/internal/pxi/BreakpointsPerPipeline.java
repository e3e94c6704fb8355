package com.dralelor.beehive.core.internal.pxi;

import com.dralelor.beehive.core.internal.pxi.util.XHashtable;

/**
 * Container for breakpoints to be set per pipeline
 * 
 */
public class BreakpointsPerPipeline
{
    private String pipelineName = null;
    private PXIClient client = null;
    /**
     * Maps node id to Breakpoint; the node id is the unique key, so adding a second breakpoint for
     * the same node replaces the earlier one.
     */
    private XHashtable breakpoints = null;

    public BreakpointsPerPipeline(String pName, PXIClient pClient)
    {
        // Store the associated pipeline name
        pipelineName = pName;
        // A back reference to the PXIClient by which the breakpoints are
        // entered in the table are installed
        client = pClient;
        // Breakpoints table per pipeline
        breakpoints = new XHashtable();
    }

    /**
     * Set the associated PXIClient for this breakpoint table
     * 
     * @param pClient
     */
    public void setClient(PXIClient pClient)
    {
        this.client = pClient;
    }

    public PXIClient getPXIClient()
    {
        return client;
    }

    public void setPipelineName(String pName)
    {
        pipelineName = pName;
    }

    public String getPipelineName()
    {
        return pipelineName;
    }

    /**
     * Replaces any breakpoint already registered for this node id.
     */
    public void addBreakpoint(String nodeId, Breakpoint bp)
    {
        breakpoints.put(nodeId, bp);
    }

    public Breakpoint getBreakpoint(String nodeId)
    {
        return (Breakpoint) breakpoints.get(nodeId);
    }

    /**
     * Returns an array typed as Breakpoint[] so the cast holds; it is empty when no breakpoints
     * are registered.
     */
    public Breakpoint[] getAllBreakpoints()
    {
        return (Breakpoint[]) breakpoints.toElementArray(Breakpoint.class);
    }

    /**
     * Returns the removed breakpoint, or null if the node had none.
     */
    public Breakpoint removeBreakpoint(String nodeId)
    {
        return (Breakpoint) breakpoints.remove(nodeId);
    }

    public void removeAllBreakpoints()
    {
        breakpoints.clear();
    }

    public boolean isNodeRegistered(String nodeId)
    {
        return breakpoints.containsKey(nodeId);
    }

    public boolean isBreakpointTableEmpty()
    {
        return breakpoints.isEmpty();
    }
}
