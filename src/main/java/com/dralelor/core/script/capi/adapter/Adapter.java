package com.dralelor.core.script.capi.adapter;

/**
 * An API object that exposes an internal (platform) object to scripts. Subclasses declare a public
 * constructor taking the internal object and are registered in the adapter mapping, so that
 * {@link AdapterFactory#toAPI(Object)} creates them.
 */
public abstract class Adapter extends API
{
    private final Object impl;

    /**
     * @param impl the internal object this adapter exposes; not null
     */
    protected Adapter(Object impl)
    {
        // Rejecting null here lets equals, hashCode and toString use impl without a guard.
        if (impl == null)
        {
            throw new IllegalArgumentException("An adapter needs an internal object.");
        }
        this.impl = impl;
    }

    /**
     * @return the internal object this adapter exposes directly
     */
    public Object __impl()
    {
        return impl;
    }

    /**
     * Returns the innermost internal object, following adapters that expose other adapters.
     *
     * @return the internal object
     */
    public Object __unwrap()
    {
        Object obj = impl;
        // Follows chains of adapters that wrap adapters. The first non-adapter object ends the
        // loop.
        while (obj instanceof Adapter)
        {
            obj = ((Adapter)obj).impl;
        }
        return obj;
    }

    /**
     * @return the internal object, the plain value this adapter stands for
     */
    @Override
    public Object valueOf()
    {
        return __unwrap();
    }

    @Override
    public boolean equals(Object obj)
    {
        // The exact class must match, so two adapter types over the same internal object are not
        // equal.
        return obj instanceof Adapter && obj.getClass() == getClass() && ((Adapter)obj).impl.equals(impl);
    }

    @Override
    public int hashCode()
    {
        return impl.hashCode();
    }

    @Override
    public String toString()
    {
        return impl.toString();
    }
}
