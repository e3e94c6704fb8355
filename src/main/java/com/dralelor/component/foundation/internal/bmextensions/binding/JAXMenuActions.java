/*
 * Maps a "menuactions" element that wraps an ordered list of menuaction-ref children. The list is
 * created on first access and edited in place, since there is no setter.
 */
package com.dralelor.component.foundation.internal.bmextensions.binding;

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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "menuactionRef"
})
@XmlRootElement(name = "menuactions")
public class JAXMenuActions implements Locatable
{

    // The explicit name is needed because "menuaction-ref" differs from the field name; each child
    // unmarshals to a JAXMenuActionRef.
    @XmlElement(name = "menuaction-ref", required = true)
    protected List<JAXMenuActionRef> menuactionRef;
    @XmlLocation
    @XmlTransient
    protected Locator locator;
    /**
     * Gets the value of the menuactionRef property.
     *
     */
    public List<JAXMenuActionRef> getMenuactionRef() 
    {
        // Lazy creation keeps the getter from ever returning null.
        if (menuactionRef == null) 
        {
            menuactionRef = new ArrayList<JAXMenuActionRef>();
        }
        return this.menuactionRef;
    }

	public Locator sourceLocation() {
		return locator;
	}

	public void setSourceLocation(Locator newLocator) {
		locator = newLocator;
	}

}
