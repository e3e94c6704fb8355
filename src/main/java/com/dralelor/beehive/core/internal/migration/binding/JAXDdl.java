package com.dralelor.beehive.core.internal.migration.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 *         &lt;element ref="create-table"/>
 *         &lt;element ref="create-table-element"/>
 *         &lt;element ref="create-view"/>
 *         &lt;element ref="ddl-script"/>
 *         &lt;element ref="deploy-source"/>
 *         &lt;element ref="backup-table"/>
 *       &lt;/choice>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "createTableElementOrCreateTableOrBackupTable"
})
@XmlRootElement(name = "ddl")
public class JAXDdl implements Locatable {

    // One list holds all six step kinds in document order. The element name decides which class
    // each entry becomes, so callers must dispatch on the runtime type. Entries are never DOM
    // elements.
    @XmlElements({
        @XmlElement(name = "create-table", type = JAXCreateTable.class),
        @XmlElement(name = "create-table-element", type = JAXCreateTableElement.class),
        @XmlElement(name = "create-view", type = JAXCreateView.class),
        @XmlElement(name = "ddl-script", type = JAXDDLScript.class),
        @XmlElement(name = "deploy-source", type = JAXDeploySource.class),
        @XmlElement(name = "backup-table", type = JAXBackupTable.class)
    })
    protected List<Object> createTableElementOrCreateTableOrBackupTable;
    // Source position recorded by the unmarshaller. It is excluded from marshalling.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the createTableElementOrCreateTableOrBackupTable property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the createTableElementOrCreateTableOrBackupTable property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getCreateTableElementOrCreateTableOrBackupTable().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link JAXCreateTable }
     * {@link JAXCreateTableElement }
     * {@link JAXCreateView }
     * {@link JAXDDLScript }
     * {@link JAXDeploySource }
     * {@link JAXBackupTable }
     * 
     * 
     */
    public List<Object> getCreateTableElementOrCreateTableOrBackupTable() {
        // An empty ddl element, or an object built by hand, gets an empty list here instead of
        // null.
        if (createTableElementOrCreateTableOrBackupTable == null) {
            createTableElementOrCreateTableOrBackupTable = new ArrayList<Object>();
        }
        return this.createTableElementOrCreateTableOrBackupTable;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(final Locator newLocator) {
        locator = newLocator;
    }

}
