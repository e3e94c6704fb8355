/*
 * Binds one table element: a required name attribute plus four lists of index definitions, one per
 * index kind. Each list is read from its own child element name and holds the matching index
 * class. Every list getter builds its list on first use and returns it live, because the class has
 * no list setters. The locator keeps the element's source position.
 */
package com.dralelor.beehive.core.internal.migration.binding.dbindex;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * propOrder fixes the order of child elements when writing: all foreign key indexes, then
 * alternate key, then inversion entry, then function-based indexes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Table", propOrder = {"foreignKeyIndex", "alternateKeyIndex", "inversionEntryIndex",
        "functionBasedIndex"})
public class JAXTable implements Locatable {

    // Each foreign-key-index child becomes one entry. The list stays null while the table has none
    // and no getter has run.
    @XmlElement(name = "foreign-key-index")
    protected List<JAXForeignKeyIndex> foreignKeyIndex;
    @XmlElement(name = "alternate-key-index")
    protected List<JAXAlternateKeyIndex> alternateKeyIndex;
    @XmlElement(name = "inversion-entry-index")
    protected List<JAXInversionEntryIndex> inversionEntryIndex;
    @XmlElement(name = "function-based-index")
    protected List<JAXFunctionBasedIndex> functionBasedIndex;
    @XmlAttribute(name = "name", required = true)
    protected String name;

    // Returns the live list, creating an empty one on first call; adding to it is how a foreign
    // key index is attached to this table.
    public List<JAXForeignKeyIndex> getForeignKeyIndex() {
        if (foreignKeyIndex == null) {
            foreignKeyIndex = new ArrayList<JAXForeignKeyIndex>();
        }
        return this.foreignKeyIndex;
    }

    // Same lazy pattern: first call makes an empty list, and later calls return that same list.
    public List<JAXAlternateKeyIndex> getAlternateKeyIndex() {
        if (alternateKeyIndex == null) {
            alternateKeyIndex = new ArrayList<JAXAlternateKeyIndex>();
        }
        return this.alternateKeyIndex;
    }

    // Creates the inversion entry list on demand; an input table with no such children yields an
    // empty list here.
    public List<JAXInversionEntryIndex> getInversionEntryIndex() {
        if (inversionEntryIndex == null) {
            inversionEntryIndex = new ArrayList<JAXInversionEntryIndex>();
        }
        return this.inversionEntryIndex;
    }

    // Lazily creates and returns the live list of function-based indexes.
    public List<JAXFunctionBasedIndex> getFunctionBasedIndex() {
        if (functionBasedIndex == null) {
            functionBasedIndex = new ArrayList<JAXFunctionBasedIndex>();
        }
        return this.functionBasedIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    // Set by the JAXB runtime during unmarshalling and kept out of the XML output.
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
