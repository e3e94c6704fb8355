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
 *       &lt;sequence>
 *         &lt;element ref="precheck"/>
 *         &lt;element ref="ddl"/>
 *         &lt;choice maxOccurs="unbounded" minOccurs="0">
 *           &lt;element ref="run-preparer"/>
 *           &lt;element ref="run-sql"/>
 *         &lt;/choice>
 *         &lt;element ref="post-migration"/>
 *       &lt;/sequence>
 *       &lt;attribute name="baseVersion" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "precheck",
    "ddl",
    "runPreparerOrRunSql",
    "postMigration"
})
@XmlRootElement(name = "migration-steps")
public class JAXMigrationSteps implements Locatable {

    // Element name defaults to the field name, so this maps the precheck element. The schema
    // requires it, but it is null if missing and unvalidated.
    protected JAXPrecheck precheck;
    // Maps the ddl element by field name. It may be null when absent.
    protected JAXDdl ddl;
    // The marshalled order follows propOrder: precheck, ddl, this list, then post-migration.
    // run-preparer and run-sql entries keep their relative document order in this single list, so
    // callers must check each entry's type.
    @XmlElements({
        @XmlElement(name = "run-preparer", type = JAXRunPreparer.class),
        @XmlElement(name = "run-sql", type = JAXRunSql.class)
    })
    protected List<Object> runPreparerOrRunSql;
    // Needs an explicit name because the XML name is hyphenated. It is null if the element is
    // absent.
    @XmlElement(name = "post-migration")
    protected JAXPostMigration postMigration;
    // Optional and may be null; no default is applied.
    @XmlAttribute(name = "baseVersion")
    protected String baseVersion;
    // The document position of migration-steps. It is set by the runtime, not marshalled.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the precheck property.
     * 
     * @return
     *     possible object is
     *     {@link JAXPrecheck }
     *     
     */
    public JAXPrecheck getPrecheck() {
        return precheck;
    }

    /**
     * Sets the value of the precheck property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXPrecheck }
     *     
     */
    public void setPrecheck(JAXPrecheck value) {
        this.precheck = value;
    }

    /**
     * Gets the value of the ddl property.
     * 
     * @return
     *     possible object is
     *     {@link JAXDdl }
     *     
     */
    public JAXDdl getDdl() {
        return ddl;
    }

    /**
     * Sets the value of the ddl property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXDdl }
     *     
     */
    public void setDdl(JAXDdl value) {
        this.ddl = value;
    }

    /**
     * Gets the value of the runPreparerOrRunSql property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the runPreparerOrRunSql property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getRunPreparerOrRunSql().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link JAXRunPreparer }
     * {@link JAXRunSql }
     * 
     * 
     */
    public List<Object> getRunPreparerOrRunSql() {
        // Never returns null. When there are no run steps, an empty list is created on first
        // access.
        if (runPreparerOrRunSql == null) {
            runPreparerOrRunSql = new ArrayList<Object>();
        }
        return this.runPreparerOrRunSql;
    }

    /**
     * Gets the value of the postMigration property.
     * 
     * @return
     *     possible object is
     *     {@link JAXPostMigration }
     *     
     */
    public JAXPostMigration getPostMigration() {
        return postMigration;
    }

    /**
     * Sets the value of the postMigration property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXPostMigration }
     *     
     */
    public void setPostMigration(JAXPostMigration value) {
        this.postMigration = value;
    }

    /**
     * Gets the value of the baseVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBaseVersion() {
        return baseVersion;
    }

    /**
     * Sets the value of the baseVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBaseVersion(String value) {
        this.baseVersion = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(final Locator newLocator) {
        locator = newLocator;
    }

}
