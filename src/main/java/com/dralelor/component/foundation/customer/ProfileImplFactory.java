package com.dralelor.component.foundation.customer;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

/**
 * Factory for creating new customer profiles.
 */
public class ProfileImplFactory extends PersistentObjectPOFactory<ProfileImpl>
{
    /**
     * Creates an instance of Profile using the given arguments.
     * Profile instances are PersistentObjectPO.
     * @param   UUID        UUID of new profile
     * @param   domainID    owning domain
     * @param   user        owning customer
     * @return The newly created customer profile.
     */
    public ProfileImpl create(String UUID, String domainID, CustomerImpl user)
    {
        // The UUID becomes the persistent key. The domain and the customer relation are set before
        // postCreate, so postCreate sees a complete object.
        PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
        ProfileImpl instance =
            (ProfileImpl) getEngine().getPersistenceManager().createObject(key, getClassDescription());

        ProfileImpl.domainID.set(instance, domainID);
        ProfileImpl.customer.set(instance, user);
        
        instance.postCreate();
        
        return instance;
    }
    
    /**
     * Creates an instance of Profile using the given arguments.
     * Profile instances are PersistentObjectPO. the UUID gets created automatically.
     * @param   domain  owning domain
     * @param   user owning Customer
     * @return The newly created customer profile.
     */
    public ProfileImpl create(Domain domain, CustomerImpl user)
    {
        // Generates a fresh UUID and passes on the domain's UUID; the domain must not be null.
        return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), user);
    }
}
