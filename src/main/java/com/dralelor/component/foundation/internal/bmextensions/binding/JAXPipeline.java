/*
 * Maps a "pipeline" element whose only data is its required name attribute; the locator records
 * where the element appeared in the source XML.
 */
package com.dralelor.component.foundation.internal.bmextensions.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "pipeline")
public class JAXPipeline implements Locatable
{

    /**
     * Read into the field directly through field access; null until set or unmarshalled.
     */
    @XmlAttribute(name = "name", required = true)
    protected String name;
    /**
     * Null for objects built in code unless setSourceLocation is called.
     */
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the name property.
     *
     */
    public String getName() 
    {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     */
    public void setName(String value) 
    {
        this.name = value;
    }

	public Locator sourceLocation() {
		return locator;
	}

	public void setSourceLocation(Locator newLocator) {
		locator = newLocator;
	}

}
