package com.dralelor.beehive.core.bos.util;

import java.io.Serializable;

/**
 * Simple container for handling attributes in one string. New implementation
 * will use a vector of attribute container objects. But with this container we
 * should handle multiple getAttributes() refactorings.
 */
public class AttributesCtnr implements Serializable
{
    private static final long serialVersionUID = 1946412097L;

    /**
     * Attribute with an unknown type
     */
    public static final int TYPE_NONE = 0;
    /**
     * Attribute with an integer type
     */
    public static final int TYPE_INT = 1;
    /**
     * Attribute with a double type
     */
    public static final int TYPE_DOUBLE = 2;
    /**
     * Attribute with a String type
     */
    public static final int TYPE_STRING = 3;

    private String[] attributeNames = null;
    private int[] attributeTypes = null;
    private String[] attributeValues = null;

    /**
     * Constructor
     * 
     * @param names String[]
     * @param values String[]
     * @param types int[]
     */
    public AttributesCtnr(String[] names, String[] values, int[] types)
    {
        // The three arrays are stored as passed, without copies or length checks; callers keep
        // them index-aligned, so entry i of each describes one attribute.
        this.attributeNames = names;
        this.attributeValues = values;
        this.attributeTypes = types;
    }

    /**
     * Return attribute names array.
     * 
     * @return String[]
     */
    public String[] getAttributeNames()
    {
        return attributeNames;
    }

    /**
     * Return attribute types array.
     * 
     * @return int[]
     */
    public int[] getAttributeTypes()
    {
        return attributeTypes;
    }

    /**
     * Return attribute value array.
     * 
     * @return String[]
     */
    public String[] getAttributeValues()
    {
        return attributeValues;
    }
}
