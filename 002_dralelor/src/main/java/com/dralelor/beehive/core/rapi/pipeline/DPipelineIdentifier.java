package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;

/**
 * Names a pipeline together with the pipeline set that defines it.
 */
public class DPipelineIdentifier
    extends DObject
    implements Serializable
{
    /**
      * Pipeline Id
     */
    private String pipelineName;

    /**
      * Pipeline Container Id
     */
    public DPipelineSetIdentifier pipelineSetIdentifier;

    public void setPipelineName(String pipelineName)
    {
        this.pipelineName = pipelineName;
    }

    public String getPipelineName()
    {
        return pipelineName;
    }

    public void setPipelineSetIdentifier(DPipelineSetIdentifier pipelineSetIdentifier)
    {
        this.pipelineSetIdentifier = pipelineSetIdentifier;
    }

    public DPipelineSetIdentifier getPipelineSetIdentifier()
    {
        return pipelineSetIdentifier;
    }

    /**
     * Equality and hashCode use only pipelineName. Two identifiers with the same name but
     * different pipeline sets are therefore equal, and they collide as map keys.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null || !(other instanceof DPipelineIdentifier)) {
            return false;
        }

        DPipelineIdentifier otherPipelineIdentifier = (DPipelineIdentifier) other;

        if (this.pipelineName == null) {
            return otherPipelineIdentifier.getPipelineName() == null;
        }

        return this.pipelineName.equals(otherPipelineIdentifier.getPipelineName());
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null name, so that it agrees with equals, which treats two null names as
        // equal.
        if (this.pipelineName == null) {
            return 0;
        }

        return this.pipelineName.hashCode();
    }

    @Override
    public String toString() {
        // When either field is null it prints "null", for example "null defined in null".
        return this.pipelineName + " defined in " + this.pipelineSetIdentifier;
    }
}
