/*
 * Maps the root "extensions" element and keeps all its children in one list in document order,
 * whatever their kind. The JAXB runtime records the element's position in the source XML in the
 * locator, which sourceLocation returns.
 */
package com.dralelor.component.foundation.internal.bmextensions.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "menuitemOrMenuactionOrDialogaction"
})
@XmlRootElement(name = "extensions")
public class Extensions implements Locatable
{

    // Each child element name selects the class it unmarshals to, so list entries must be told
    // apart with instanceof; e.g. a formextension child becomes a JAXFormExtension.
    @XmlElements({
        @XmlElement(name = "dialogaction", type = JAXDialogAction.class),
        @XmlElement(name = "formextension", type = JAXFormExtension.class),
        @XmlElement(name = "menuaction", type = JAXMenuAction.class),
        @XmlElement(name = "menuitem", type = JAXMenuItem.class)
    })
    protected List<Object> menuitemOrMenuactionOrDialogaction;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the menuitemOrMenuactionOrDialogaction property.
     *
     * 
     */
    public List<Object> getMenuitemOrMenuactionOrDialogaction() {
        // Created on first access, so the getter never returns null; with no setter, callers add
        // to or remove from the returned list directly.
        if (menuitemOrMenuactionOrDialogaction == null) {
            menuitemOrMenuactionOrDialogaction = new ArrayList<Object>();
        }
        return this.menuitemOrMenuactionOrDialogaction;
    }

	public Locator sourceLocation() {
		return locator;
	}

	public void setSourceLocation(Locator newLocator) {
		locator = newLocator;
	}

}
