package com.dralelor.beehive.core.internal.pipeline;

import java.io.Serializable;
import java.util.List;

/**
 * Cluster event of the pipeline system, for example "reloadPipelines", "reloadPipelineSets" or
 * "reloadPipelets", with the identifiers of the pipelines or pipeline sets it concerns (none for
 * all of them).
 */
public class PipelineEvent implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The type is fixed at construction; handleEvent treats "reloadPipelets" specially and any
     * other value as a pipeline reload.
     */
    private final String type;
    /**
     * Null means all. The event is serialized for the cluster, so this list and its elements must
     * be Serializable when the event is written.
     */
    private List<?> identifiers;

    /**
     * @param type the kind of event
     */
    public PipelineEvent(String type)
    {
        this.type = type;
    }

    /**
     * @return the kind of event
     */
    public String getType()
    {
        return type;
    }

    /**
     * @return the identifiers the event concerns, or null for all
     */
    public List<?> getIdentifiers()
    {
        return identifiers;
    }

    /**
     * @param identifiers the identifiers the event concerns, or null for all
     */
    public void setIdentifiers(List<?> identifiers)
    {
        this.identifiers = identifiers;
    }

    @Override
    public String toString()
    {
        return "PipelineEvent(" + type + ", " + identifiers + ")";
    }
}
