/*
 * JAXB binding for a group's lock-resources element, holding a list of resource references.
 * Without an XmlElement annotation, each entry's element name defaults to resource. The list is
 * created lazily, and the locator keeps the element's source position.
 */
package com.dralelor.beehive.core.internal.staging.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 *
 * Class corresponding to the XML definition of "StagingResources" in Staging
 * configurations.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StagingResources", propOrder = {

	"resource"

})
public class JAXStagingResources implements Locatable {

	// Each entry names one resource; duplicates are kept as they appear, since nothing here
	// filters them.
	protected List<JAXStagingResourceRef> resource;

	@XmlLocation
	@XmlTransient
	protected Locator locator;

	// getters and setters

	public List<JAXStagingResourceRef> getResource() {
		// Creates an empty list on first call, so the result is never null and callers add to it
		// directly.
		if (null == resource) {
			resource = new ArrayList<JAXStagingResourceRef>();
		}
		return resource;
	}

   // locatable implementation

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation( Locator newLocator ) {
        this.locator=newLocator;
    }
}
