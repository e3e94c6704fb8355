package com.dralelor.core.script.internal.mapping;

import com.dralelor.core.script.capi.ScriptingException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * The mapping of one internal class to the adapter class that exposes its objects to scripts.
 */
public class ClassMapping
{
    private final Class<?> internalClass;
    private final Class<?> adapterClass;
    private final Constructor<?> constructor;

    /**
     * @param internalClass the internal class
     * @param adapterClass the adapter class; it must have a public constructor taking one
     *            argument the internal class can be assigned to
     */
    public ClassMapping(Class<?> internalClass, Class<?> adapterClass)
    {
        this.internalClass = internalClass;
        this.adapterClass = adapterClass;
        // Looked up once here, so an adapter without a suitable constructor fails when the mapping
        // is made, not on first use.
        this.constructor = findConstructor(internalClass, adapterClass);
    }

    /**
     * @return the internal class
     */
    public Class<?> getInternalClass()
    {
        return internalClass;
    }

    /**
     * @return the adapter class
     */
    public Class<?> getAdapterClass()
    {
        return adapterClass;
    }

    /**
     * Creates the adapter for an internal object.
     *
     * @param internal the internal object
     * @return the adapter
     */
    public Object createAdapter(Object internal)
    {
        try
        {
            return constructor.newInstance(internal);
        }
        catch (InvocationTargetException ex)
        {
            // The cause is the adapter's own exception, not the reflective wrapper around it.
            throw new ScriptingException("Adapter " + adapterClass.getName() + " failed for " + internal.getClass().getName(), ex.getCause());
        }
        catch (ReflectiveOperationException ex)
        {
            // Other reflective failures, e.g. an abstract adapter class or a constructor that
            // cannot be accessed.
            throw new ScriptingException("Adapter " + adapterClass.getName() + " cannot be created", ex);
        }
    }

    private static Constructor<?> findConstructor(Class<?> internalClass, Class<?> adapterClass)
    {
        for (Constructor<?> c : adapterClass.getConstructors())
        {
            Class<?>[] params = c.getParameterTypes();
            // The first public constructor whose single parameter accepts the internal class, e.g.
            // one taking an interface it implements.
            if (params.length == 1 && params[0].isAssignableFrom(internalClass))
            {
                return c;
            }
        }
        throw new ScriptingException("Adapter " + adapterClass.getName() + " has no public constructor taking " + internalClass.getName());
    }
}
