package com.dralelor.component.foundation.acl.objpermission.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * <p>
 * Java class for complexType.FunctionalPermissionDefinition complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "complexType.FunctionalPermissionDefinition", propOrder = {"description"})
public class JAXFunctionalPermissionDefinition implements Locatable {

    // Mapped as a child element, the only one named in propOrder, so it is written before nothing
    // else and read from element content, not an attribute.
    protected String description;
    // Required by the binding; marshalling output for an unset value depends on the JAXB runtime,
    // so callers should set it before writing.
    @XmlAttribute(name = "permission-id", required = true)
    protected String permissionId;
    // Takes only the enumerated values of SimpleTypePermissionScope; any other attribute text does
    // not map to a constant.
    @XmlAttribute(name = "permission-scope", required = true)
    protected SimpleTypePermissionScope permissionScope;

    /**
     * source location
     */
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the description property.
     *
     * @return possible object is {@link String }
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     *
     * @param value allowed object is {@link String }
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the permissionId property.
     *
     * @return possible object is {@link String }
     */
    public String getPermissionId() {
        return permissionId;
    }

    /**
     * Sets the value of the permissionId property.
     *
     * @param value allowed object is {@link String }
     */
    public void setPermissionId(String value) {
        this.permissionId = value;
    }

    /**
     * Gets the value of the permissionScope property.
     *
     * @return possible object is {@link SimpleTypePermissionScope }
     */
    public SimpleTypePermissionScope getPermissionScope() {
        return permissionScope;
    }

    /**
     * Sets the value of the permissionScope property.
     *
     * @param value allowed object is {@link SimpleTypePermissionScope }
     */
    public void setPermissionScope(SimpleTypePermissionScope value) {
        this.permissionScope = value;
    }

    /**
     * Returns instance of SAX Locator providing source location.
     */
    @Override
    public Locator sourceLocation() {
        return locator;
    }

    /**
     * Sets instance of SAX Locator providing source location.
     *
     * @param newLocator locator
     */
    public void setSourceLocation(Locator newLocator) {
        // Normally filled by the JAXB runtime through the XmlLocation field during unmarshalling;
        // setting it by hand only changes what sourceLocation reports.
        locator = newLocator;
    }
}
