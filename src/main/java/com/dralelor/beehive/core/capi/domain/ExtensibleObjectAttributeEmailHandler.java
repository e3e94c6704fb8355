/*
 * Handles e-mail attributes as plain strings. setValue resolves the context and uses the inherited
 * setStringValue. Internal writes go to a private string handler, and setters are searched with
 * the string handler's STRING_TYPES.
 */
package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;

import java.lang.reflect.Method;
import java.util.Collection;

public class ExtensibleObjectAttributeEmailHandler extends ExtensibleObjectAttributeHandler
{
    /**
     * Only setInternalValue uses this delegate; reads and method lookups use the inherited
     * helpers.
     */
    private final ExtensibleObjectAttributeStringHandler delegate = new ExtensibleObjectAttributeStringHandler();

    public ExtensibleObjectAttributeEmailHandler()
    {
        // Nothing to do
    }

    @Override
    public Object getInternalValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, AVContext context )
    {
        return getInternalValueWithNullCheck(eo,attrDef, context );
    }

    @Override
    public void setValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object newValue, AVContext context )
    {
        context = ensureContext( attrDef, context );

        setStringValue( eo, attrDef, newValue, context );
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
        // Uses the string handler's parameter types, so an e-mail setter must have a signature the
        // string handler's setInternalValue can match.
        return findPropertySetMethods( attrDef, clazz, ExtensibleObjectAttributeStringHandler.STRING_TYPES, ignoreExceptions );
    }
}
