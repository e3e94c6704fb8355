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
     * Equality and hashCode use both pipelineName and pipelineSetIdentifier. Two identifiers
     * with the same name but different pipeline sets are therefore not equal.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null || !(other instanceof DPipelineIdentifier)) {
            return false;
        }

        DPipelineIdentifier otherPipelineIdentifier = (DPipelineIdentifier) other;

        if (this.pipelineName == null) {
            if (otherPipelineIdentifier.getPipelineName() != null) {
                return false;
            }
        } else if (!this.pipelineName.equals(otherPipelineIdentifier.getPipelineName())) {
            return false;
        }

        if (this.pipelineSetIdentifier == null) {
            return otherPipelineIdentifier.getPipelineSetIdentifier() == null;
        }

        return this.pipelineSetIdentifier.equals(otherPipelineIdentifier.getPipelineSetIdentifier());
    }

    @Override
    public int hashCode() {
        // Uses 0 for a null field, so that it agrees with equals, which treats two null values as
        // equal.
        int result = (this.pipelineName == null) ? 0 : this.pipelineName.hashCode();

        return 31 * result + ((this.pipelineSetIdentifier == null) ? 0 : this.pipelineSetIdentifier.hashCode());
    }

    @Override
    public String toString() {
        // When either field is null it prints "null", for example "null defined in null".
        return this.pipelineName + " defined in " + this.pipelineSetIdentifier;
    }
}
