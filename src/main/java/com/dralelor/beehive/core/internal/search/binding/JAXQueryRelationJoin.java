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
 * Java class for complexType.QueryRelationJoin complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "complexType.QueryRelationJoin", propOrder = {
    "tableFrom",
    "tableTo",
    "clause"
})
public class JAXQueryRelationJoin
    implements Locatable
{

    // Maps table-from. The propOrder requires table-from, then table-to, then the optional clause.
    @XmlElement(name = "table-from", required = true)
    protected String tableFrom;
    // Required in the schema. Without validation, a missing table-to leaves this field null.
    @XmlElement(name = "table-to", required = true)
    protected String tableTo;
    // This has no annotation, so it binds to an element named clause. It is optional and null when
    // absent, and its text is stored exactly as given.
    protected String clause;
    
    // This is the runtime-supplied source position. It is transient and null for instances made in
    // code.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the tableFrom property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTableFrom() {
        return tableFrom;
    }

    /**
     * Sets the value of the tableFrom property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTableFrom(String value) {
        this.tableFrom = value;
    }

    /**
     * Gets the value of the tableTo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTableTo() {
        return tableTo;
    }

    /**
     * Sets the value of the tableTo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTableTo(String value) {
        this.tableTo = value;
    }

    /**
     * Gets the value of the clause property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getClause() {
        return clause;
    }

    /**
     * Sets the value of the clause property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setClause(String value) {
        this.clause = value;
    }
    
    // This reports where this join was read from, so errors can be traced back to the input file.
    @Override
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
