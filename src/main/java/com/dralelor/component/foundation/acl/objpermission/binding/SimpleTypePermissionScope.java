package com.dralelor.component.foundation.acl.objpermission.binding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for simpleType.PermissionScope.
 * <p>
 * The following schema fragment specifies the expected content contained within this class. <simpleType name="simpleType.PermissionScope"> <restriction base="{http://www.w3.org/2001/XMLSchema}string">
 * <enumeration value="Site"/> <enumeration value="Organization"/> </restriction> </simpleType>
 */
@XmlType(name = "simpleType.PermissionScope")
@XmlEnum
public enum SimpleTypePermissionScope {

    @XmlEnumValue("Site")
    SITE("Site"), @XmlEnumValue("Organization")
    ORGANIZATION("Organization");
    private final String value;

    SimpleTypePermissionScope(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive against the XML text, so "site" does not match SITE.
     */
    public static SimpleTypePermissionScope fromValue(String v) {
        for (SimpleTypePermissionScope c : SimpleTypePermissionScope.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Thrown for null as well as unknown text, since no constant's value equals null.
        throw new IllegalArgumentException(v);
    }

}
