// Stand-in for the transport library of the platform's service clients: builds record instances
// as dynamic proxies of their interfaces, holding the property values in a map.
package com.dralelor.core.transport.data;

import com.dralelor.core.transport.schema.RecordSchemaFactory;
import com.dralelor.core.transport.schema.SchemaRecordType;

import java.beans.Introspector;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Creates record stubs: objects implementing a record interface whose getters return what the
 * setters and adders stored.
 */
public class RecordStubFactory
{
    private RecordStubFactory()
    {
    }

    /**
     * Creates an empty record of the given interface.
     *
     * @throws IllegalArgumentException if the class is not a record interface
     */
    public static <T> T createRecord(Class<T> recordClass)
    {
        SchemaRecordType schema = RecordSchemaFactory.schemaRecordType(recordClass);
        return recordClass.cast(Proxy.newProxyInstance(recordClass.getClassLoader(), new Class<?>[] { recordClass },
                        new RecordHandler(schema)));
    }

    /**
     * Holds the values of one record.
     */
    private static final class RecordHandler implements InvocationHandler
    {
        private final SchemaRecordType schema;
        private final Map<String, Object> values = new LinkedHashMap<String, Object>();
        private final Map<String, Object> custom = new TreeMap<String, Object>();

        RecordHandler(SchemaRecordType schema)
        {
            this.schema = schema;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            if (method.isDefault())
            {
                return InvocationHandler.invokeDefault(proxy, method, args);
            }
            String name = method.getName();
            int argc = args == null ? 0 : args.length;
            if (method.getDeclaringClass() == Object.class)
            {
                return invokeObjectMethod(proxy, name, args);
            }
            if (method.getDeclaringClass() == CustomProperties.class)
            {
                return invokeCustom(proxy, name, args);
            }
            String property = SchemaRecordType.propertyOfGetter(method);
            if (property != null)
            {
                return get(property, method.getReturnType());
            }
            if (argc == 1 && name.startsWith("set") && name.length() > 3)
            {
                values.put(existing(Introspector.decapitalize(name.substring(3)), name), args[0]);
                return fluent(proxy, method);
            }
            if (argc == 1 && name.startsWith("add") && name.length() > 3)
            {
                String listProperty = existing(Introspector.decapitalize(name.substring(3)), name);
                @SuppressWarnings("unchecked")
                List<Object> list = (List<Object>) get(listProperty, List.class);
                list.add(args[0]);
                return fluent(proxy, method);
            }
            throw new UnsupportedOperationException("Record " + schema.getRecordClass().getName() + " has no behaviour for "
                            + name);
        }

        private String existing(String property, String methodName)
        {
            if (!schema.hasProperty(property))
            {
                throw new UnsupportedOperationException("Record " + schema.getRecordClass().getName()
                                + " has no property for " + methodName);
            }
            return property;
        }

        private Object get(String property, Class<?> type)
        {
            Object value = values.get(property);
            if (value == null && List.class.isAssignableFrom(schema.getPropertyClass(property)))
            {
                // a list property starts empty, so adders and loops need no null check
                value = new ArrayList<Object>();
                values.put(property, value);
            }
            if (value == null && type.isPrimitive())
            {
                return defaultOf(type);
            }
            return value;
        }

        private static Object defaultOf(Class<?> type)
        {
            if (type == boolean.class)
            {
                return Boolean.FALSE;
            }
            if (type == char.class)
            {
                return Character.valueOf((char) 0);
            }
            if (type == long.class)
            {
                return Long.valueOf(0L);
            }
            if (type == double.class)
            {
                return Double.valueOf(0d);
            }
            if (type == float.class)
            {
                return Float.valueOf(0f);
            }
            if (type == byte.class)
            {
                return Byte.valueOf((byte) 0);
            }
            if (type == short.class)
            {
                return Short.valueOf((short) 0);
            }
            return Integer.valueOf(0);
        }

        private static Object fluent(Object proxy, Method method)
        {
            return method.getReturnType().isInstance(proxy) ? proxy : null;
        }

        private Object invokeCustom(Object proxy, String name, Object[] args)
        {
            switch (name)
            {
                case "customSet":
                    custom.put((String) args[0], args[1]);
                    return proxy;
                case "customGet":
                    return custom.get(args[0]);
                case "customHas":
                    return custom.get(args[0]) != null;
                case "customUnset":
                    custom.remove(args[0]);
                    return proxy;
                case "customNames":
                    return new ArrayList<String>(custom.keySet()).iterator();
                default:
                    throw new UnsupportedOperationException(name);
            }
        }

        private Object invokeObjectMethod(Object proxy, String name, Object[] args)
        {
            switch (name)
            {
                case "hashCode":
                    return values.hashCode() * 31 + custom.hashCode();
                case "equals":
                    Object other = args[0];
                    if (other == null || !Proxy.isProxyClass(other.getClass()))
                    {
                        return false;
                    }
                    InvocationHandler h = Proxy.getInvocationHandler(other);
                    return h instanceof RecordHandler && ((RecordHandler) h).schema == schema
                                    && ((RecordHandler) h).values.equals(values) && ((RecordHandler) h).custom.equals(custom);
                case "toString":
                    return schema.getRecordClass().getSimpleName() + values + (custom.isEmpty() ? "" : custom);
                default:
                    throw new UnsupportedOperationException(name);
            }
        }
    }
}
