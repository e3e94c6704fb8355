package com.dralelor.beehive.core.internal.search.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * <p>
 * Java class for complexType.QueryRelationJoins complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "complexType.QueryRelationJoins", propOrder = { "tableJoin" })
public class JAXQueryRelationJoins 
    implements Locatable
{

    // This list holds every table-join element in document order. The field stays null until the
    // getter or the unmarshaller creates it.
    @XmlElement(name = "table-join", required = true)
    protected List<JAXQueryRelationJoin> tableJoin;
    
    // This is the source position recorded on unmarshalling and is not part of the XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the tableJoin property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the tableJoin property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getTableJoin().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link com.dralelor.beehive.core.internal.search.binding.JAXQueryRelationJoin }
     * 
     * 
     */
    public List<JAXQueryRelationJoin> getTableJoin() {
        // The lazy creation guarantees a non-null, live list. Code that adds joins must go through
        // this getter, because the field may still be null.
        if (tableJoin == null) {
            tableJoin = new ArrayList<JAXQueryRelationJoin>();
        }
        return this.tableJoin;
    }

    
    // This returns the parse location of the table-joins element, or null when it was not
    // unmarshalled.
    @Override
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }
}
