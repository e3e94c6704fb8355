/*
 * JAXB binding for a foreign-key mapping: a source element and then a target element, both
 * required, in that order. Field access means JAXB reads and writes the fields directly, not
 * through the getters. The locator records where the element appeared in the parsed document and
 * is exposed through the Locatable methods.
 */
package com.dralelor.beehive.core.internal.staging.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 *
 * Class corresponding to the XML definition of "ForeignKeyMapping" in Staging
 * configurations.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ForeignKeyMapping", propOrder = {

	"source",
	"target"

})
public class JAXForeignKeyMapping implements Locatable {

	@XmlElement(required = true)
	protected String source;
	@XmlElement(required = true)
	protected String target;

	// XmlTransient keeps the locator out of the XML, and XmlLocation has the unmarshaller fill it
	// with the element's position.
	@XmlLocation
	@XmlTransient
	protected Locator locator;

	// getters and setters

    public String getSource() {
        return source;
    }

    public void setSource(String value) {
    	source = value;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String value) {
    	target = value;
    }

    // locatable implementation

    public Locator sourceLocation() {
        return locator;
    }

    // Replaces the position returned by sourceLocation.
    public void setSourceLocation( Locator newLocator ) {
        this.locator=newLocator;
    }
}
