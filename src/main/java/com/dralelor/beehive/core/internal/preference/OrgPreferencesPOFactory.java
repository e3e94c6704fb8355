/*
 * Creates persistent organization preferences objects. The persistence manager makes the object
 * under a key built from the UUID, then the owning domain ID is set, and only then does postCreate
 * run. The Domain overload generates a fresh UUID string and uses the domain's UUID as the domain
 * ID.
 */
package com.dralelor.beehive.core.internal.preference;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

public class OrgPreferencesPOFactory extends PersistentObjectPOFactory<OrgPreferencesPO>
{
    public OrgPreferencesPO create(String UUID, String domainID)
    {
        PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);

        OrgPreferencesPO instance = (OrgPreferencesPO)getEngine(). 
                getPersistenceManager().createObject(key,  getClassDescription());
        OrgPreferencesPO.domainID.set(instance, domainID);
        instance.postCreate();

        return instance;
    }

    public OrgPreferencesPO create(Domain domain)
    {
        return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID());
    }
}
