/*
 * Creates ACL persistent objects. The persistence manager builds the object under the given UUID
 * key, and the domain and role are set before postCreate runs. The Domain overload generates a
 * fresh UUID and uses the domain's UUID as the domain ID.
 */
package com.dralelor.component.foundation.acl;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

public class ACLFactory extends PersistentObjectPOFactory<ACL>
{
    public ACL create(String UUID, String domainID, AccessRole role)
    {
        PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
        ACL instance = (ACL) getEngine().getPersistenceManager().createObject(key, getClassDescription());
        ACL.domainID.set(instance, domainID);
        ACL.role.set(instance, role);
        instance.postCreate();
        return instance;
    }

    public ACL create(Domain domain, AccessRole role)
    {
        return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), role);
    }

}
