/*
 * Creates series configuration objects through the engine's persistence manager, either under a
 * given UUID and domain id or under a new UUID for a domain.
 */
package com.dralelor.beehive.core.internal.series;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

public class SeriesConfigurationPOFactory extends PersistentObjectPOFactory<SeriesConfigurationPO>
{
    public SeriesConfigurationPO create(String UUID, String domainID, String id)
    {
        // Determine the key
        PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);

        // Create the PersistentObjectPO with the key
        SeriesConfigurationPO instance = (SeriesConfigurationPO) getEngine().getPersistenceManager().createObject(key,getClassDescription());

        // Set the domain
        SeriesConfigurationPO.domainID.set(instance, domainID);

        // Set required attributes
        SeriesConfigurationPO.id.set(instance, id);

        // Runs only after the domain id and the required id are set, so postCreate sees both
        // already filled in.
        instance.postCreate();
        return instance;
    }

    public SeriesConfigurationPO create(Domain domain, String id)
    {
        // A new UUID from UUIDMgr becomes the key, and the domain's UUID becomes the domain id.
        return this.create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), id);
    }
}
