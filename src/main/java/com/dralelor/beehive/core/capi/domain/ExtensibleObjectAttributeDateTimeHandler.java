/*
 * Handles date-time attributes the same way as plain date attributes. Values go through the
 * inherited setDateValue, and setters are searched with the date handler's DATE_TYPES. Internal
 * writes are forwarded to a private date handler, which does the reflective setter lookup and
 * invocation.
 */
package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;

import java.lang.reflect.Method;
import java.util.Collection;

/**
 * Generic attribute handler for {@link java.util.Date} attributes.
 */
public class ExtensibleObjectAttributeDateTimeHandler extends ExtensibleObjectAttributeHandler
{
    /**
     * Each instance owns its own date handler, and only setInternalValue uses it.
     */
    private final ExtensibleObjectAttributeDateHandler delegate = new ExtensibleObjectAttributeDateHandler();

    public ExtensibleObjectAttributeDateTimeHandler()
    {
        // Nothing to do
    }

    @Override
    public Object getInternalValue(ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, AVContext context )
    {
        return getInternalValueWithNullCheck(eo,attrDef,context);
    }

    @Override
    public void setValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object newValue, AVContext context )
    {
        context = ensureContext( attrDef, context );

        setDateValue( eo, attrDef, newValue, context );
    }

    @Override
    public void setInternalValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object value, AVContext context )
    {
        delegate.setInternalValue(eo, attrDef, value, context );
    }

    @Override
    public Method getInternalGetMethod( ObjectAttributeDefinition attrDef, Class<?> clazz, boolean ignoreExceptions )
    {
        return findPropertyGetMethod( attrDef, clazz, ignoreExceptions );
    }

    @Override
    public Collection<Method> getInternalSetMethods( ObjectAttributeDefinition attrDef, Class<?> clazz,
                                                     boolean ignoreExceptions )
    {
        // Shares the date handler's type list, so a date-time setter must take the same parameter
        // types as a plain date setter.
        return findPropertySetMethods( attrDef, clazz, ExtensibleObjectAttributeDateHandler.DATE_TYPES, ignoreExceptions );
    }
}
