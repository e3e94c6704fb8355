package com.dralelor.beehive.orm.capi.common.accessor;

import com.dralelor.beehive.orm.capi.common.ORMObject;

/**
 * A per-object cache slot for a value derived from the persistent values. The cached value is
 * dropped whenever a persistent value of the owner changes or the owner is refreshed.
 *
 * @param <T> the value type
 */
public class ORMCalculatedAttributeAccessor<T>
{
    private final ORMObject owner;
    /**
     * The slot indexes the owner's calculated values. Two accessors of one class with the same
     * slot would overwrite each other.
     */
    private final int slot;

    /**
     * Creates the slot.
     *
     * @param owner the object owning the value
     * @param slot the slot number, distinct per class
     */
    public ORMCalculatedAttributeAccessor(ORMObject owner, int slot)
    {
        this.owner = owner;
        this.slot = slot;
    }

    /**
     * @return the cached value, or null when none is cached
     */
    @SuppressWarnings("unchecked")
    public T get()
    {
        // An owner without state gives null, the same as when nothing is cached, so callers
        // compute the value again.
        if (owner.ormGetState() == null)
        {
            return null;
        }
        return (T) owner.ormGetInstanceState().getCalculated(slot);
    }

    /**
     * Caches a value.
     *
     * @param value the value
     */
    public void set(T value)
    {
        // Without state the value is dropped without error, and get() keeps returning null.
        if (owner.ormGetState() != null)
        {
            owner.ormGetInstanceState().setCalculated(slot, value);
        }
    }
}
