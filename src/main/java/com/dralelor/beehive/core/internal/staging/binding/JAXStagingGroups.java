/*
 * JAXB binding for the staging-groups element, a wrapper around a list of staging-group entries.
 * The list is created lazily, and its getter is the only way to read or change it. The locator
 * keeps the element's position in the parsed document.
 */
package com.dralelor.beehive.core.internal.staging.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 *
 * Class corresponding to the XML definition of "StagingGroups" in Staging
 * configurations.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StagingGroups", propOrder = {

	"stagingGroup"

})
public class JAXStagingGroups implements Locatable {

	// Each staging-group child becomes one list entry, in document order.
	@XmlElement(name = "staging-group")
	protected List<JAXStagingGroup> stagingGroup;

	@XmlLocation
	@XmlTransient
	protected Locator locator;

	// getters and setters

	public List<JAXStagingGroup> getStagingGroup() {
		// Creates an empty list on first call, so callers get a live list that is never null and
		// add to it directly.
		if (null == stagingGroup) {
			stagingGroup = new ArrayList<JAXStagingGroup>();
		}
		return stagingGroup;
	}

   // locatable implementation

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation( Locator newLocator ) {
        this.locator=newLocator;
    }
}
