/*
 * Reads and writes money-valued attributes of an extensible object in two ways. External writes go
 * through the inherited setExtValueHlp with Money as the value type. Internal values are read and
 * written by reflection on the object's own property getter and setter, and these paths refuse
 * definitions for which requiresContext is true before any lookup. getInternalGetMethod supplies
 * the getter that getInternalValue invokes with no arguments. getInternalSetMethods supplies the
 * setter candidates that setInternalValue filters by the value's exact runtime class. Reflection
 * failures are rethrown as MetaDataException naming the attribute ID and object class.
 */
package com.dralelor.beehive.core.capi.domain;

import static com.dralelor.beehive.core.capi.domain.LegacyUtils.safeGet;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.foundation.quantity.Money;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;

public class ExtensibleObjectAttributeMoneyHandler extends ExtensibleObjectAttributeHandler
{
    /**
     * Setter candidates are limited to ones whose parameter type is Money; the list is fixed-size
     * because it comes from Arrays.asList.
     */
    private static final Collection<? extends Class<?>> MONEY_TYPES = Arrays.asList(Money.class);

    @Override
    public Object getInternalValue(ExtensibleObjectPOBase eo,
                                   ObjectAttributeDefinition attrDef, AVContext context)
    {
        // The getter is called with no arguments, so a locale or site cannot be passed to it;
        // definitions that need a context are refused here rather than read without one.
        if (requiresContext(attrDef))
        {
            throw new MetaDataException(
                    "Localizable or site-specific money attributes that are defined as internal are not supported yet.");
        }

        // ignoreExceptions is false here, so lookup failures are not suppressed by this call.
        Method method = getInternalGetMethod(attrDef, eo.getClass(), false);
        Object[] args = new Object[0];

        try
        {
            // The getter's result is returned unchanged, including null.
            return method.invoke(eo, args);
        }
        catch (IllegalArgumentException ex)
        {
            // All three reflection failures produce the same message and keep the caught exception
            // as the cause; for InvocationTargetException that exception wraps whatever the getter
            // itself threw.
            throw new MetaDataException("Error retrieving attribute '" + safeGet(attrDef.getID()) + "' of object type '"
                    + safeGet(attrDef.getTypeDefinition().getObjectClass()) + "'.", ex);
        }
        catch (IllegalAccessException ex)
        {
            throw new MetaDataException("Error retrieving attribute '" + safeGet(attrDef.getID()) + "' of object type '"
                    + safeGet(attrDef.getTypeDefinition().getObjectClass()) + "'.", ex);
        }
        catch (InvocationTargetException ex)
        {
            throw new MetaDataException("Error retrieving attribute '" + safeGet(attrDef.getID()) + "' of object type '"
                    + safeGet(attrDef.getTypeDefinition().getObjectClass()) + "'.", ex);
        }
    }

    @Override
    public void setValue(ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object newValue, AVContext context)
    {
        // The context is passed through ensureContext before the inherited helper stores the value
        // as a Money attribute.
        setExtValueHlp(eo, attrDef, Money.class, newValue, ensureContext(attrDef, context), null);
    }

    @Override
    public void setInternalValue(ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object value, AVContext context)
    {
        if (requiresContext(attrDef))
        {
            throw new MetaDataException("No support for localized or site-specific internal money attributes");
        }

        Method method = null;
        // A null value has no runtime class, so Money is assumed; this makes the Money setter from
        // MONEY_TYPES the match for a null.
        Class<?> valueClass = value == null ? Money.class : value.getClass();
        // Lookup failures are ignored here (true), so a missing setter only shows up as the
        // "Couldn't find" exception below. Matching uses exact class equality, so a subclass of
        // Money would not match a setter declared with a Money parameter.
        for (Method m : getInternalSetMethods(attrDef, eo.getClass(), true))
        {
            if (valueClass.equals(m.getParameterTypes()[0]))
            {
                method = m;
                break;
            }
        }

        if (method == null)
        {
            throw new MetaDataException("Couldn't find matching API update method for attribute definition '"
                    + safeGet(attrDef.getID()) + "' of object type '"
                    + safeGet(attrDef.getTypeDefinition().getObjectClass()) + "'.");
        }

        Object[] args = new Object[]
                { null };
        // A value whose toString is empty is passed as null, so it clears the property instead of
        // being stored.
        if ((value != null) && (value.toString().length() > 0))
        {
            args[0] = value;
        }

        try
        {
            method.invoke(eo, args);
        }
        catch (IllegalArgumentException ex)
        {
            throw new MetaDataException("Error updating attribute '" + safeGet(attrDef.getID()) + "' of object type '"
                    + safeGet(attrDef.getTypeDefinition().getObjectClass()) + "'.", ex);
        }
        catch (IllegalAccessException ex)
        {
            throw new MetaDataException("Error updating attribute '" + safeGet(attrDef.getID()) + "' of object type '"
                    + safeGet(attrDef.getTypeDefinition().getObjectClass()) + "'.", ex);
        }
        catch (InvocationTargetException ex)
        {
            throw new MetaDataException("Error updating attribute '" + safeGet(attrDef.getID()) + "' of object type '"
                    + safeGet(attrDef.getTypeDefinition().getObjectClass()) + "'.", ex);
        }
    }

    @Override
    public Method getInternalGetMethod(ObjectAttributeDefinition attrDef, Class<?> clazz, boolean ignoreExceptions)
    {
        // The getter is found by the inherited property lookup, driven by the attribute
        // definition.
        return findPropertyGetMethod(attrDef, clazz, ignoreExceptions);
    }

    @Override
    public Collection<Method> getInternalSetMethods(ObjectAttributeDefinition attrDef, Class<?> clazz, boolean ignoreExceptions)
    {
        return findPropertySetMethods(attrDef, clazz, MONEY_TYPES, ignoreExceptions);
    }
}
