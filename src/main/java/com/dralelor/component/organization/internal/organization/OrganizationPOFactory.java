/*
 * Creates and queries OrganizationPO instances through the persistence manager. A new instance
 * gets its key from the supplied UUID and its inherited domain ID from the supplied domain, and
 * only then has postCreate run on it.
 */
package com.dralelor.component.organization.internal.organization;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.orm.capi.common.ORMQueryCollection;

public class OrganizationPOFactory extends PersistentObjectPOFactory<OrganizationPO>
{
    public OrganizationPO create(String UUID, String domainID)
    {
        PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);

        OrganizationPO instance =
            (OrganizationPO) getEngine().getPersistenceManager().createObject(key, getClassDescription());

        // The domain ID is set before postCreate so that post-creation logic already sees the
        // owning domain.
        OrganizationPO.domainID.set(instance, domainID);

        instance.postCreate();

        return instance;
    }

    /**
     * Generates a fresh UUID and uses the given domain as the owning domain.
     */
    public OrganizationPO create(Domain domain)
    {
        return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID());
    }

    /**
     * Finds organizations by their organization domain ID attribute rather than by the inherited
     * owning domain.
     */
    public ORMQueryCollection<OrganizationPO> getObjectsByOrganizationDomainID(String value)
    {
        return getEngine().getPersistenceManager().getObjectsByAttribute(value,
                OrganizationPO.organizationDomainID.getAttributeDescription(),
                getClassDescription());
    }
}
