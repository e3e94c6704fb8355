/*
 * Stores a multi-valued double attribute in the object's multiple-value store, keyed by the
 * attribute's storage name and a context resolved by ensureContext. Reads return a Double array.
 * Writes convert each element to Double and keep only the first occurrence of each value; a null
 * write removes the stored values instead. Every internal-value operation throws
 * MetaDataException.
 */
package com.dralelor.beehive.core.capi.domain;

import static com.dralelor.beehive.core.capi.domain.LegacyUtils.safeGet;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ExtensibleObjectAttributeSetOfDoubleHandler extends ExtensibleObjectAttributeHandler
{
    @Override
    public Object getValue(ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, AVContext context)
    {
        // Values are read by storage name, and the collection is copied into a new Double array;
        // an empty collection gives a zero-length array.
        Collection<Double> c = eo.getMultipleDouble(attrDef.getAttributeStorageName(), ensureContext(attrDef, context));
        return c.toArray(new Double[0]);
    }

    @Override
    public Object getInternalValue(ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, AVContext context)
    {
        // Internal reads, writes and method lookups are all refused for this type.
        throw new MetaDataException("Set of double values as internal values are not supported yet.");
    }

    @Override
    public void setValue(ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object newValue, AVContext context)
    {
        // A null removes the stored values rather than storing an empty set.
        if (newValue == null)
        {
            eo.removeMultipleAttributeValue(attrDef.getAttributeStorageName(), ensureContext(attrDef, context));
            return;
        }
        try
        {
            List<?> set = asList(newValue);
            Collection<Double> c = new ArrayList<>(set.size());
            for (Object o : set)
            {
                // Any Number is converted with doubleValue, so an Integer 3 becomes 3.0. A
                // non-Number element raises ClassCastException, which the catch below turns into
                // MetaDataException.
                Double doubleValue = new Double(((Number) o).doubleValue());
                // Duplicates are detected with Double.equals after conversion, so [1, 1.0, 2] is
                // stored as [1.0, 2.0] and keeps the input order. Each check is a linear scan of
                // the list built so far.
                if (c.contains(doubleValue))
                {
                    // for now just ignore duplicated value and only keep the first occurrence.
                    continue;
                }
                c.add(doubleValue);
            }
            eo.putMultipleDouble(attrDef.getAttributeStorageName(), c, ensureContext(attrDef, context));
        }
        catch (ClassCastException ex)
        {
            // The ClassCastException is not attached as the cause; only the attribute ID is
            // reported.
            throw new MetaDataException("Invalid value type provided for attribute '" + safeGet(attrDef.getID()) + "'.");
        }

    }

    @Override
    public void setInternalValue(ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object value, AVContext context)
    {
        throw new MetaDataException("Set of double values as internal values are not supported yet.");
    }

    @Override
    public Method getInternalGetMethod(ObjectAttributeDefinition attrDef, Class<?> clazz, boolean ignoreExceptions)
    {
        throw new MetaDataException("Set of double values as internal values are not supported yet.");
    }

    @Override
    public Collection<Method> getInternalSetMethods(ObjectAttributeDefinition attrDef, Class<?> clazz, boolean ignoreExceptions)
    {
        throw new MetaDataException("Set of double values as internal values are not supported yet.");
    }
}
