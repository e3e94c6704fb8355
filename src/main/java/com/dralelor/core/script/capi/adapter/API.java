package com.dralelor.core.script.capi.adapter;

/**
 * Base class of all objects that belong to the script API. Scripts running restricted can only
 * reach Java objects of this kind; every other Java object is handed to them as an opaque
 * {@link dw.system.InternalObject}.
 */
public abstract class API
{
    /**
     * Creates the API object.
     */
    protected API()
    {
    }

    /**
     * Returns the plain value this API object stands for. An API object without a wrapped value
     * stands for itself.
     *
     * @return the value
     */
    public Object valueOf()
    {
        // Returning this means valueOf never yields null here; Adapter overrides it with the
        // unwrapped internal object.
        return this;
    }
}
