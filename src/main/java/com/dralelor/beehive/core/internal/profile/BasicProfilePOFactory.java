package com.dralelor.beehive.core.internal.profile;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

/**
 * Persistent object factory for class 'basicprofile'
 */
public class BasicProfilePOFactory
    extends PersistentObjectPOFactory<BasicProfilePO>
{

    /**
     * Creates a new DW object with the given ID
     * @param basicprofileid high level ID
     * @param DomainID the UUID of the owning domain
     * @return the new persistent object
     */
    public BasicProfilePO create(String basicprofileid, String DomainID)
    {
        // The key is taken verbatim from the given ID, so a user profile created with a user's ID
        // can later be found by that same ID.
        PersistentObjectPOKey primaryKey =
            new PersistentObjectPOKey(basicprofileid);

        // The object is registered with the persistence manager before the domain is set, so
        // domainID must be assigned right after creation.
        BasicProfilePO newObj = (BasicProfilePO) getEngine().getPersistenceManager().createObject(primaryKey, getClassDescription());
        BasicProfilePO.domainID.set(newObj,DomainID);

        // Runs only after the domain ID is set, so post-creation logic can rely on it.
        newObj.postCreate();

        return newObj;
    }
 
    /**
     * Creates a new DW object for the given domain
     * @param domain the domain the profile belongs to
     * @return the new persistent object
     */
    public BasicProfilePO create(Domain domain) {
        // A fresh UUID is used as the profile ID, so profiles created this way never share an ID
        // with a user.
        return this.create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID());
    }
}
