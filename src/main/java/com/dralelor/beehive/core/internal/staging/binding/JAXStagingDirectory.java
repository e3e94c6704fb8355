/*
 * JAXB binding for a staging directory entry, whose only data is the required path attribute. It
 * also keeps a locator holding the element's position in the parsed document.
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
 * Class corresponding to the XML definition of "StagingDirectory" in Staging
 * configurations.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StagingDirectory")
public class JAXStagingDirectory implements Locatable {

	/**
	 * Bound as an XML attribute, not as a child element, and marked required by the schema.
	 */
	@XmlAttribute(name = "path", required = true)
	protected String path;

	/**
	 * Records where the directory element appeared in the source; XmlTransient keeps it out of the
	 * output.
	 */
	@XmlLocation
	@XmlTransient
	protected Locator locator;

	// getters and setters

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
    	path = value;
    }

    // locatable implementation

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation( Locator newLocator ) {
        this.locator=newLocator;
    }
}
