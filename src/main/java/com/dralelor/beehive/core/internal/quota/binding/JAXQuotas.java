package com.dralelor.beehive.core.internal.quota.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "quota"
})
@XmlRootElement(name = "quotas")
public class JAXQuotas implements Locatable
{

    // Maps to the repeated quota child elements under the quotas root.
    protected List<JAXQuota> quota;

    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the quota property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the quota property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getQuota().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JAXQuota }
     *
     *
     */
    public List<JAXQuota> getQuota() {
        // Created lazily, so this getter never returns null and additions go straight into the
        // bound object.
        if (quota == null) {
            quota = new ArrayList<JAXQuota>();
        }
        return this.quota;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }
}
