/*
 * Holds the data describing one pipeline: the names of its start and end nodes, its DPipelineDesc
 * description and its DPipelineIdentifier, each set and read through plain accessors.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;

public class DPipelineInfo
    extends DObject
    implements Serializable
{
    private String[] startNodeNames;
    private String[] endNodeNames;
    public DPipelineDesc description;
    public DPipelineIdentifier pipelineIdentifier;

    public void setStartNodeNames(String[] startNodeNames)
    {
        // Keeps the caller's array itself, so later changes to it show through here; null is
        // stored as given.
        this.startNodeNames = startNodeNames;
    }

    public String[] getStartNodeNames()
    {
        return startNodeNames;
    }

    public void setEndNodeNames(String[] endNodeNames)
    {
        this.endNodeNames = endNodeNames;
    }

    public String[] getEndNodeNames()
    {
        return endNodeNames;
    }

    public void setDescription(DPipelineDesc description)
    {
        this.description = description;
    }

    public DPipelineDesc getDescription()
    {
        return description;
    }

    public void setPipelineIdentifier(DPipelineIdentifier pipelineIdentifier)
    {
        this.pipelineIdentifier = pipelineIdentifier;
    }

    public DPipelineIdentifier getPipelineIdentifier()
    {
        return pipelineIdentifier;
    }
}
