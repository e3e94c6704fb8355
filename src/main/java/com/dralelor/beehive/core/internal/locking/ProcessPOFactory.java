/*
 * Creates and looks up process records through the ORM persistence manager. The three-argument
 * create builds the object under the given key, sets domain and name, marks it "created", stamps
 * the current host and server names, then calls postCreate; the Domain overload first generates a
 * new UUID. getObjectsByName queries by the name attribute.
 */
package com.dralelor.beehive.core.internal.locking;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;

import java.util.Collection;

public class ProcessPOFactory extends PersistentObjectPOFactory<ProcessPO> {

    public ProcessPO create(String UUID, String domainID, String name) {
        PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
        ProcessPO instance = (ProcessPO)getEngine().getPersistenceManager().createObject(key, getClassDescription());

        ProcessPO.domainID.set(instance, domainID);
        ProcessPO.name.set(instance, name);
        // Start date stays unset, so a new record does not match the manager's running-process
        // queries until one is set.
        instance.setState("created");
        instance.setHostName(ServerEnvironment.getInstance().getHostName());
        instance.setServerName(ServerEnvironment.getInstance().getServerName());

        // Runs only after all initial attributes have been set on the new object.
        instance.postCreate();

        return instance;
    }

    public ProcessPO create(Domain domain, String name) {
        return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), name); 
    }

    @SuppressWarnings("unchecked")
    public Collection<ProcessPO> getObjectsByName(String value) {
        return getEngine().getPersistenceManager().getObjectsByAttribute(value, ProcessPO.name.getAttributeDescription(), getClassDescription());
    }

}
