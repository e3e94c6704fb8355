/*
 * Reads and writes quantity attributes. External writes use the inherited setExtValueHlp with
 * Quantity as the value type, and internal reads invoke the property getter by reflection. Unlike
 * the generic lookup, getInternalSetMethods builds its own candidate list of up to two setters:
 * set plus the capitalized storage name taking a Quantity, and the same name with a Value suffix
 * taking a BigDecimal. setInternalValue then picks the candidate whose first parameter equals the
 * value's runtime class, so a Quantity goes to the first setter and a BigDecimal to the second.
 * Internal access is refused for definitions that require a context.
 */
package com.dralelor.beehive.core.capi.domain;

import static com.dralelor.beehive.core.capi.domain.LegacyUtils.safeGet;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.foundation.quantity.Quantity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public class ExtensibleObjectAttributeQuantityHandler extends ExtensibleObjectAttributeHandler
{

    @Override
    public Object getInternalValue(ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, AVContext context)
    {
        // The getter takes no arguments, so a localized or site-specific definition cannot be read
        // this way and is refused up front.
        if(requiresContext(attrDef))
        {
            throw new MetaDataException("Localizable or site-specific quantity attributes that are defined as internal are not supported yet.");
        }

        // ignoreExceptions is false, so getter lookup failures are not suppressed by this call.
        Method method = getInternalGetMethod(attrDef, eo.getClass(), false);
        Object[] args = new Object[0];

        try
        {
            return method.invoke(eo, args);
        }
        catch (IllegalArgumentException ex)
        {
            // Every reflection failure gives the same message and keeps the caught exception as
            // the cause.
            throw new MetaDataException("Error retrieving attribute '" + safeGet(attrDef.getID()) + "' of object type '" + safeGet((attrDef.getTypeDefinition().getObjectClass())) + "'.", ex);
        }
        catch (IllegalAccessException ex)
        {
            throw new MetaDataException("Error retrieving attribute '" + safeGet(attrDef.getID()) + "' of object type '" + safeGet(attrDef.getTypeDefinition().getObjectClass()) + "'.", ex);
        }
        catch (InvocationTargetException ex)
        {
            throw new MetaDataException("Error retrieving attribute '" + safeGet(attrDef.getID()) + "' of object type '" + safeGet(attrDef.getTypeDefinition().getObjectClass()) + "'.", ex);
        }
    }

    @Override
    public void setValue(ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object newValue, AVContext context)
    {
        // The context is resolved with ensureContext before the inherited helper stores the value
        // typed as Quantity.
        setExtValueHlp(eo, attrDef, Quantity.class, newValue, ensureContext(attrDef, context), null);
    }

    @Override
    public void setInternalValue(ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object value, AVContext context)
    {
        if(requiresContext(attrDef))
        {
            throw new MetaDataException("No support for localized or site-specific internal quantity attributes.");
        }

        Method method = null;
        // A null has no class, so Quantity is assumed and the Quantity setter is chosen; a null
        // can therefore never reach the BigDecimal setter.
        Class<?> valueClass = (value == null) ? Quantity.class : value.getClass();

        // Lookup failures are ignored here, so only setters that exist are returned. If neither
        // exists the list is empty and the exception below is thrown. A value of any class other
        // than exactly Quantity or BigDecimal also finds no match.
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
            throw new MetaDataException("Couldn't find matching API update method for attribute definition '" + safeGet(attrDef.getID()) + "' of object type '" + safeGet((attrDef.getTypeDefinition().getObjectClass())) + "'.");
        }

        Object[] args = new Object[] { null };

        // A value whose toString is empty is passed as null, clearing the property.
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
        // A null definition or class yields an empty list whatever ignoreExceptions says, so
        // callers get no candidates rather than an exception.
        Collection<Method> col = new ArrayList<>();
        if ((attrDef == null) || (clazz == null))
            return col;

        // One builder serves both lookups: "Value" is appended after the first. For storage name
        // "amount" the names tried are setAmount(Quantity) and then setAmountValue(BigDecimal).
        // StringUtils.capitalize changes only the first character.
        StringBuilder methodName = new StringBuilder(32);
        methodName.append("set");
        methodName.append(StringUtils.capitalize(attrDef.getStorageName()));

        // first look for a method that take a quantity object
        try
        {
            col.add(ExtensibleObjectMethodProvider.lookupMethod(clazz, methodName.toString(), new Class[]
                    { Quantity.class }));
        }
        catch (SecurityException ex)
        {
            // When exceptions are ignored, a failed lookup just leaves that candidate out, and the
            // BigDecimal lookup below still runs.
            if (!ignoreExceptions)
            {
                throw new MetaDataException(ex);
            }
        }
        catch (NoSuchMethodException ex)
        {
            if (!ignoreExceptions)
            {
                throw new MetaDataException("Couldn't find matching API update method for attribute definition '" + safeGet(attrDef.getID()) + "' of object type '" + safeGet((attrDef.getTypeDefinition().getObjectClass())) + "'.", ex);
            }
        }

        // then look for method that takes big decimal
        methodName.append("Value");
        // A missing setAmount(Quantity) does not stop this lookup when exceptions are ignored;
        // with ignoreExceptions false the first failure has already thrown.
        try
        {
            col.add(ExtensibleObjectMethodProvider.lookupMethod(clazz, methodName.toString(), new Class[]
                    { BigDecimal.class }));
        }
        catch (SecurityException ex)
        {
            if (!ignoreExceptions)
            {
                throw new MetaDataException(ex);
            }
        }
        catch (NoSuchMethodException ex)
        {
            if (!ignoreExceptions)
            {
                throw new MetaDataException("Couldn't find matching API update method for attribute definition '" + safeGet(attrDef.getID()) + "' of object type '" + safeGet((attrDef.getTypeDefinition().getObjectClass())) + "'.", ex);
            }
        }

        // The Quantity setter comes first when both exist, but the order does not decide the
        // selection, because setInternalValue matches by exact parameter class.
        return col;
    }
}
