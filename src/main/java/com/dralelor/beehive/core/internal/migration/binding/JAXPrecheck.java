package com.dralelor.beehive.core.internal.migration.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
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
 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="sql-count"/>
 *         &lt;element ref="table-size"/>
 *       &lt;/choice>
 *       &lt;attribute name="modelLoadExpectedSec" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="modelLoadKillAfterSec" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "tableSizeOrSqlCount"
})
@XmlRootElement(name = "precheck")
public class JAXPrecheck implements Locatable {

    // sql-count and table-size checks share one list in document order. Each entry is either a
    // JAXSQLCount or a JAXTableSize.
    @XmlElements({
        @XmlElement(name = "sql-count", type = JAXSQLCount.class),
        @XmlElement(name = "table-size", type = JAXTableSize.class)
    })
    protected List<Object> tableSizeOrSqlCount;
    // Boxed so that absence can be detected. The getter replaces null with 120.
    @XmlAttribute(name = "modelLoadExpectedSec")
    protected Integer modelLoadExpectedSec;
    // Null when absent. The getter then supplies 240.
    @XmlAttribute(name = "modelLoadKillAfterSec")
    protected Integer modelLoadKillAfterSec;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the tableSizeOrSqlCount property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the tableSizeOrSqlCount property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getTableSizeOrSqlCount().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link JAXSQLCount }
     * {@link JAXTableSize }
     * 
     * 
     */
    public List<Object> getTableSizeOrSqlCount() {
        // Lazily created, so callers can add checks without a null test.
        if (tableSizeOrSqlCount == null) {
            tableSizeOrSqlCount = new ArrayList<Object>();
        }
        return this.tableSizeOrSqlCount;
    }

    /**
     * Gets the value of the modelLoadExpectedSec property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public int getModelLoadExpectedSec() {
        // Absent attribute means 120 seconds. The getter returns a primitive int, so it never
        // yields null.
        if (modelLoadExpectedSec == null) {
            return  120;
        } else {
            return modelLoadExpectedSec;
        }
    }

    /**
     * Sets the value of the modelLoadExpectedSec property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setModelLoadExpectedSec(Integer value) {
        this.modelLoadExpectedSec = value;
    }

    /**
     * Gets the value of the modelLoadKillAfterSec property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public int getModelLoadKillAfterSec() {
        // Absent attribute means 240 seconds, twice the expected-time default. Nothing here checks
        // that an explicit value exceeds modelLoadExpectedSec.
        if (modelLoadKillAfterSec == null) {
            return  240;
        } else {
            return modelLoadKillAfterSec;
        }
    }

    /**
     * Sets the value of the modelLoadKillAfterSec property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setModelLoadKillAfterSec(Integer value) {
        this.modelLoadKillAfterSec = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(final Locator newLocator) {
        locator = newLocator;
    }

}
