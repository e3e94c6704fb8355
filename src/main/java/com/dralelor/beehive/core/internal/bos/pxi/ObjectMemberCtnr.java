package com.dralelor.beehive.core.internal.bos.pxi;

import java.io.Serializable;

/**
 * Serializable member of an object inspected in a halted pipeline's dictionary, transferred through the PXI service. Named members carry their name as key, the elements of arrays and lists "[i]"; "..." in all three fields stands for members left out.
 */
public class ObjectMemberCtnr implements Serializable
{
    /** Class version UID */
    private static final long serialVersionUID = 1L;

    /** the member key: a name, or "[i]" for the i-th element of an array or list */
    private String key;

    /** the value as text, empty where the inspection mode shows no value */
    private String toStringValue;

    /** the class name of the value, without "java.lang." */
    private String type;

    /**
     * Creates an empty container, filled through the setters.
     */
    public ObjectMemberCtnr()
    {
    }

    /**
     * Creates a filled container.
     */
    public ObjectMemberCtnr(String key, String toStringValue, String type)
    {
        // The key format is not checked here; any text, null included, is stored.
        this.key = key;
        this.toStringValue = toStringValue;
        // The "java.lang." prefix is not removed here, so whoever fills the container must pass
        // the short name: "java.lang.String" as "String", while "java.util.List" keeps its
        // package.
        this.type = type;
    }

    /**
     * @return the member key: a name, or "[i]" for the i-th element of an array or list
     */
    public String getKey()
    {
        return this.key;
    }

    /**
     * @param key the member key: a name, or "[i]" for the i-th element of an array or list
     */
    public void setKey(String key)
    {
        this.key = key;
    }

    /**
     * @return the value as text, empty where the inspection mode shows no value
     */
    public String getToStringValue()
    {
        return this.toStringValue;
    }

    /**
     * @param toStringValue the value as text, empty where the inspection mode shows no value
     */
    public void setToStringValue(String toStringValue)
    {
        // Null is stored as given; only the empty string marks a value the inspection mode hides.
        this.toStringValue = toStringValue;
    }

    /**
     * @return the class name of the value, without "java.lang."
     */
    public String getType()
    {
        return this.type;
    }

    /**
     * @param type the class name of the value, without "java.lang."
     */
    public void setType(String type)
    {
        this.type = type;
    }
}
