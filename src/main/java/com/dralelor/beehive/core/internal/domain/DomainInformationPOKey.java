package com.dralelor.beehive.core.internal.domain;

import com.dralelor.beehive.orm.capi.common.ORMObjectKey;
import com.dralelor.beehive.orm.capi.common.SingleAttributePrimaryKey;

/**
 * Key equality and hash depend only on domainName.
 */
public class DomainInformationPOKey extends ORMObjectKey implements SingleAttributePrimaryKey
{


    private static final long serialVersionUID = -2048491641L;

    // primary key as attribute.
    private String domainName;

    /**
     * Default constructor for primary key class.
     */
    public DomainInformationPOKey()
    {
        // use default constructor.
    }

    /**
     * Constructor for primary key class.
     * 
     * @param domainName the domain name.
     */
    public DomainInformationPOKey(String domainName)
    {
        if (domainName == null)
        {
            // A null domain name is rejected at construction; only __setValue and the default
            // constructor can leave it null.
            throw new NullPointerException("Argument domainName is null.");
        }
        this.domainName = domainName;
    }

    /**
     * Returns the primary key's attribute as Object.
     */
    public Object __getValue()
    {
        return this.domainName;
    }

    /**
     * Sets the primary key's attribute as Object.
     */
    public void __setValue(Object value)
    {
        // Bypasses the null check of setDomainName; a non-String value throws ClassCastException.
        this.domainName = (String) value;
    }

    /**
     * Returns domainName primary key component.
     * 
     * @return domainName component.
     */
    public String getDomainName()
    {
        return this.domainName;
    }

    /**
     * Sets domainName primary key component.
     * 
     * @param domainName the domainName.
     */
    public void setDomainName(String domainName)
    {
        if (domainName == null)
        {
            throw new NullPointerException("Argument domainName is null.");
        }
        this.domainName = domainName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // The null case keeps keys made by the default constructor hashable.
        return (this.domainName == null ? 0 : this.domainName.hashCode());
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object anObject)
    {
        // return true if passed instance is identical.
        if (this == anObject)
        {
            return true;
        }
        // do comparison if passed instance is of type DomainInformationPOKey.
        if (anObject instanceof DomainInformationPOKey)
        {
            DomainInformationPOKey that = (DomainInformationPOKey) anObject;
            // compare attributes.
            if (this.domainName == null ? that.domainName == null : this.domainName.equals(that.domainName))
            {
                return true;
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder(getClass().getName() + "[");
        buf.append(this.domainName);
        buf.append("]");
        return buf.toString();
    }

}
