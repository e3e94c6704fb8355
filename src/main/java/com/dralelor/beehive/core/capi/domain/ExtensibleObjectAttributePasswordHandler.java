/*
 * Handles password attributes as strings. External writes go through the inherited setStringValue
 * after ensureContext, internal reads use the inherited null-checked read, and internal writes are
 * forwarded to a private string handler. Setter lookup uses the string handler's STRING_TYPES, so
 * password setters are matched the same way as string setters.
 */
package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;

import java.lang.reflect.Method;
import java.util.Collection;

public class ExtensibleObjectAttributePasswordHandler extends ExtensibleObjectAttributeHandler
{
    /**
     * Each password handler owns one string handler instance, used only for internal writes.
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
        this.setStringValue(eo, attrDef, newValue, ensureContext(attrDef, context));
    }

    @Override
    public void setInternalValue(ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object value, AVContext context)
    {
        // The context is forwarded unchanged here, whereas setValue runs it through ensureContext
        // first.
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
