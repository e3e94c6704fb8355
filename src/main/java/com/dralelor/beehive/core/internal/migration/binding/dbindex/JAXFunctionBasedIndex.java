/*
 * Binds a function-based index definition. Its repeated function child elements give an ordered
 * list of strings instead of column names. It has the same optional index-name, generated and
 * compress attributes as the other index kinds, plus a unique flag, and the locator holds the
 * element's source position.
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
@XmlType(name = "FunctionBasedIndex", propOrder = {"function"})
public class JAXFunctionBasedIndex implements Locatable {

    // Required by the mapping, but the field stays null until JAXB adds an entry or getFunction is
    // first called.
    @XmlElement(required = true)
    protected List<String> function;
    @XmlAttribute(name = "index-name")
    protected String indexName;
    @XmlAttribute(name = "generated")
    protected Boolean generated;
    @XmlAttribute(name = "compress")
    protected Boolean compress;
    @XmlAttribute(name = "unique")
    protected Boolean unique;

    // Builds the list on first call and returns the live list; callers add or remove function
    // entries on it, since no setter exists.
    public List<String> getFunction() {
        if (function == null) {
            function = new ArrayList<String>();
        }
        return this.function;
    }

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String value) {
        this.indexName = value;
    }

    // Returns false when generated was not given, so absence and an explicit false look the same.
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

    // A missing compress attribute reads as false, as with generated.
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

    // The same null-as-false rule applies to unique: a missing attribute reads as false.
    public boolean isUnique() {
        if (unique == null) {
            return false;
        }
        else {
            return unique;
        }
    }

    public void setUnique(Boolean value) {
        this.unique = value;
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
