package com.dralelor.component.foundation.internal.bmextensions.binding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * The value types of the input fields of a form extension.
 */
@XmlType(name = "simpleType.ValueInput.Type")
@XmlEnum
public enum SimpleTypeValueInputType
{
    @XmlEnumValue("string")
    STRING("string"),
    @XmlEnumValue("int")
    INT("int"),
    @XmlEnumValue("double")
    DOUBLE("double"),
    @XmlEnumValue("boolean")
    BOOLEAN("boolean"),
    @XmlEnumValue("date")
    DATE("date");

    private final String value;

    SimpleTypeValueInputType(String v)
    {
        value = v;
    }

    /**
     * @return the XML value, e.g. "string"
     */
    public String value()
    {
        return value;
    }

    /**
     * @param v the XML value, e.g. "string"
     * @return the constant of the value
     * @throws IllegalArgumentException if there is no such type
     */
    public static SimpleTypeValueInputType fromValue(String v)
    {
        for (SimpleTypeValueInputType c : SimpleTypeValueInputType.values())
        {
            if (c.value.equals(v))
            {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
