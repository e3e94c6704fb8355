/*
 * Creates and finds persisted store objects. The domain-based create draws a fresh UUID and passes
 * it to the three-argument create, which makes the object under that key through the persistence
 * manager, sets its domain id and store id, then calls postCreate before returning it. The id
 * lookup does not filter by domain.
 */
package com.dralelor.beehive.core.internal.store;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

import java.util.Collection;

public class StorePOFactory extends PersistentObjectPOFactory<StorePO>
{

    public StorePO create(String UUID, String domainID, String ID)
    {
        PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
        StorePO instance = (StorePO)getEngine().getPersistenceManager().createObject(key, getClassDescription());

        StorePO.domainID.set(instance, domainID);

        StorePO.ID.set(instance, ID);

        // Runs after both attributes are set, so postCreate sees the domain and id.
        instance.postCreate();
        return instance;
    }

    public StorePO create(Domain domain, String ID)
    {
        return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), ID);
    }

    public Collection<StorePO> getObjectsByID(String value)
    {
        return (getEngine().getPersistenceManager().getObjectsByAttribute(value, StorePO.ID.getAttributeDescription(), getClassDescription()));
    }
    
}
