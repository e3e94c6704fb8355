package com.dralelor.beehive.core.internal.migration.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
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
 *       &lt;choice>
 *         &lt;sequence>
 *           &lt;element name="file" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *           &lt;element name="placeholder" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;/sequence>
 *         &lt;element name="sql" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/choice>
 *       &lt;attribute name="run-at" type="instanceType" default="ALL" />
 *       &lt;attribute name="build" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "file",
    "sql",
    "placeholder"
})
@XmlRootElement(name = "run-sql")
public class JAXRunSql implements Locatable {

    // Either file, optionally with placeholders, or sql is expected. Nothing here stops both or
    // neither from being set.
    protected String file;
    // Set when inline SQL is used instead of a file. Otherwise it is null.
    protected String sql;
    // propOrder places placeholders after sql when marshalling, although the schema puts them
    // right after file.
    protected List<String> placeholder;
    // Null when absent. getRunAt maps null to ALL.
    @XmlAttribute(name = "run-at")
    protected SimpleTypeInstanceType runAt;
    @XmlAttribute(name = "build")
    protected Integer build;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the file property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFile() {
        return file;
    }

    /**
     * Sets the value of the file property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFile(String value) {
        this.file = value;
    }

    /**
     * Gets the value of the sql property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSql() {
        return sql;
    }

    /**
     * Sets the value of the sql property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSql(String value) {
        this.sql = value;
    }

    /**
     * Gets the value of the placeholder property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the placeholder property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getPlaceholder().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getPlaceholder() {
        // Never returns null, so callers can iterate it directly even when only sql was given.
        if (placeholder == null) {
            placeholder = new ArrayList<String>();
        }
        return this.placeholder;
    }

    /**
     * Gets the value of the runAt property.
     * 
     * @return
     *     possible object is
     *     {@link SimpleTypeInstanceType }
     *     
     */
    public SimpleTypeInstanceType getRunAt() {
        // Applies the schema default ALL when the attribute was not present.
        if (runAt == null) {
            return SimpleTypeInstanceType.ALL;
        } else {
            return runAt;
        }
    }

    /**
     * Sets the value of the runAt property.
     * 
     * @param value
     *     allowed object is
     *     {@link SimpleTypeInstanceType }
     *     
     */
    public void setRunAt(SimpleTypeInstanceType value) {
        this.runAt = value;
    }

    /**
     * Gets the value of the build property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getBuild() {
        return build;
    }

    /**
     * Sets the value of the build property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setBuild(Integer value) {
        this.build = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(final Locator newLocator) {
        locator = newLocator;
    }

}
