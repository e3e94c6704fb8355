package com.dralelor.component.foundation.acl.objpermission.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * <p>
 * Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"functionalPermissionDefinition"})
@XmlRootElement(name = "functional-permission-definitions")
public class JAXFunctionalPermissionDefinitions implements Locatable {

    // Each repeated functional-permission-definition element becomes one list entry, in document
    // order.
    @XmlElement(name = "functional-permission-definition")
    protected List<JAXFunctionalPermissionDefinition> functionalPermissionDefinition;

    /**
     * source location
     */
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the functionalPermissionDefinition property.
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there
     * is not a <CODE>set</CODE> method for the functionalPermissionDefinition property.
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getFunctionalPermissionDefinition().add(newItem);
     * </pre>
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link JAXFunctionalPermissionDefinition }
     */
    public List<JAXFunctionalPermissionDefinition> getFunctionalPermissionDefinition() {
        // Created lazily so the getter never returns null, even when the document had no child
        // elements; callers add to this live list instead of replacing it.
        if (functionalPermissionDefinition == null) {
            functionalPermissionDefinition = new ArrayList<JAXFunctionalPermissionDefinition>();
        }
        return this.functionalPermissionDefinition;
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
        locator = newLocator;
    }
}
