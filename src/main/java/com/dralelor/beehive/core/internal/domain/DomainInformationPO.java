/*
 * Persisted record keyed by domain name, with the primary key held in DomainInformationPOKey. It
 * links to its DomainPO through a required relation whose foreign key domainID points at the
 * domain's UUID. Instances are built by DomainInformationPOFactory, which sets the key and the
 * relation before postCreate. Values are read and written through static accessors that take the
 * instance, and getDomain and setDomain are views onto the same domainPO relation.
 */
package com.dralelor.beehive.core.internal.domain;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainInformation;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;

import java.util.Date;

@ORMClass(factoryClass = DomainInformationPOFactory.class, primaryKeyClass = DomainInformationPOKey.class)
public class DomainInformationPO extends ORMObject implements DomainInformation
{

    /**
     * Primary key, so there is no setter; the name is fixed by the key passed to the factory at
     * creation.
     */
    @ORMAttribute(primaryKey = true, required = true)
    public static AttributeAccessor<String> domainName;
    /**
     * Must fit the 28-character column; this is the value matched against the domain's UUID by the
     * domainPO relation.
     */
    @ORMAttribute(required = true, columnType = "VARCHAR(28)")
    public static AttributeAccessor<String> domainID;
    /**
     * Flagged oca for the ORM and read back only through getOca.
     */
    @ORMAttribute(oca = true)
    public static AttributeAccessor<Integer> oca;
    @ORMAttribute(lastModified = true)
    public static AttributeAccessor<Date> lastModified;
    /**
     * Its inverse side is domainInformationPO, and domainID is the column this relation is mapped
     * through.
     */
    @ORMRelation(inverse = "domainInformationPO", foreignKey = @ORMForeignKey(source = "domainID", target = "UUID"), required = true)
    public static ToOneRelationAccessor<DomainPO> domainPO;


    /**
     * Returns the domain which owns this element.
     * 
     * @see com.dralelor.beehive.core.capi.domain.OwnedObject#getDomain()
     */
    @Override
    public Domain getDomain() throws SystemException
    {
        return getDomainPO();
    }

    /**
     * Sets the domain for this element
     * 
     * @see com.dralelor.beehive.core.capi.domain.OwnedObject#setDomain(com.dralelor.beehive.core.capi.domain.Domain)
     */
    @Override
    public void setDomain(Domain instance) throws SystemException
    {
        // Only DomainPO instances are accepted; any other Domain implementation fails the cast
        // with ClassCastException.
        setDomainPO((DomainPO) instance);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.beehive.core.capi.domain.DomainInformation#getDomainName()
     */
    @Override
    public String getDomainName()
    {
        return domainName.get(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.beehive.core.capi.domain.DomainInformation#getDomainID()
     */
    @Override
    public String getDomainID()
    {
        return domainID.get(this);
    }

    public void setDomainID(String aValue)
    {
        domainID.set(this, aValue);
    }

    public int getOca()
    {
        // Read as Number and narrowed with intValue to return a primitive.
        Number result = (Number) oca.get(this);
        return result.intValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.beehive.core.capi.domain.DomainInformation#getLastModified()
     */
    @Override
    public Date getLastModified()
    {
        return lastModified.get(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.beehive.core.capi.domain.DomainInformation#setLastModified(java.util.Date)
     */
    @Override
    public void setLastModified(Date aValue)
    {
        lastModified.set(this, aValue);
    }

    public DomainPO getDomainPO()
    {
        return domainPO.get(this);
    }

    public void setDomainPO(DomainPO instance)
    {
        domainPO.set(this, instance);
    }
}
