package com.dralelor.beehive.orm.capi.common.accessor;

import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.description.RelationDescription;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.internal.engine.ORMEngineImpl;

/**
 * Follows a lookup: the object whose single-attribute primary key is held in a local attribute.
 *
 * @param <T> the target class
 */
public class ToOneLookupAccessor<T extends ORMObject>
{
    /**
     * The lookup is described as a relation from the local attribute to the target's
     * single-attribute primary key.
     */
    private final RelationDescription lookupDescription;

    /**
     * Creates the accessor of a lookup.
     *
     * @param lookupDescription the lookup, described as a relation from the local attribute
     */
    public ToOneLookupAccessor(RelationDescription lookupDescription)
    {
        this.lookupDescription = lookupDescription;
    }

    /**
     * Returns the looked-up object.
     *
     * @param object the source object
     * @return the target object, or null
     */
    @SuppressWarnings("unchecked")
    public T get(ORMObject object)
    {
        // Resolved by the persistence manager on every call; nothing is cached in the accessor,
        // which is shared by all objects.
        return (T) ((ORMEngineImpl) ORMEngine.getInstance()).getPersistenceManagerImpl().lookup(object, lookupDescription);
    }

    /**
     * Sets the local attribute to the primary key of the target.
     *
     * @param object the source object
     * @param target the target object, or null
     */
    public void set(ORMObject object, T target)
    {
        ((ORMEngineImpl) ORMEngine.getInstance()).getPersistenceManagerImpl().setLookup(object, lookupDescription,
            (ORMObject) target);
    }

    /**
     * @return the audit ID of the lookup
     */
    public String getAuditID()
    {
        // The audit ID and the audited flag come from the description alone and are the same for
        // every object.
        return lookupDescription.getAuditID();
    }

    /**
     * @return whether changes of the lookup are audited
     */
    public boolean isAudited()
    {
        return lookupDescription.isAudited();
    }

    /**
     * @return the description of the lookup
     */
    public RelationDescription getLookupDescription()
    {
        return lookupDescription;
    }
}
