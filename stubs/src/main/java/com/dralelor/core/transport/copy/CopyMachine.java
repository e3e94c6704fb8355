// Stand-in for the transport library of the platform's service clients: copies objects into
// transport records by property name.
package com.dralelor.core.transport.copy;

import com.dralelor.core.transport.copy.impl.CustomPropertiesProvider;
import com.dralelor.core.transport.data.CustomProperties;
import com.dralelor.core.transport.data.Records;
import com.dralelor.core.transport.schema.RecordSchemaFactory;
import com.dralelor.core.transport.schema.SchemaRecordType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Copies an object into a new transport record: each record property takes the value of the
 * source's getter of the same name; the custom properties come from the provider registered for
 * the source's class.
 */
public class CopyMachine
{
    private final Map<Class<?>, CustomPropertiesProvider<?>> providers = new ConcurrentHashMap<Class<?>, CustomPropertiesProvider<?>>();

    /**
     * Registers the provider of custom properties for objects of the given class and its
     * subclasses.
     */
    public <F> void register(Class<F> type, CustomPropertiesProvider<? super F> provider)
    {
        providers.put(type, provider);
    }

    /**
     * Copies the source into a new record of the given interface.
     *
     * @return the record, or null for a null source
     */
    public <T> T copy(Object source, Class<T> recordClass, CopyOptions options)
    {
        if (source == null)
        {
            return null;
        }
        SchemaRecordType schema = RecordSchemaFactory.schemaRecordType(recordClass);
        T record = Records.newRecord(recordClass);
        for (String property : schema.getPropertyNames())
        {
            String suffix = Character.toUpperCase(property.charAt(0)) + property.substring(1);
            Method getter = method(source.getClass(), "get" + suffix);
            if (getter == null)
            {
                getter = method(source.getClass(), "is" + suffix);
            }
            if (getter == null)
            {
                continue;
            }
            Method setter = method(recordClass, "set" + suffix, schema.getPropertyClass(property));
            if (setter != null)
            {
                call(setter, record, call(getter, source));
            }
        }
        if (schema.supportsCustomProperties() && options.isCustomProperties())
        {
            CustomProperties from = customPropertiesOf(source, options);
            if (from != null)
            {
                for (Iterator<String> names = from.customNames(); names.hasNext();)
                {
                    String name = names.next();
                    ((CustomProperties) record).customSet(name, from.customGet(name));
                }
            }
        }
        return record;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private CustomProperties customPropertiesOf(Object source, CopyOptions options)
    {
        for (Class<?> c = source.getClass(); c != null; c = c.getSuperclass())
        {
            CustomPropertiesProvider provider = providers.get(c);
            if (provider != null)
            {
                return provider.getCustomProperties(options, source);
            }
        }
        return null;
    }

    private static Method method(Class<?> type, String name, Class<?>... params)
    {
        try
        {
            Method m = type.getMethod(name, params);
            return m.getParameterCount() == params.length ? m : null;
        }
        catch (NoSuchMethodException e)
        {
            return null;
        }
    }

    private static Object call(Method m, Object target, Object... args)
    {
        try
        {
            return m.invoke(target, args);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalArgumentException("Cannot call " + m, e);
        }
        catch (InvocationTargetException e)
        {
            throw new IllegalArgumentException("Calling " + m + " failed", e.getCause());
        }
    }
}
