/*
 * Builds LogConfigPO instances. The domain overload generates a fresh UUID string and passes it
 * with the domain's UUID to the string overload, which creates the object, sets its domain and
 * initialises it.
 */
package com.dralelor.beehive.core.internal.log4j;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

public class LogConfigPOFactory extends PersistentObjectPOFactory<LogConfigPO>
{
    public LogConfigPO create(String UUID, String domainID)
    {
        PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
        LogConfigPO instance = (LogConfigPO)getEngine().getPersistenceManager().createObject(key, getClassDescription());

        // Set before postCreate, so postCreate runs on an object that already carries its domain.
        LogConfigPO.domainID.set(instance, domainID);

        instance.postCreate();

        return instance;
    }

    public LogConfigPO create(Domain domain)
    {
        return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID());
    }
}
