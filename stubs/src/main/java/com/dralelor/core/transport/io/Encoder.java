// Stand-in for the transport library of the platform's service clients: writes transport records
// (and the values they hold) as JSON text.
package com.dralelor.core.transport.io;

import com.dralelor.core.transport.annotations.Record;
import com.dralelor.core.transport.annotations.ValueConstraints;
import com.dralelor.core.transport.data.CustomProperties;
import com.dralelor.core.transport.io.impl.DateTimeFormats;
import com.dralelor.core.transport.schema.RecordSchemaFactory;
import com.dralelor.core.transport.schema.SchemaRecordType;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Encodes records to JSON. Records are written as objects of their non-null properties (custom
 * properties under {@value #CUSTOM_KEY}), lists and arrays as arrays, byte arrays as Base64 text,
 * dates as UTC text, enums by name.
 */
public class Encoder
{
    /**
     * The key under which the custom properties of a record are written.
     */
    public static final String CUSTOM_KEY = "_custom";

    private Function<Class<?>, SchemaRecordType> schemas;

    /**
     * The beans being written, outermost first: one met again inside itself is not written again.
     */
    private final Set<Object> beansInProgress = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Uses the process-wide record schemas of {@link RecordSchemaFactory}.
     *
     * @return this encoder
     */
    public Encoder defaultStore()
    {
        this.schemas = RecordSchemaFactory::schemaRecordType;
        return this;
    }

    /**
     * Encodes a record (or any value a record may hold) as JSON text.
     *
     * @throws IllegalStateException if no schema store was chosen
     * @throws IllegalArgumentException if a value cannot be encoded or breaks its constraints
     */
    public String encode(Object value)
    {
        if (schemas == null)
        {
            throw new IllegalStateException("No record schema store chosen; call defaultStore() first");
        }
        Object json = toJson(value);
        return json == JSONObject.NULL ? "null" : json instanceof String ? JSONObject.quote((String) json) : json.toString();
    }

    private Object toJson(Object value)
    {
        if (value == null)
        {
            return JSONObject.NULL;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean)
        {
            return value;
        }
        if (value instanceof Character || value instanceof Enum)
        {
            return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
        }
        if (value instanceof byte[])
        {
            return Base64.getEncoder().encodeToString((byte[]) value);
        }
        if (value instanceof Date)
        {
            return DateTimeFormats.UTC_PATTERN_ENCODE_MILLIS.print(((Date) value).getTime());
        }
        if (value instanceof Collection)
        {
            JSONArray array = new JSONArray();
            for (Object element : (Collection<?>) value)
            {
                array.put(toJson(element));
            }
            return array;
        }
        if (value.getClass().isArray())
        {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++)
            {
                array.put(toJson(Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof Map)
        {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
            {
                object.put(String.valueOf(e.getKey()), toJson(e.getValue()));
            }
            return object;
        }
        Class<?> recordClass = recordInterfaceOf(value.getClass());
        if (recordClass != null)
        {
            return recordToJson(value, schemas.apply(recordClass));
        }
        if (!beansInProgress.add(value))
        {
            // a back reference (a persistent object's parent, ...): written as null, not again without end
            return JSONObject.NULL;
        }
        try
        {
            return beanToJson(value);
        }
        finally
        {
            beansInProgress.remove(value);
        }
    }

    /**
     * Returns the record interface an object implements, or null.
     */
    static Class<?> recordInterfaceOf(Class<?> type)
    {
        if (type.isInterface() && type.isAnnotationPresent(Record.class))
        {
            return type;
        }
        for (Class<?> i : type.getInterfaces())
        {
            if (i.isAnnotationPresent(Record.class))
            {
                return i;
            }
        }
        return null;
    }

    private JSONObject recordToJson(Object record, SchemaRecordType schema)
    {
        JSONObject object = new JSONObject();
        for (String property : schema.getPropertyNames())
        {
            Object value = read(record, getterName(schema, property));
            ValueConstraints constraints = schema.getConstraints(property);
            if (value == null)
            {
                if (constraints != null && !constraints.nullable())
                {
                    throw new IllegalArgumentException("Property '" + property + "' of "
                                    + schema.getRecordClass().getName() + " must not be null");
                }
                if (constraints != null && constraints.mandatory())
                {
                    object.put(property, JSONObject.NULL);
                }
                continue;
            }
            object.put(property, toJson(value));
        }
        if (schema.supportsCustomProperties())
        {
            CustomProperties props = (CustomProperties) record;
            JSONObject custom = new JSONObject();
            for (Iterator<String> names = props.customNames(); names.hasNext();)
            {
                String name = names.next();
                custom.put(name, toJson(props.customGet(name)));
            }
            if (custom.length() > 0)
            {
                object.put(CUSTOM_KEY, custom);
            }
        }
        return object;
    }

    private static String getterName(SchemaRecordType schema, String property)
    {
        Class<?> type = schema.getPropertyClass(property);
        String suffix = Character.toUpperCase(property.charAt(0)) + property.substring(1);
        if (type == boolean.class || type == Boolean.class)
        {
            try
            {
                return schema.getRecordClass().getMethod("is" + suffix).getName();
            }
            catch (NoSuchMethodException e)
            {
                return "get" + suffix;
            }
        }
        return "get" + suffix;
    }

    private static Object read(Object record, String getter)
    {
        try
        {
            return recordInterfaceOf(record.getClass()).getMethod(getter).invoke(record);
        }
        catch (NoSuchMethodException | IllegalAccessException e)
        {
            throw new IllegalArgumentException("Cannot read " + getter + " of " + record.getClass().getName(), e);
        }
        catch (InvocationTargetException e)
        {
            throw new IllegalArgumentException("Reading " + getter + " failed", e.getCause());
        }
    }

    private JSONObject beanToJson(Object bean)
    {
        JSONObject object = new JSONObject();
        try
        {
            BeanInfo info = Introspector.getBeanInfo(bean.getClass(), Object.class);
            for (PropertyDescriptor pd : info.getPropertyDescriptors())
            {
                if (pd.getReadMethod() == null || pd.getWriteMethod() == null)
                {
                    continue;
                }
                Object value = pd.getReadMethod().invoke(bean);
                if (value != null)
                {
                    object.put(pd.getName(), toJson(value));
                }
            }
        }
        catch (IntrospectionException | IllegalAccessException e)
        {
            throw new IllegalArgumentException("Cannot encode " + bean.getClass().getName(), e);
        }
        catch (InvocationTargetException e)
        {
            throw new IllegalArgumentException("Cannot encode " + bean.getClass().getName(), e.getCause());
        }
        return object;
    }
}
