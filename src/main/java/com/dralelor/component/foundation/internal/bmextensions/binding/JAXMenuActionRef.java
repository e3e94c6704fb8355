/*
 * Maps a "menuaction-ref" element, which carries only a required action-id attribute, plus the
 * source position JAXB records when unmarshalling.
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
@XmlRootElement(name = "menuaction-ref")
public class JAXMenuActionRef implements Locatable
{

    /**
     * The XML name contains a hyphen, so it is given explicitly here, while the Java field uses
     * camel case.
     */
    @XmlAttribute(name = "action-id", required = true)
    protected String actionId;
    /**
     * Null unless filled during unmarshalling or by setSourceLocation.
     */
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the actionId property.
     *
     */
    public String getActionId() 
    {
        return actionId;
    }

    /**
     * Sets the value of the actionId property.
     *
     */
    public void setActionId(String value) 
    {
        this.actionId = value;
    }

	public Locator sourceLocation() {
		return locator;
	}

	public void setSourceLocation(Locator newLocator) {
		locator = newLocator;
	}

}
