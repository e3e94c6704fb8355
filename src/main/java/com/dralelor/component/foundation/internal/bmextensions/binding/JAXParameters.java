/*
 * Maps a "parameters" element holding an ordered list of parameter children, created on first
 * access and edited in place.
 */
package com.dralelor.component.foundation.internal.bmextensions.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "parameter"
})
@XmlRootElement(name = "parameters")
public class JAXParameters 
    implements Locatable
{

    // With field access and no annotation, the element name comes from the field, so children must
    // be named "parameter".
    protected List<JAXParameter> parameter;
    // Set by JAXB during unmarshalling; null for objects built in code.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the parameter property.
     * 
     */
    public List<JAXParameter> getParameter() {
        if (parameter == null) {
            parameter = new ArrayList<JAXParameter>();
        }
        return this.parameter;
    }

	public Locator sourceLocation() {
		return locator;
	}

	public void setSourceLocation(Locator newLocator) {
		locator = newLocator;
	}

}
