/*
 * Creates site preference objects through the engine's persistence manager, keyed by a UUID that
 * is either given or freshly generated.
 */
package com.dralelor.beehive.core.internal.preference;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

public class SitePreferencesPOFactory extends PersistentObjectPOFactory<SitePreferencesPO>
{

    /**
     * The domain ID is assigned before postCreate, so the instance already carries it when
     * postCreate runs.
     */
    public SitePreferencesPO create(String UUID, String domainID)
    {
        PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
        SitePreferencesPO instance = getEngine().getPersistenceManager().createObject(key, getClassDescription());
        SitePreferencesPO.domainID.set(instance, domainID);
        instance.postCreate();
        return instance;
    }

    /**
     * Each call draws a new UUID, and the domain supplies only its own UUID as the domain ID.
     */
    public SitePreferencesPO create(Domain domain)
    {
        return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID());
    }
}
