/*
 * Binds an alternate key index definition. Each repeated column child element adds one name, in
 * document order, to a list. The index-name, generated and compress attributes map to fields, and
 * the locator keeps where the element sat in the input.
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AlternateKeyIndex", propOrder = {"column"})
public class JAXAlternateKeyIndex implements Locatable {

    // Marked required, yet this stays null until JAXB fills it or getColumn is first called.
    @XmlElement(required = true)
    protected List<String> column;
    @XmlAttribute(name = "index-name")
    protected String indexName;
    @XmlAttribute(name = "generated")
    protected Boolean generated;
    @XmlAttribute(name = "compress")
    protected Boolean compress;

    // Creates the list on first use and returns the live list; with no setter, callers change
    // columns by adding to or removing from it.
    public List<String> getColumn() {
        if (column == null) {
            column = new ArrayList<String>();
        }
        return this.column;
    }

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String value) {
        this.indexName = value;
    }

    // The field is a nullable Boolean, but an absent attribute reads as false here, so absent and
    // explicit false look the same to callers.
    public boolean isGenerated() {
        if (generated == null) {
            return false;
        }
        else {
            return generated;
        }
    }

    public void setGenerated(Boolean value) {
        this.generated = value;
    }

    // Same rule as isGenerated: null, meaning the attribute was not given, reads as false.
    public boolean isCompress() {
        if (compress == null) {
            return false;
        }
        else {
            return compress;
        }
    }

    public void setCompress(Boolean value) {
        this.compress = value;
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
