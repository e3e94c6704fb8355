package com.dralelor.beehive.core.rapi.pipeline;

import java.io.Serializable;

/**
 * Pipeline node that jumps to a start node.
 */
public class DJumpNode extends DNode implements Serializable
{
    /**
     * Both fields stay null until set; the XML codec writes them even when null, with no null tag.
     */
    private String startNameRef;
    private String startNameKey;

    /**
     * Sets the name reference of the start node to jump to.
     * 
     * @param value
     *            the name reference of the start node.
     */
    public void setStartNameRef(String value)
    {
        startNameRef = value;
    }

    /**
     * Returns the name reference of the start node to jump to.
     * 
     * @return the name reference of the start node.
     */
    public String getStartNameRef()
    {
        return startNameRef;
    }

    /**
     * Sets the start name key.
     * 
     * @param value
     *            the start name key.
     */
    public void setStartNameKey(String value)
    {
        startNameKey = value;
    }

    /**
     * Returns the start name key.
     * 
     * @return the start name key.
     */
    public String getStartNameKey()
    {
        return startNameKey;
    }
}
