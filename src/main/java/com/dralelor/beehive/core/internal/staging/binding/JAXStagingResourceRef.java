/*
 * JAXB binding for a reference to a resource by name, used in a group's lock-resources list. The
 * only data is the required name attribute. The locator keeps the element's position in the
 * source.
 */
package com.dralelor.beehive.core.internal.staging.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 *
 * Class corresponding to the XML definition of "StagingResourceRef" in Staging
 * configurations.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StagingResourceRef")
public class JAXStagingResourceRef implements Locatable {

	/**
	 * Bound as an XML attribute named name, and marked required by the schema.
	 */
	@XmlAttribute(name = "name", required = true)
	protected String name;

	/**
	 * Holds the reference's source position, filled on unmarshalling and kept out of the XML.
	 */
	@XmlLocation
	@XmlTransient
	protected Locator locator;

	// getters and setters

    public String getName() {
        return name;
    }

    public void setName(String value) {
    	name = value;
    }

    // locatable implementation

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation( Locator newLocator ) {
        this.locator=newLocator;
    }
}
