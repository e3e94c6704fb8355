package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;

/**
 * DPipeletSetInfo is the lightweight representation of the information of a pipelet set:
 * its name and its identifier.
 */
public class DPipeletSetInfo extends DObject implements Serializable {

    /**
     * Constructor.
     */
    public DPipeletSetInfo() {
    }


    /**
     * Set the name for this pipelet set.
     *
     * @param   name  A String.
     */
    public void setName(String name) {
        this.name = name;
    }


    /**
     * Get the name for this pipelet set.
     *
     * @return  String
     */
    public String getName() {
        return name;
    }


    /**
     * Set the pipelet set identifier for this pipelet set.
     *
     * @param   pipeletSetIdentifier  A DPipeletSetIdentifier.
     */
    public void setPipeletSetIdentifier(DPipeletSetIdentifier pipeletSetIdentifier) {
        this.pipeletSetIdentifier = pipeletSetIdentifier;
    }


    /**
     * Get the pipelet set identifier for this pipelet set.
     *
     * @return  DPipeletSetIdentifier
     */
    public DPipeletSetIdentifier getPipeletSetIdentifier() {
        return pipeletSetIdentifier;
    }


    private String name;
    /**
     * This field is public, so it can be set without going through the setter.
     */
    public DPipeletSetIdentifier pipeletSetIdentifier;
}
