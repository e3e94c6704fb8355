/*
 * Stores a multi-valued integer attribute in the object's multiple-value store, using a context
 * resolved by ensureContext. Reads return an Integer array. Writes convert each element to Integer
 * and drop later duplicates, and a null write removes the stored values. Every internal-value
 * operation throws MetaDataException.
 */
package com.dralelor.beehive.core.capi.domain;

import static com.dralelor.beehive.core.capi.domain.LegacyUtils.safeGet;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ExtensibleObjectAttributeSetOfIntegerHandler extends ExtensibleObjectAttributeHandler
{
    @Override
    public Object getValue(ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, AVContext context)
    {
        // The store is read with the whole definition rather than only its storage name, and the
        // result is copied into an Integer array; an empty collection gives a zero-length array.
        Collection<Integer> c = eo.getMultipleInteger(attrDef, ensureContext(attrDef, context));
        return c.toArray(new Integer[0]);
    }

    @Override
    public Object getInternalValue(ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, AVContext context)
    {
        // Internal reads, writes and method lookups are all refused for this type.
        throw new MetaDataException("Set of integer values as internal values are not supported yet.");
    }

    @Override
    public void setValue(ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object newValue, AVContext context)
    {
        if (newValue == null)
        {
            // Removal is keyed by storage name, while the put below passes the whole definition.
            eo.removeMultipleAttributeValue(attrDef.getAttributeStorageName(), ensureContext(attrDef, context));
            return;
        }
        try
        {
            List<?> set = asList(newValue);
            Collection<Integer> c = new ArrayList<>(set.size());
            for (Object o : set)
            {
                // Numbers are converted with intValue, which drops any fraction. 2.7 and 2.2 both
                // become 2, so the second is discarded as a duplicate. A non-Number element raises
                // ClassCastException.
                Integer intValue = new Integer(((Number) o).intValue());
                // Only the first occurrence is kept, in input order; for example [5, 3, 5] is
                // stored as [5, 3].
                if (c.contains(intValue))
                {
                    // for now just ignore duplicated value and only keep the first occurrence.
                    continue;
                }
                c.add(intValue);
            }
            eo.putMultipleInteger(attrDef, c, ensureContext(attrDef, context));
        }
        catch (ClassCastException ex)
        {
            // The ClassCastException is not attached as the cause.
            throw new MetaDataException("Invalid value type provided for attribute '" + safeGet(attrDef.getID()) + "'.");
        }

    }

    @Override
    public void setInternalValue(ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object value, AVContext context)
    {
        throw new MetaDataException("Set of integer values as internal values are not supported yet.");
    }

    @Override
    public Method getInternalGetMethod(ObjectAttributeDefinition attrDef, Class<?> clazz, boolean ignoreExceptions)
    {
        throw new MetaDataException("Set of integer values as internal values are not supported yet.");
    }

    @Override
    public Collection<Method> getInternalSetMethods(ObjectAttributeDefinition attrDef, Class<?> clazz, boolean ignoreExceptions)
    {
        throw new MetaDataException("Set of integer values as internal values are not supported yet.");
    }
}
