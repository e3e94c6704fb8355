package com.dralelor.beehive.core.rapi.pipeline;

import java.io.Serializable;

/**
 * Describes a loop node in a pipeline. It has the input connectors "in" and
 * "loop" and the output connectors "next" and "do".
 */
public class DLoopNode extends DNode implements Serializable
{
    /**
     * Both keys are plain strings kept as given; null is allowed and is the initial value.
     */
    private String iteratorKey;
    private String elementKey;

    /**
     * Sets the iterator key.
     * 
     * @param value
     *            the iterator key.
     */
    public void setIteratorKey(String value)
    {
        iteratorKey = value;
    }

    /**
     * Returns the iterator key.
     * 
     * @return the iterator key.
     */
    public String getIteratorKey()
    {
        return iteratorKey;
    }

    /**
     * Sets the element key.
     * 
     * @param value
     *            the element key.
     */
    public void setElementKey(String value)
    {
        elementKey = value;
    }

    /**
     * Returns the element key.
     * 
     * @return the element key.
     */
    public String getElementKey()
    {
        return elementKey;
    }

    /**
     * Returns true because a loop node is entered both from "in" and from "loop", its back edge.
     */
    public boolean isMultipleInputNode()
    {
        return true;
    }

    public String[] getInputConnectorNames()
    {
        // The order is fixed: index 0 is "in" and index 1 is "loop". A new array is returned on
        // each call, so callers may change it.
        return new String[] { "in", "loop" };
    }

    public String[] getOutputConnectorNames()
    {
        // Index 0 is "next" and index 1 is "do", matching the connector names in the class
        // comment.
        return new String[] { "next", "do" };
    }
}
