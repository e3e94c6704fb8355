/*
 * Lists the instance types the schema allows, and maps XML text to and from each constant by its
 * exact name.
 */
package com.dralelor.beehive.core.internal.migration.binding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for simpleType.InstanceType.
 */
@XmlType(name = "simpleType.InstanceType")
@XmlEnum
public enum SimpleTypeInstanceType {

    ALL,
    STG,
    DEV,
    PRD,
    SBX;

    public String value() {
        return name();
    }

    /**
     * Delegates to valueOf, so matching is case-sensitive: fromValue("dev") throws
     * IllegalArgumentException, and null throws NullPointerException.
     */
    public static SimpleTypeInstanceType fromValue(String v) {
        return valueOf(v);
    }

}
