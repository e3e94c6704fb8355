package com.dralelor.beehive.core.internal.replication;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

import java.util.Collection;

/**
 * Factory for ReplicationTaskPO objects
 */
public class ReplicationTaskPOFactory extends PersistentObjectPOFactory<ReplicationTaskPO>
{
    /**
     * Create an empty ReplicationTask
     * @param UUID ID of the new task
     * @param domainID ID of the domain
     * @return  a new ReplicationTaskPO
     */
    public ReplicationTaskPO create (String UUID, String domainID)
    {
        // The task's primary key is the given UUID alone.
        PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
        ReplicationTaskPO instance = (ReplicationTaskPO)getEngine().getPersistenceManager().createObject(key, getClassDescription());
        // set the domainID
        ReplicationTaskPO.domainID.set(instance, domainID);
        // Perform post create processing
        instance.postCreate();
        return instance;
    }

    /**
     * Create an empty ReplicationTask
     * @param d Domain to be associated with this replication task
     * @return  a new ReplicationTaskPO
     */
    public ReplicationTaskPO create (Domain d)
    {
        // Generates a fresh UUID for every call, so each call creates a new task; d must not be
        // null.
        return this.create(UUIDMgr.getInstance().createUUIDString(), d.getUUID());
    }

    /**
     * Get a collection of ReplicationTaskPOs for a given ProcessID
     * @param value the process ID
     * @return a collection of ReplicationTaskPOs
     */
    public Collection<ReplicationTaskPO> getObjectsByProcessID(String value)
    {
        // Matches tasks by the stored processID column, which may return several tasks for one
        // process.
        return getEngine().getPersistenceManager().getObjectsByAttribute(value, ReplicationTaskPO.processID.getAttributeDescription(), getClassDescription());
    }
}
