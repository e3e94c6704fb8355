/*
 * Maps a "formextension" element: a required id attribute plus a list of valueinput children, each
 * of which a ValueInput can wrap. The element's position in the source XML is kept in the locator.
 */
package com.dralelor.component.foundation.internal.bmextensions.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "valueinput"
})
@XmlRootElement(name = "formextension")
public class JAXFormExtension 
    implements Locatable
{

    // Children are kept in document order; the required flag describes the XML, while the field
    // itself starts out null.
    @XmlElement(required = true)
    protected List<JAXValueInput> valueinput;
    @XmlAttribute(name = "id", required = true)
    protected String id;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the valueinput property.
     * 
     */
    public List<JAXValueInput> getValueinput() {
        // Created lazily, so callers get an empty list rather than null and add entries to it
        // directly.
        if (valueinput == null) {
            valueinput = new ArrayList<JAXValueInput>();
        }
        return this.valueinput;
    }

    /**
     * Gets the value of the id property.
     * 
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     */
    public void setId(String value) {
        this.id = value;
    }

	public Locator sourceLocation() {
		return locator;
	}

	public void setSourceLocation(Locator newLocator) {
		locator = newLocator;
	}

}
