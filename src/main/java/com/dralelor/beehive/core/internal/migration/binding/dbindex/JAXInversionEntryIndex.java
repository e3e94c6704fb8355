/*
 * Binds an inversion entry index definition. Its column child elements become an ordered list of
 * names, and its index-name, generated and compress attributes map to fields. The locator records
 * where the element was read.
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
@XmlType(name = "InversionEntryIndex", propOrder = {"column"})
public class JAXInversionEntryIndex implements Locatable {

    // Flagged required, but it holds null until JAXB adds a column or getColumn creates the list.
    @XmlElement(required = true)
    protected List<String> column;
    @XmlAttribute(name = "index-name")
    protected String indexName;
    @XmlAttribute(name = "generated")
    protected Boolean generated;
    @XmlAttribute(name = "compress")
    protected Boolean compress;

    // Lazily allocates the list and returns the live instance; with no setter, callers edit
    // columns through it.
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

    // A missing generated attribute reads as false, so this getter cannot show whether it was
    // given.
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

    // Applies the same rule to compress: null reads as false.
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
