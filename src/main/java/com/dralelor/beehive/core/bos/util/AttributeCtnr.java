package com.dralelor.beehive.core.bos.util;

/**
 * Attribute contains key-values pairs of non-localized and local-specific data
 * in String format. It provides information about the type the value represents
 * (integer, String or double), and also corresponding typed values.
 */
public class AttributeCtnr extends EntityStateCtnr
{
    /**
     * The same serialVersionUID value is used by several containers in this package.
     */
    private static final long serialVersionUID = 1946412097L;

    private boolean localized = false;
    private String name = null;
    /**
     * A new attribute is typed as a string until setType is called; setType does not check the
     * value against the TYPE_ constants.
     */
    private int type = TYPE_STRING;
    private String value = null;
    private String[] values = null;

    /**
     * Attribute with an unknown type
     */
    public static final int TYPE_UNKNOWN = 0;
    /**
     * Attribute with an integer type
     */
    public static final int TYPE_INTEGER = 1;
    /**
     * Attribute with a double type
     */
    public static final int TYPE_DOUBLE = 2;
    /**
     * Attribute with a String type
     */
    public static final int TYPE_STRING = 3;

    /**
     * Constructor.
     */
    public AttributeCtnr()
    {
    }

    /**
     * Return if attribute is localized or not.
     * 
     * @return boolean
     */
    public boolean isLocalized()
    {
        return localized;
    }

    /**
     * Return the name of the attribute.
     * 
     * @return String
     */
    public String getName()
    {
        return name;
    }

    /**
     * Return the type of the attribute.
     * 
     * @return int
     */
    public int getType()
    {
        return type;
    }

    /**
     * Return the value of the attribute.
     * 
     * @return String
     */
    public String getValue()
    {
        // A missing value is reported as an empty string, so the typed getters below never see
        // null.
        return (value == null) ? "" : value;
    }

    /**
     * Return the value of the attribute as Double.
     * 
     * @return Double
     */
    public Double getDoubleValue()
    {
        try
        {
            // An unset or non-numeric value lands here; new Double("") throws
            // NumberFormatException, so it yields 0.
            return new Double(getValue());
        }
        catch (NumberFormatException ex)
        {
            // Parse failures are not reported, so a stored "0" and an unparsable value both come
            // back as 0.
            return new Double(0);
        }
    }

    /**
     * Return the value of the attribute as Integer.
     * 
     * @return Integer
     */
    public Integer getIntValue()
    {
        try
        {
            // Decimal text such as "1.5" does not parse as an Integer and falls back to 0, as do
            // values outside the int range.
            return new Integer(getValue());
        }
        catch (NumberFormatException ex)
        {
            return new Integer(0);
        }
    }

    /**
     * Return the value of the attribute as String.
     * 
     * @return String
     */
    public String getStringValue()
    {
        return getValue();
    }

    /**
     * Returns the multiple values of the attribute as String array.
     * 
     * @return String[]
     */
    public String[] getValues()
    {
        return values;
    }

    /**
     * Set up the localization information of the attribute.
     * 
     * @param value boolean
     */
    public void setLocalized(boolean value)
    {
        localized = value;
    }

    /**
     * Set up the name of the attribute.
     * 
     * @param value String
     */
    public void setName(String value)
    {
        name = value;
    }

    /**
     * Set up the type information of the attribute.
     * 
     * @param value int
     */
    public void setType(int value)
    {
        type = value;
    }

    /**
     * Set up the value of the attribute as a generic object.
     * 
     * @param value Object
     */
    public void setValue(Object value)
    {
        // Passing null leaves the previous value in place, so setValue cannot clear a value once
        // it is set.
        if (value != null)
        {
            this.value = value.toString();
        }
    }

    /**
     * Set up the values of the attribute as String array.
     * 
     * @param values String[]
     */
    public void setValues(String[] values)
    {
        // The single value and this array are stored independently; setting one does not change
        // the other.
        this.values = values;
    }
}
