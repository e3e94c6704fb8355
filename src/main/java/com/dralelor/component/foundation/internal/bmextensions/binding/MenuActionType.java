package com.dralelor.component.foundation.internal.bmextensions.binding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The application a menu action belongs to; an absent type attribute is read as {@link #BM}.
 */
@XmlType(name = "MenuActionType")
@XmlEnum
public enum MenuActionType
{
    /** the Business Manager */
    BM;

    /**
     * @return the XML value
     */
    public String value()
    {
        return name();
    }

    /**
     * @param v the XML value
     * @return the constant of the value
     * @throws IllegalArgumentException if there is no such constant
     */
    public static MenuActionType fromValue(String v)
    {
        return valueOf(v);
    }
}
