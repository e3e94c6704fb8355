/*
 * Holds the data of one breakpoint: its name, the name of the pipeline it is attached to, the
 * PXIClient it belongs to and an integer state. The constructor sets all four, and the setters
 * replace them without any checks.
 */
package com.dralelor.beehive.core.internal.pxi;

/**
 * Lightweight representation of either an enabled or disabled breakpoint
 * 
 */
public class Breakpoint
{
    // Unique breakpoint name
    private String breakpointName = null;
    // PXIClient this breakpoint belongs to
    private PXIClient pxiClient = null;
    // Attached pipeline name
    private String pipelineName = null;

    // Possible breakpoint states
    public final static int BPS_DISABLED = 0x0001;
    /**
     * The state is stored exactly as given, with no range check. BPS_DISABLED (0x0001) is the only
     * named value here, and the default 0 lasts only until the constructor overwrites it.
     */
    private int state = 0;

    public Breakpoint(String breakpointName, String pipelineName,
                      PXIClient pxiClient, int state)
    {
        this.breakpointName = breakpointName;
        this.pipelineName = pipelineName;
        this.pxiClient = pxiClient;
        this.state = state;
    }

    public void setBreakpointName(String pName)
    {
        breakpointName = pName;
    }

    public String getBreakpointName()
    {
        return breakpointName;
    }

    public void setPXIClient(PXIClient pClient)
    {
        pxiClient = pClient;
    }

    public PXIClient getPXIClient()
    {
        return pxiClient;
    }

    public void setBreakpointState(int state)
    {
        this.state = state;
    }

    public int getBreakpointState()
    {
        return state;
    }

    public void setPipelineName(String pName)
    {
        pipelineName = pName;
    }

    public String getPipelineName()
    {
        return pipelineName;
    }
}
