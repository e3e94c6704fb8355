/*
 * JAXB root binding for the staging-configuration element, with one required staging-groups child.
 * The tree below it runs from staging-groups to staging-group, then to entities, then to table and
 * directory entries. As in the other bindings, the locator keeps the element's position in the
 * source document for later reporting.
 */
package com.dralelor.beehive.core.internal.staging.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 *
 * The root element of the customer staging configuration (everything below).
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

	"stagingGroups"

})
@XmlRootElement(name = "staging-configuration")
public class JAXStagingConfigurationElement implements Locatable {

	// Required child named staging-groups; it holds the list of staging-group elements.
	@XmlElement(name = "staging-groups", required = true)
	protected JAXStagingGroups stagingGroups;

	// Filled with the element's position during unmarshalling and never written to XML, as it is
	// transient.
	@XmlLocation
	@XmlTransient
	protected Locator locator;

	// getters and setters

	public JAXStagingGroups getStagingGroups() {
        return stagingGroups;
    }

    public void setStagingGroups(JAXStagingGroups value) {
    	stagingGroups = value;
    }

    // locatable implementation

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation( Locator newLocator ) {
        this.locator=newLocator;
    }
}
