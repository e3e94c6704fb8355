package com.dralelor.beehive.core.internal.search.binding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for simpleType.ColumnType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="simpleType.ColumnType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="string"/>
 *     &lt;enumeration value="int"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 * 
 */
@XmlType(name = "simpleType.ColumnType")
@XmlEnum
public enum SimpleTypeColumnType
{

    /**
     * enum constant
     */
    @XmlEnumValue("string")
    STRING("string"),

    /**
     * enum constant
     */
    @XmlEnumValue("int")
    INT("int");

    /**
     * This is the exact string used in the XML, which may differ from the constant's name.
     */
    private final String value;

    SimpleTypeColumnType(String v)
    {
        value = v;
    }

    /**
     * Gets the value of the enum object.
     */
    public String value()
    {
        return value;
    }

    /**
     * Returns the enum constant represented by the argument.
     * 
     * @param v
     *            value of the enum constant to return.
     * @return the enum constant for the value
     * @throws IllegalArgumentException
     *             when the value can't be resolved to an enum constant
     */
    public static SimpleTypeColumnType fromValue(String v)
    {
        // The match is exact and case-sensitive, so "INT" or " int" does not match. A null
        // argument matches no constant.
        for (SimpleTypeColumnType c : SimpleTypeColumnType.values())
        {
            if (c.value.equals(v))
            {
                return c;
            }
        }
        // An unmatched value, including null, ends in an IllegalArgumentException that carries the
        // rejected text.
        throw new IllegalArgumentException(v);
    }

}
