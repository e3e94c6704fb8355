/*
 * Maps the table-size root element onto a bean whose table and max attributes JAXB reads and
 * writes directly through the fields, because access is field-based. The getters and setters serve
 * Java callers only, and the locator keeps where the element was found in the input.
 */
package com.dralelor.beehive.core.internal.migration.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "table-size")
public class JAXTableSize implements Locatable {

    @XmlAttribute(name = "table", required = true)
    protected String table;
    /**
     * A primitive long, so when max is absent from the input the field keeps Java's default of 0
     * instead of showing that it is missing.
     */
    @XmlAttribute(name = "max", required = true)
    protected long max;

    public String getTable() {
        return table;
    }

    public void setTable(String value) {
        this.table = value;
    }

    public long getMax() {
        return max;
    }

    public void setMax(long value) {
        this.max = value;
    }

    /**
     * The JAXB runtime fills this with the parser position while unmarshalling, and it is never
     * written to XML; instances built in code keep null unless setSourceLocation is called.
     */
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
