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
 * Java class for complexType.QueryRelation complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "complexType.QueryRelation", propOrder = {
    "relationName",
    "sourceObject",
    "targetObject",
    "recursive",
    "tableJoins"
})
public class JAXQueryRelation
    implements Locatable
{

    // Maps relation-name. The propOrder fixes the child sequence as relation-name, source-object,
    // target-object, recursive, then table-joins.
    @XmlElement(name = "relation-name", required = true)
    protected String relationName;
    // This stores the object name exactly as written in the XML. It is not resolved against any
    // query-object here.
    @XmlElement(name = "source-object", required = true)
    protected String sourceObject;
    @XmlElement(name = "target-object", required = true)
    protected String targetObject;
    // This has no XmlElement annotation, so it binds to an element named after the field,
    // recursive. It is optional, and when the element is absent it stays null rather than false.
    protected Boolean recursive;
    // Marked required for the schema only. If the element is missing and no validation is done,
    // this field is null.
    @XmlElement(name = "table-joins", required = true)
    protected JAXQueryRelationJoins tableJoins;
    
    // This is the parse position set by the runtime and is never marshalled.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the relationName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRelationName() {
        return relationName;
    }

    /**
     * Sets the value of the relationName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRelationName(String value) {
        this.relationName = value;
    }

    /**
     * Gets the value of the sourceObject property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSourceObject() {
        return sourceObject;
    }

    /**
     * Sets the value of the sourceObject property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSourceObject(String value) {
        this.sourceObject = value;
    }

    /**
     * Gets the value of the targetObject property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTargetObject() {
        return targetObject;
    }

    /**
     * Sets the value of the targetObject property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTargetObject(String value) {
        this.targetObject = value;
    }

    /**
     * Gets the value of the recursive property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isRecursive() {
        return recursive;
    }

    /**
     * Sets the value of the recursive property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRecursive(Boolean value) {
        this.recursive = value;
    }

    /**
     * Gets the value of the tableJoins property.
     * 
     * @return
     *     possible object is
     *     {@link JAXQueryRelationJoins }
     *     
     */
    public JAXQueryRelationJoins getTableJoins() {
        return tableJoins;
    }

    /**
     * Sets the value of the tableJoins property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXQueryRelationJoins }
     *     
     */
    public void setTableJoins(JAXQueryRelationJoins value) {
        this.tableJoins = value;
    }
    
    // This returns the locator of the query-relation element, or null when the object was not
    // unmarshalled.
    @Override
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
