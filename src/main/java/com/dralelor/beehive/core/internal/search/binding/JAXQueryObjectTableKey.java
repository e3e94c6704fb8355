package com.dralelor.beehive.core.internal.search.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * <p>
 * Java class for complexType.QueryObjectTableKey complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "complexType.QueryObjectTableKey", propOrder = {
    "columnName",
    "columnType"
})
public class JAXQueryObjectTableKey
    implements Locatable
{

    // Maps the column-name child element. The propOrder requires column-name to come before
    // column-type.
    @XmlElement(name = "column-name", required = true)
    protected String columnName;
    // The XML text must match one of the enum's declared values exactly. An unknown value does not
    // become a constant, so callers should expect null here.
    @XmlElement(name = "column-type", required = true)
    protected SimpleTypeColumnType columnType;
    
    // This is filled by the runtime with the element's source position. It is never written out,
    // and it is null for instances made in code.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the columnName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getColumnName() {
        return columnName;
    }

    /**
     * Sets the value of the columnName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setColumnName(String value) {
        this.columnName = value;
    }

    /**
     * Gets the value of the columnType property.
     * 
     * @return
     *     possible object is
     *     {@link SimpleTypeColumnType }
     *     
     */
    public SimpleTypeColumnType getColumnType() {
        return columnType;
    }

    /**
     * Sets the value of the columnType property.
     * 
     * @param value
     *     allowed object is
     *     {@link SimpleTypeColumnType }
     *     
     */
    public void setColumnType(SimpleTypeColumnType value) {
        this.columnType = value;
    }
    
    // This gives the parse location of this key column, so problems can be reported against the
    // input document.
    @Override
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
