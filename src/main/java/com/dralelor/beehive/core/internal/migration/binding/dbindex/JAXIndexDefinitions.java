/*
 * Binds the index-definitions root element, which holds any number of table children, each a
 * JAXTable with its indexes. The locator keeps the root's position in the input.
 */
package com.dralelor.beehive.core.internal.migration.binding.dbindex;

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
@XmlType(name = "", propOrder = {"table"})
@XmlRootElement(name = "index-definitions")
public class JAXIndexDefinitions implements Locatable {

    // Without @XmlElement, the element name defaults to the field name, so each child is read from
    // a table element, in document order.
    protected List<JAXTable> table;

    // Creates the list on first access and returns it live; an empty document yields an empty
    // list, not null.
    public List<JAXTable> getTable() {
        if (table == null) {
            table = new ArrayList<JAXTable>();
        }
        return this.table;
    }

    @XmlLocation
    @XmlTransient
    protected Locator locator;

    @Override
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
