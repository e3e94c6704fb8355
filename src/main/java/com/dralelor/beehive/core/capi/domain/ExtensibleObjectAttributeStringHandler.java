/*
 * Reads and writes string-valued attributes of extensible objects. Reads go through the base
 * class's null-checked getter. External writes go to the base setStringValue after a context is
 * ensured. Native writes search the object's class by reflection for a setter whose first
 * parameter type equals the value's runtime class, and store an empty string as null. The
 * String-only parameter filter is shared with the text handler.
 */
package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;

/**
 * Handles 'String' typed attribute values.
 */
public class ExtensibleObjectAttributeStringHandler extends ExtensibleObjectAttributeHandler
{
    
    /**
     * Single-element list of accepted setter parameter types, passed to findPropertySetMethods so
     * that only String-typed setters are candidates; the text handler reuses it.
     */
    @SuppressWarnings("unchecked")
    static final Collection<? extends Class<?>> STRING_TYPES = Arrays.asList(String.class);

    @Override
    public Object getInternalValue(ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, AVContext context)
    {
        return getInternalValueWithNullCheck(eo, attrDef, context);
    }

    /**
     * Stores the externally provided value (<code>newValue</code>) as a string value.
     */
    @Override
    public void setValue(ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object newValue, AVContext context)
    {
        setStringValue(eo, attrDef, newValue, ensureContext(attrDef, context));
    }

    @Override
    public void setInternalValue(ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef,
            Object value, AVContext context)
    {
        Method method = null;

        // A null value is matched as if it were a String, so a null write can still find the
        // String setter; a non-String value such as an Integer matches no candidate and ends in
        // the exception below.
        Class<?> valueClass = (value == null) ? String.class : value.getClass();
        // Try to find the matching API update method.
        for (Method m : getInternalSetMethods(attrDef, eo.getClass(), false))
        {
            // Only the first parameter is compared; any second parameter, such as a context, is
            // not checked here.
            if (valueClass.equals(m.getParameterTypes()[0]))
            {
                method = m;
                break;
            }
        }

        if (method == null)
        {
            throw new MetaDataException("Couldn't find matching API update method for attribute definition '"
                    + LegacyUtils.safeGet(attrDef.getID()) + "' of object type '" + LegacyUtils.safeGet(attrDef.getTypeDefinition().getObjectClass()) + "'.");
        }

        // The argument shape must match the chosen setter: (value, context) when the attribute
        // needs a context, otherwise (value) alone.
        Object[] args = requiresContext(attrDef) ? new Object[] { value, context } : new Object[] { value };
        // Runs after the array is built so it overrides the value slot only: a value of "" reaches
        // the setter as null, so empty strings are never stored.
        if (value != null && value.toString().length() == 0)
        {
            args[0] = null;
        }
        // Each of the three reflective failures is wrapped in a MetaDataException with the same
        // message and the original cause; InvocationTargetException carries whatever the setter
        // itself threw.
        try
        {
            method.invoke(eo, args);
        }
        catch (IllegalArgumentException ex)
        {
            throw new MetaDataException("Error updating attribute '" + LegacyUtils.safeGet(attrDef.getID())
                    + "' of object type '" + LegacyUtils.safeGet(attrDef.getTypeDefinition().getObjectClass()) + "'.", ex);
        }
        catch (IllegalAccessException ex)
        {
            throw new MetaDataException("Error updating attribute '" + LegacyUtils.safeGet(attrDef.getID())
                    + "' of object type '" + LegacyUtils.safeGet(attrDef.getTypeDefinition().getObjectClass()) + "'.", ex);
        }
        catch (InvocationTargetException ex)
        {
            throw new MetaDataException("Error updating attribute '" + LegacyUtils.safeGet(attrDef.getID())
                    + "' of object type '"+ LegacyUtils.safeGet(attrDef.getTypeDefinition().getObjectClass()) + "'.", ex);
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
        // Limits the setters offered to setInternalValue to those whose parameter type is String.
        return findPropertySetMethods(attrDef, clazz, STRING_TYPES, ignoreExceptions);
    }

}
