// Stand-in for the transport library of the platform's service clients: reads JSON text written by
// Encoder back into transport records and the values they hold.
package com.dralelor.core.transport.io;

import com.dralelor.core.transport.annotations.ValueConstraints;
import com.dralelor.core.transport.data.CustomProperties;
import com.dralelor.core.transport.data.Records;
import com.dralelor.core.transport.io.impl.DateTimeFormats;
import com.dralelor.core.transport.schema.RecordSchemaFactory;
import com.dralelor.core.transport.schema.SchemaRecordType;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Decodes JSON text into a record of the type given by {@link #types(Class...)}; the inverse of
 * {@link Encoder}.
 */
public class Decoder
{
    private Function<Class<?>, SchemaRecordType> schemas;
    private Class<?> rootType;

    /**
     * Uses the process-wide record schemas of {@link RecordSchemaFactory}.
     *
     * @return this decoder
     */
    public Decoder defaultStore()
    {
        this.schemas = RecordSchemaFactory::schemaRecordType;
        return this;
    }

    /**
     * Names the type of the decoded value; the first type given is the root type.
     *
     * @return this decoder
     */
    public Decoder types(Class<?>... types)
    {
        if (types.length == 0)
        {
            throw new IllegalArgumentException("At least one type is needed");
        }
        this.rootType = types[0];
        return this;
    }

    /**
     * Decodes the JSON text into a value of the root type.
     *
     * @throws IllegalStateException if no schema store or type was chosen
     * @throws IllegalArgumentException if the text is no JSON or does not fit the type
     */
    @SuppressWarnings("unchecked")
    public <T> T decode(String json)
    {
        if (schemas == null || rootType == null)
        {
            throw new IllegalStateException("Choose a schema store (defaultStore()) and a type (types(..)) first");
        }
        Object parsed;
        try
        {
            parsed = new JSONTokener(json).nextValue();
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException("Not JSON: " + e.getMessage(), e);
        }
        return (T) fromJson(parsed, rootType);
    }

    private Object fromJson(Object json, Type type)
    {
        if (json == null || json == JSONObject.NULL)
        {
            Class<?> raw = raw(type);
            if (raw.isPrimitive())
            {
                throw new IllegalArgumentException("null for primitive " + raw.getName());
            }
            return null;
        }
        Class<?> raw = raw(type);
        if (raw == Object.class)
        {
            return plain(json);
        }
        if (raw == String.class)
        {
            return json instanceof String ? json : json.toString();
        }
        if (raw == boolean.class || raw == Boolean.class)
        {
            return json instanceof Boolean ? json : Boolean.valueOf(json.toString());
        }
        if (raw == char.class || raw == Character.class)
        {
            return json.toString().charAt(0);
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw))
        {
            return number(json, raw);
        }
        if (raw.isEnum())
        {
            return enumValue(raw, json.toString());
        }
        if (raw == byte[].class)
        {
            return Base64.getDecoder().decode(json.toString());
        }
        if (raw == Date.class)
        {
            return json instanceof Number ? new Date(((Number) json).longValue())
                            : DateTimeFormats.UTC_PATTERN_DECODE_MILLIS.parseDateTime(json.toString()).toDate();
        }
        if (Collection.class.isAssignableFrom(raw))
        {
            Collection<Object> c = Set.class.isAssignableFrom(raw) ? new HashSet<Object>() : new ArrayList<Object>();
            for (Object element : array(json))
            {
                c.add(fromJson(element, typeArgument(type, 0)));
            }
            return c;
        }
        if (raw.isArray())
        {
            JSONArray a = array(json);
            Object result = Array.newInstance(raw.getComponentType(), a.length());
            for (int i = 0; i < a.length(); i++)
            {
                Array.set(result, i, fromJson(a.get(i), raw.getComponentType()));
            }
            return result;
        }
        if (Map.class.isAssignableFrom(raw))
        {
            JSONObject o = object(json);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            for (String key : o.keySet())
            {
                m.put(key, fromJson(o.get(key), typeArgument(type, 1)));
            }
            return m;
        }
        if (Encoder.recordInterfaceOf(raw) == raw)
        {
            return record(object(json), schemas.apply(raw));
        }
        return bean(object(json), raw);
    }

    private Object record(JSONObject o, SchemaRecordType schema)
    {
        Object record = Records.newRecord(schema.getRecordClass());
        for (String property : schema.getPropertyNames())
        {
            ValueConstraints constraints = schema.getConstraints(property);
            if (!o.has(property))
            {
                if (constraints != null && constraints.mandatory())
                {
                    throw new IllegalArgumentException("Property '" + property + "' of "
                                    + schema.getRecordClass().getName() + " is missing");
                }
                continue;
            }
            Object value = o.get(property);
            if (value == JSONObject.NULL && constraints != null && !constraints.nullable())
            {
                throw new IllegalArgumentException("Property '" + property + "' of "
                                + schema.getRecordClass().getName() + " must not be null");
            }
            Class<?> propertyClass = schema.getPropertyClass(property);
            String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
            invoke(record, schema.getRecordClass(), setter, propertyClass,
                            fromJson(value, schema.getPropertyType(property)));
        }
        if (schema.supportsCustomProperties() && o.has(Encoder.CUSTOM_KEY))
        {
            JSONObject custom = o.getJSONObject(Encoder.CUSTOM_KEY);
            for (String name : custom.keySet())
            {
                ((CustomProperties) record).customSet(name, plain(custom.get(name)));
            }
        }
        return record;
    }

    private static void invoke(Object target, Class<?> type, String setter, Class<?> argType, Object value)
    {
        try
        {
            type.getMethod(setter, argType).invoke(target, value);
        }
        catch (NoSuchMethodException | IllegalAccessException e)
        {
            throw new IllegalArgumentException("Cannot call " + setter + " of " + type.getName(), e);
        }
        catch (InvocationTargetException e)
        {
            throw new IllegalArgumentException("Calling " + setter + " failed", e.getCause());
        }
    }

    private Object bean(JSONObject o, Class<?> type)
    {
        try
        {
            Object bean = type.getDeclaredConstructor().newInstance();
            BeanInfo info = Introspector.getBeanInfo(type, Object.class);
            for (PropertyDescriptor pd : info.getPropertyDescriptors())
            {
                if (pd.getWriteMethod() != null && o.has(pd.getName()))
                {
                    pd.getWriteMethod().invoke(bean,
                                    fromJson(o.get(pd.getName()), pd.getWriteMethod().getGenericParameterTypes()[0]));
                }
            }
            return bean;
        }
        catch (ReflectiveOperationException | IntrospectionException e)
        {
            throw new IllegalArgumentException("Cannot decode " + type.getName(), e);
        }
    }

    private static Object plain(Object json)
    {
        if (json == JSONObject.NULL)
        {
            return null;
        }
        if (json instanceof JSONObject)
        {
            return ((JSONObject) json).toMap();
        }
        if (json instanceof JSONArray)
        {
            return ((JSONArray) json).toList();
        }
        return json;
    }

    private static Object number(Object json, Class<?> raw)
    {
        Number n = json instanceof Number ? (Number) json : new java.math.BigDecimal(json.toString());
        if (raw == int.class || raw == Integer.class)
        {
            return n.intValue();
        }
        if (raw == long.class || raw == Long.class)
        {
            return n.longValue();
        }
        if (raw == double.class || raw == Double.class)
        {
            return n.doubleValue();
        }
        if (raw == float.class || raw == Float.class)
        {
            return n.floatValue();
        }
        if (raw == short.class || raw == Short.class)
        {
            return n.shortValue();
        }
        if (raw == byte.class || raw == Byte.class)
        {
            return n.byteValue();
        }
        return n;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object enumValue(Class<?> raw, String name)
    {
        return Enum.valueOf((Class<? extends Enum>) raw, name);
    }

    private static JSONArray array(Object json)
    {
        if (!(json instanceof JSONArray))
        {
            throw new IllegalArgumentException("Expected a JSON array, got " + json);
        }
        return (JSONArray) json;
    }

    private static JSONObject object(Object json)
    {
        if (!(json instanceof JSONObject))
        {
            throw new IllegalArgumentException("Expected a JSON object, got " + json);
        }
        return (JSONObject) json;
    }

    private static Class<?> raw(Type type)
    {
        if (type instanceof Class)
        {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType)
        {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof WildcardType)
        {
            return raw(((WildcardType) type).getUpperBounds()[0]);
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int index)
    {
        if (type instanceof ParameterizedType)
        {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length)
            {
                return args[index];
            }
        }
        return Object.class;
    }
}
