package com.dralelor.beehive.core.internal.quota.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * Fields bind directly; custom-action is a required child element and id a required attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "complexType.Quota", propOrder = {
        "customAction"
})
public class JAXQuota implements Locatable
{

    @XmlElement(name = "custom-action", required = true)
    protected String customAction;
    @XmlAttribute(name = "id", required = true)
    protected String id;

    // Holds the source position filled in during unmarshalling, for pointing errors at a place in
    // the file; it is not written out.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the customAction property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCustomAction() {
        return customAction;
    }

    /**
     * Sets the value of the customAction property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCustomAction(String value) {
        this.customAction = value;
    }

    /**
     * Gets the value of the id property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setId(String value) {
        this.id = value;
    }

    // Returns null for objects built in code instead of unmarshalled.
    public Locator sourceLocation() {
        return locator;
    }


    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }
}
