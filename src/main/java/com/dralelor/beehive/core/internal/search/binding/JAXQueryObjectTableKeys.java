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
 * Java class for complexType.QueryObjectTableKeys complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "complexType.QueryObjectTableKeys", propOrder = { "keyColumn" })
public class JAXQueryObjectTableKeys 
    implements Locatable
{

    // The list is created only when first needed, so the field may be null until getKeyColumn is
    // called. Each key-column element appends one entry, in document order.
    @XmlElement(name = "key-column", required = true)
    protected List<JAXQueryObjectTableKey> keyColumn;
    
    // This is the source position recorded during unmarshalling. It is transient and absent for
    // objects built in code.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the keyColumn property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the keyColumn property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getKeyColumn().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link com.dralelor.beehive.core.internal.search.binding.JAXQueryObjectTableKey }
     * 
     * 
     */
    public List<JAXQueryObjectTableKey> getKeyColumn() {
        // Creating the list lazily means callers always get a non-null list, even when no
        // key-column element was read. The returned list is the field itself, so changes to it
        // show up in the object.
        if (keyColumn == null) {
            keyColumn = new ArrayList<JAXQueryObjectTableKey>();
        }
        return this.keyColumn;
    }
    
    
    @Override
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
