/*
 * JAXB binding for a group's entities element, holding table entries followed by directory
 * entries, as propOrder fixes. Neither list carries an XmlElement annotation, so their element
 * names default to the field names table and directory. Both lists are created lazily on first
 * access.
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
 * Class corresponding to the XML definition of "StagingEntities" in Staging
 * configurations.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StagingEntities", propOrder = {

	"table",
	"directory"

})
public class JAXStagingEntities implements Locatable {

	protected List<JAXStagingTable> table;
	protected List<JAXStagingDirectory> directory;

	@XmlLocation
	@XmlTransient
	protected Locator locator;

	// getters and setters

	public List<JAXStagingTable> getTable() {
		// Creates an empty list on first call, so the result is never null. There is no setter, so
		// callers add entries to the returned live list.
		if (null == table) {
			table = new ArrayList<JAXStagingTable>();
		}
		return table;
	}

	public List<JAXStagingDirectory> getDirectory() {
		// Same lazy creation as getTable: never null, and callers change the returned list
		// directly.
		if (null == directory) {
			directory = new ArrayList<JAXStagingDirectory>();
		}
		return directory;
	}

   // locatable implementation

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation( Locator newLocator ) {
        this.locator=newLocator;
    }
}
