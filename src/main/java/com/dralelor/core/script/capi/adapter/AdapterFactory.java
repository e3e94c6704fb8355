package com.dralelor.core.script.capi.adapter;

import com.dralelor.core.script.internal.mapping.ClassMapping;
import com.dralelor.core.script.internal.mapping.ClassMappings;

import dw.system.InternalObject;

import java.util.Date;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Wrapper;

/**
 * Converts objects between their internal (platform) form and their script API form, using the
 * adapter mapping.
 */
public final class AdapterFactory
{
    private AdapterFactory()
    {
    }

    /**
     * @return the mapping of internal classes to adapter classes
     */
    public static ClassMappings getMapping()
    {
        return ClassMappings.getInstance();
    }

    /**
     * Returns the script API form of an object: API objects, plain values (strings, numbers,
     * booleans, characters, dates) and script objects as they are, objects of a mapped class in
     * their adapter, and any other object wrapped into an opaque {@link InternalObject}.
     *
     * @param obj the object, may be null
     * @return the API form, null for null
     */
    public static Object toAPI(Object obj)
    {
        // An InternalObject is returned as is, so it is never wrapped twice. Scriptable counts as
        // plain, so script objects are never wrapped.
        if (obj == null || obj instanceof API || obj instanceof InternalObject || isPlainValue(obj))
        {
            return obj;
        }
        // The lookup uses the runtime class. An unmapped class falls through to an opaque
        // InternalObject.
        ClassMapping mapping = getMapping().findAdapterMapping(obj.getClass());
        if (mapping != null)
        {
            return mapping.createAdapter(obj);
        }
        return new InternalObject(obj);
    }

    /**
     * Returns the internal form of an object: the internal object of an adapter or an
     * {@link InternalObject}, the Java object of a script wrapper, and any other object as it is.
     *
     * @param obj the object, may be null
     * @return the internal form, null for null
     */
    public static Object toInternal(Object obj)
    {
        Object current = obj;
        // Loops because an unwrapped value may itself be a wrapper, such as an InternalObject
        // holding a script wrapper. It ends at the first object of none of the three kinds.
        while (true)
        {
            if (current instanceof Adapter)
            {
                current = ((Adapter)current).__unwrap();
            }
            else if (current instanceof InternalObject)
            {
                current = ((InternalObject)current).getInternal();
            }
            else if (current instanceof Wrapper)
            {
                current = ((Wrapper)current).unwrap();
            }
            else
            {
                return current;
            }
        }
    }

    /**
     * Tells whether an object takes part in the script API: it is an API object, or its class has
     * an adapter.
     *
     * @param obj the object, may be null
     * @return whether it is an API object or has one
     */
    public static boolean isAPI(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        // Unlike toAPI, plain values such as strings count as not API unless their class is
        // mapped.
        return obj instanceof API || getMapping().findAdapterMapping(obj.getClass()) != null;
    }

    private static boolean isPlainValue(Object obj)
    {
        return obj instanceof String || obj instanceof Number || obj instanceof Boolean
            || obj instanceof Character || obj instanceof Date || obj instanceof Scriptable;
    }
}
