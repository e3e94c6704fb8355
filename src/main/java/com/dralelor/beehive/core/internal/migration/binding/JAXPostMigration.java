package com.dralelor.beehive.core.internal.migration.binding;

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
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="create-fk"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "createFk"
})
@XmlRootElement(name = "post-migration")
public class JAXPostMigration implements Locatable {

    // Zero or more create-fk children in document order. The list is typed, so every entry is a
    // JAXCreateFK.
    @XmlElement(name = "create-fk")
    protected List<JAXCreateFK> createFk;
    // The unmarshaller records where this element starts in the source.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the createFk property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the createFk property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getCreateFk().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link JAXCreateFK }
     * 
     * 
     */
    public List<JAXCreateFK> getCreateFk() {
        // A post-migration element with no children yields an empty list instead of null.
        if (createFk == null) {
            createFk = new ArrayList<JAXCreateFK>();
        }
        return this.createFk;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(final Locator newLocator) {
        locator = newLocator;
    }

}
