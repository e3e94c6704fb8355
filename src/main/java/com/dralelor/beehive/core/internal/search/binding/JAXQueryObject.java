package com.dralelor.beehive.core.internal.search.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * <p>
 * Java class for complexType.QueryObject complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "complexType.QueryObject", propOrder = {
    "ormClass",
    "tableName",
    "tableKeyColumns"
})
public class JAXQueryObject
    implements Locatable
{

    // Maps the orm-class child element. The field is bound directly, not through the setters, so
    // no setter logic ever runs during unmarshalling.
    @XmlElement(name = "orm-class", required = true)
    protected String ormClass;
    // The propOrder on the class fixes the element order as orm-class, table-name, then
    // table-key-columns. Reordering these fields does not change the XML order.
    @XmlElement(name = "table-name", required = true)
    protected String tableName;
    // Marked required for the schema only. Without schema validation, a document that lacks this
    // element leaves the field null, so callers must check for null.
    @XmlElement(name = "table-key-columns", required = true)
    protected JAXQueryObjectTableKeys tableKeyColumns;
    // This is an attribute of the query-object element, not a child element, and it is not part of
    // propOrder. When it is absent it stays null unless a schema is validated.
    @XmlAttribute(name = "object-id", required = true)
    protected String objectId;
    
    // The JAXB runtime fills this with the parse position of the element. XmlTransient keeps it
    // out of the XML itself, and it stays null for objects built in code.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the ormClass property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrmClass() {
        return ormClass;
    }

    /**
     * Sets the value of the ormClass property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrmClass(String value) {
        this.ormClass = value;
    }

    /**
     * Gets the value of the tableName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * Sets the value of the tableName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTableName(String value) {
        this.tableName = value;
    }

    /**
     * Gets the value of the tableKeyColumns property.
     * 
     * @return
     *     possible object is
     *     {@link JAXQueryObjectTableKeys }
     *     
     */
    public JAXQueryObjectTableKeys getTableKeyColumns() {
        return tableKeyColumns;
    }

    /**
     * Sets the value of the tableKeyColumns property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXQueryObjectTableKeys }
     *     
     */
    public void setTableKeyColumns(JAXQueryObjectTableKeys value) {
        this.tableKeyColumns = value;
    }

    /**
     * Gets the value of the objectId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getObjectId() {
        return objectId;
    }

    /**
     * Sets the value of the objectId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setObjectId(String value) {
        this.objectId = value;
    }
    
    // This returns the locator recorded during unmarshalling, which is useful for error messages
    // that point into the source file. It is null when there is none.
    @Override
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
