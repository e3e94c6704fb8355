/*
 * Handles a multi-valued string attribute. External reads return a String array from the object's
 * multiple-string store. External writes turn each element into a string, skip null, empty and
 * repeated values, and store the rest; a null write removes the stored values instead. Internal
 * reads use the inherited null-checked read. Internal writes reflectively call a setter taking
 * String[], with the context added as a second argument when the definition requires one.
 */
package com.dralelor.beehive.core.capi.domain;

import static com.dralelor.beehive.core.capi.domain.LegacyUtils.safeGet;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ExtensibleObjectAttributeSetOfStringHandler extends ExtensibleObjectAttributeHandler
{
    /**
     * Package-private; setter candidates must take a String[] parameter.
     */
    static final Collection<? extends Class<?>> STRING_ARRAY_TYPES = Arrays.asList(String[].class);

    @Override
    public Object getValue(ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, AVContext context)
    {
        // The store is read with the definition and the ensured context, then copied into a String
        // array; an empty collection gives a zero-length array.
        Collection<String> c = eo.getMultipleString(attrDef, ensureContext(attrDef, context));
        return c.toArray(new String[0]);
    }

    @Override
    public Object getInternalValue(ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, AVContext context)
    {
        return getInternalValueWithNullCheck(eo, attrDef, context);
    }

    @Override
    public void setValue(ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object newValue, AVContext context)
    {
        if (newValue == null)
        {
            eo.removeMultipleAttributeValue(attrDef.getAttributeStorageName(), ensureContext(attrDef, context));
            return;
        }
        try
        {
            List<?> set = asList(newValue);
            Collection<String> c = new ArrayList<>(set.size());
            for (Object o : set)
            {
                // Any element becomes a string through String.valueOf, so Integer 5 becomes "5". A
                // null element stays null, so the check below filters it out.
                String strValue = (o == null ? null : String.valueOf(o));
                // Empty strings and repeats are skipped, and the first occurrence is kept; for
                // example ["a", "", null, "a", 1] is stored as ["a", "1"].
                if (!StringUtils.isEmpty(strValue) && !c.contains(strValue))
                {
                    c.add(strValue);
                }
            }
            eo.putMultipleString(attrDef, c, ensureContext(attrDef, context));
        }
        catch (ClassCastException ex)
        {
            throw new MetaDataException("Invalid value type provided for attribute '" + safeGet(attrDef.getID()) + "'.");
        }

    }

    @Override
    public void setInternalValue(ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object value, AVContext context)
    {
        Method method = null;
        // A null is matched against the String[] setter, since it has no class of its own.
        Class<?> valueClass = (value == null ? String[].class : value.getClass());

        // Unlike the money and quantity handlers, lookup failures are not suppressed here (false).
        for (Method m : getInternalSetMethods(attrDef, eo.getClass(), false))
        {
            if (valueClass.equals(m.getParameterTypes()[0]))
            {
                method = m;
                break;
            }
        }

        // Only an exact String[] value class can match, so other array or collection types end
        // here.
        if (method == null)
        {
            throw new MetaDataException("Couldn't find matching API update method for attribute definition '" + safeGet(attrDef.getID()) + "' of object type '" + safeGet((attrDef.getTypeDefinition().getObjectClass())) + "'.");
        }

        Object[] args = null;
        // When the definition requires a context, the raw context is passed as an extra argument
        // without ensureContext. The matched setter must then accept that second argument, or
        // invoke fails with IllegalArgumentException and is rethrown below.
        if (requiresContext(attrDef))
        {
            args = new Object[] { value, context };
        }
        else
        {
            // The value is passed as given; unlike the money handler, nothing is turned into null
            // here.
            args = new Object[] { value };
        }

        try
        {
            method.invoke(eo, args);
        }
        catch (IllegalArgumentException ex)
        {
            // Every reflection failure gives the same message and keeps the caught exception as
            // the cause.
            throw new MetaDataException("Error updating attribute '" + safeGet(attrDef.getID()) + "' of object type '" + safeGet((attrDef.getTypeDefinition().getObjectClass())) + "'.", ex);
        }
        catch (IllegalAccessException ex)
        {
            throw new MetaDataException("Error updating attribute '" + safeGet(attrDef.getID()) + "' of object type '" + safeGet((attrDef.getTypeDefinition().getObjectClass())) + "'.", ex);
        }
        catch (InvocationTargetException ex)
        {
            throw new MetaDataException("Error updating attribute '" + safeGet(attrDef.getID()) + "' of object type '" + safeGet((attrDef.getTypeDefinition().getObjectClass())) + "'.", ex);
        }
    }

    @Override
    public Method getInternalGetMethod(ObjectAttributeDefinition attrDef, Class<?> clazz, boolean ignoreExceptions)
    {
        return findPropertyGetMethod(attrDef, clazz, ignoreExceptions);
    }

    @Override
    public Collection<Method> getInternalSetMethods(ObjectAttributeDefinition attrDef, Class<?> clazz, boolean ignoreExceptions)
    {
        // The inherited property lookup is limited to setters declared with a String[] parameter.
        return findPropertySetMethods(attrDef, clazz, STRING_ARRAY_TYPES, ignoreExceptions);
    }
}
