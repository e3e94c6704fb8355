/*
 * JAXB binding for a wrapper of staging-table elements. Its single list is created lazily on first
 * access, and the locator keeps the element's source position.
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
 * Class corresponding to the XML definition of "StagingTables" in Staging
 * configurations.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StagingTables", propOrder = {

	"stagingTable"

})
public class JAXStagingTables implements Locatable {

	// Each staging-table child becomes one entry, in document order.
	@XmlElement(name = "staging-table")
	protected List<JAXStagingTable> stagingTable;

	@XmlLocation
	@XmlTransient
	protected Locator locator;

	// getters and setters

	public List<JAXStagingTable> getStagingTable() {
		// Creates an empty list on first call, so the result is never null and callers change the
		// returned list directly.
		if (null == stagingTable) {
			stagingTable = new ArrayList<JAXStagingTable>();
		}
		return stagingTable;
	}

    // locatable implementation

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation( Locator newLocator ) {
        this.locator=newLocator;
    }
}
