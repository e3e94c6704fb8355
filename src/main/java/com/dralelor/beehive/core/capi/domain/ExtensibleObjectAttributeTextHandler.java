/*
 * Handles text attributes in the same way as strings, with two differences in writing. External
 * writes go through setExtValueHlp with a cast that turns any value into its toString form and an
 * empty result into null. Native writes are handed to a private string handler, so setter lookup
 * and empty-to-null handling are the same as for strings.
 */
package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;

import java.lang.reflect.Method;
import java.util.Collection;

/**
 * Handles 'Text' typed attribute values.
 */
public class ExtensibleObjectAttributeTextHandler extends ExtensibleObjectAttributeHandler
{
    /**
     * Private string handler used only for native writes; it holds no per-object state, so one
     * instance per text handler is enough.
     */
    private final ExtensibleObjectAttributeStringHandler delegate = new ExtensibleObjectAttributeStringHandler();

    @Override
    public Object getInternalValue(ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, AVContext context)
    {
        return getInternalValueWithNullCheck(eo, attrDef, context);
    }

    @Override
    public void setValue(ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object newValue, AVContext context)
    {
        setExtValueHlp(eo, attrDef, Object.class, newValue, ensureContext(attrDef, context), new Cast<Object>()
        {
            @Override
            public Object cast(Object t)
            {
                // Any object is accepted through its toString: Integer 42 becomes "42", and ""
                // becomes null.
                String v = t.toString();
                // normalize empty strings to null
                return 0 == v.length() ? null : v;
            }
        });
    }

    @Override
    public void setInternalValue(ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object value,
            AVContext context)
    {
        // The delegate resolves setters through its own String-typed getInternalSetMethods, which
        // gives the same candidates as this class's override.
        delegate.setInternalValue(eo, attrDef, value, context);
    }

    @Override
    public Method getInternalGetMethod(ObjectAttributeDefinition attrDef, Class<?> clazz, boolean ignoreExceptions)
    {
        return findPropertyGetMethod(attrDef, clazz, ignoreExceptions);
    }

    @Override
    public Collection<Method> getInternalSetMethods(ObjectAttributeDefinition attrDef, Class<?> clazz, boolean ignoreExceptions)
    {
        return findPropertySetMethods(attrDef, clazz, ExtensibleObjectAttributeStringHandler.STRING_TYPES, ignoreExceptions);
    }

}
