// Stand-in for the transport library of the platform's service clients: the schema of one
// record interface, read from its getters and setters.
package com.dralelor.core.transport.schema;

import com.dralelor.core.transport.annotations.Record;
import com.dralelor.core.transport.annotations.ValueConstraints;
import com.dralelor.core.transport.data.CustomProperties;

import java.beans.Introspector;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The properties of a record interface: each getter (getX or isX) names a property; setters
 * (setX) and adders (addX, for list properties) write it.
 */
public class SchemaRecordType
{
    private final Class<?> recordClass;
    private final Map<String, Method> getters;

    /**
     * Reads the schema of the given record interface.
     *
     * @param recordClass an interface annotated with {@link Record}
     * @throws IllegalArgumentException if the class is not such an interface
     */
    public SchemaRecordType(Class<?> recordClass)
    {
        if (!recordClass.isInterface() || !recordClass.isAnnotationPresent(Record.class))
        {
            throw new IllegalArgumentException(recordClass.getName() + " is not a @Record interface");
        }
        this.recordClass = recordClass;
        Map<String, Method> found = new LinkedHashMap<String, Method>();
        for (Method m : recordClass.getMethods())
        {
            String property = propertyOfGetter(m);
            if (property != null && !found.containsKey(property))
            {
                found.put(property, m);
            }
        }
        this.getters = Collections.unmodifiableMap(found);
    }

    /**
     * Returns the property a getter reads, or null if the method is no getter.
     */
    public static String propertyOfGetter(Method m)
    {
        if (m.getParameterCount() != 0 || m.isDefault() || Modifier.isStatic(m.getModifiers())
                        || m.getDeclaringClass() == CustomProperties.class)
        {
            return null;
        }
        String name = m.getName();
        if (name.startsWith("get") && name.length() > 3 && m.getReturnType() != void.class)
        {
            return Introspector.decapitalize(name.substring(3));
        }
        if (name.startsWith("is") && name.length() > 2
                        && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class))
        {
            return Introspector.decapitalize(name.substring(2));
        }
        return null;
    }

    /**
     * Returns the record interface.
     */
    public Class<?> getRecordClass()
    {
        return recordClass;
    }

    /**
     * Returns the property names in the order the interface declares them.
     */
    public Iterable<String> getPropertyNames()
    {
        return getters.keySet();
    }

    /**
     * Whether the record has the named property.
     */
    public boolean hasProperty(String property)
    {
        return getters.containsKey(property);
    }

    /**
     * Returns the declared (possibly generic) type of the named property.
     */
    public Type getPropertyType(String property)
    {
        return getter(property).getGenericReturnType();
    }

    /**
     * Returns the raw class of the named property.
     */
    public Class<?> getPropertyClass(String property)
    {
        return getter(property).getReturnType();
    }

    /**
     * Returns the constraints declared on the property's getter, or null when there are none.
     */
    public ValueConstraints getConstraints(String property)
    {
        return getter(property).getAnnotation(ValueConstraints.class);
    }

    /**
     * Whether records of this type carry custom properties besides their declared ones, that is
     * whether the interface extends {@link CustomProperties}.
     */
    public boolean supportsCustomProperties()
    {
        return CustomProperties.class.isAssignableFrom(recordClass);
    }

    private Method getter(String property)
    {
        Method m = getters.get(property);
        if (m == null)
        {
            throw new IllegalArgumentException("Record " + recordClass.getName() + " has no property '" + property + "'");
        }
        return m;
    }
}
