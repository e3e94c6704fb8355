package com.dralelor.beehive.core.internal.search.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "queryObject", "queryRelation" })
@XmlRootElement(name = "search-definitions")
public class JAXSearchDefinitions 
    implements Locatable
{

    // This is optional and repeatable, so zero query-object elements is valid. All query-object
    // elements must come before any query-relation element, as propOrder requires.
    @XmlElement(name = "query-object")
    protected List<JAXQueryObject> queryObject;
    // Each query-relation element adds one entry in document order. This class does not check that
    // relation names are unique.
    @XmlElement(name = "query-relation")
    protected List<JAXQueryRelation> queryRelation;
    
    // For the root element this records where the search-definitions element starts in the parsed
    // file.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the queryObject
     * property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the queryObject property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getQueryObject().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link com.dralelor.beehive.core.internal.search.binding.JAXQueryObject }
     * 
     * 
     */
    public List<JAXQueryObject> getQueryObject() {
        // An empty document yields an empty list here rather than null. The list returned is the
        // stored field, so edits to it persist in the object.
        if (queryObject == null) {
            queryObject = new ArrayList<JAXQueryObject>();
        }
        return this.queryObject;
    }

    /**
     * Gets the value of the queryRelation
     * property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the queryRelation property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getQueryRelation().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link com.dralelor.beehive.core.internal.search.binding.JAXQueryRelation }
     * 
     * 
     */
    public List<JAXQueryRelation> getQueryRelation() {
        // This is created lazily like getQueryObject, so callers never see null, even when no
        // relations were read.
        if (queryRelation == null) {
            queryRelation = new ArrayList<JAXQueryRelation>();
        }
        return this.queryRelation;
    }

    // This returns the location of the root element, or null for a tree built in code.
    @Override
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }
}
