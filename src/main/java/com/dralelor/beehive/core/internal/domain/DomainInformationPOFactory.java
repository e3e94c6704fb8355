/*
 * Creates DomainInformationPO rows in a fixed order: the name becomes the primary key, the
 * persistence manager creates the object, the required domainPO relation is set, and only then is
 * postCreate called.
 */
package com.dralelor.beehive.core.internal.domain;

import com.dralelor.beehive.core.capi.common.Factory;

public class DomainInformationPOFactory extends Factory<DomainInformationPO, DomainInformationPOKey>
{
    /**
     * A null domainName fails in the DomainInformationPOKey constructor with NullPointerException
     * before any object is created.
     */
    public DomainInformationPO create(String domainName, DomainPO domainPO)
    {
        // instantiate primary key.
        DomainInformationPOKey key = new DomainInformationPOKey(domainName);
        DomainInformationPO instance = (DomainInformationPO) getEngine().getPersistenceManager().createObject(key, getClassDescription());
        // set required relation.
        DomainInformationPO.domainPO.set(instance, domainPO);
        instance.postCreate();
        return instance;
    }
}
