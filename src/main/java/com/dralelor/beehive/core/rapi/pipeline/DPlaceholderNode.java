/*
 * A DNode subclass that adds one mutable proposedPipeletName string with a plain getter and
 * setter.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import java.io.Serializable;

public class DPlaceholderNode extends DNode implements Serializable
{

    public void setProposedPipeletName(String proposedPipeletName)
    {
        this.proposedPipeletName = proposedPipeletName;
    }

    public String getProposedPipeletName()
    {
        return this.proposedPipeletName;
    }

    private String proposedPipeletName;

}
