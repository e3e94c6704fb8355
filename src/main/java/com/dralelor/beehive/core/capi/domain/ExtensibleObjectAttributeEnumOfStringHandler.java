/*
 * Handles enumerations with string values, choosing its path by whether the attribute allows
 * several values to be selected. Multi-select attributes are read and written through a
 * set-of-string handler, and each of the four internal accessors rejects them with a
 * MetaDataException. Single-select attributes are read as the raw extension value and written with
 * the inherited setStringValue. For them, internal writes and setter lookup follow the string
 * handler.
 */
package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;

import java.lang.reflect.Method;
import java.util.Collection;

public class ExtensibleObjectAttributeEnumOfStringHandler extends ExtensibleObjectAttributeHandler
{
    /**
     * Used only for multi-select attributes, by getValue and setValue.
     */
    private final ExtensibleObjectAttributeSetOfStringHandler setOfStringDelegate = new ExtensibleObjectAttributeSetOfStringHandler();
    /**
     * Used only by setInternalValue, for single-select attributes.
     */
    private final ExtensibleObjectAttributeStringHandler stringDelegate = new ExtensibleObjectAttributeStringHandler();

    public ExtensibleObjectAttributeEnumOfStringHandler()
    {
        // Nothing to do
    }

    @Override
    public Object getValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, AVContext context )
    {
        // The single-select branch returns the stored extension value as it is, with no conversion
        // or wrapping.
        if( attrDef.isSelectMultiple() )
        {
            // Return the set of strings.
            return setOfStringDelegate.getValue( eo, attrDef, ensureContext( attrDef, context ) );
        }
        else
        {
            // return the string value of the enum.
            return ( (eo).getExtAttributeValue( attrDef.getAttributeStorageName(),
                                        ensureContext( attrDef, context ) ) );
        }

    }

    @Override
    public Object getInternalValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, AVContext context )
    {
        if( attrDef.isSelectMultiple() )
        {
            // Internal storage is not supported for multi-select enums, so the internal getter,
            // the internal setter and both method lookups fail here instead of falling through to
            // the single-value path.
            throw new MetaDataException( "Internal enum of string values, which support the selection of multiple" +
                    " values are not supported yet." );
        }
        else
        {
            return getInternalValueWithNullCheck( eo, attrDef, context );
        }
    }

    @Override
    public void setValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object newValue, AVContext context )
    {
        if( attrDef.isSelectMultiple() )
        {
            setOfStringDelegate.setValue( eo, attrDef, newValue, ensureContext( attrDef, context ) );
        }
        else
        {
            // The single-select write goes through the same inherited string path as a plain
            // string attribute.
            setStringValue( eo, attrDef, newValue, ensureContext( attrDef, context ) );
        }
    }

    @Override
    public void setInternalValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object value, AVContext context )
    {
        if( attrDef.isSelectMultiple() )
        {
            throw new MetaDataException( "Internal enum of string values, which support the selection of multiple" +
                    " values are not supported yet." );
        }
        else
        {
            // Uses the same reflective setter search and invocation as a plain string attribute.
            stringDelegate.setInternalValue( eo, attrDef, value, context );
        }
    }

    @Override
    public Method getInternalGetMethod( ObjectAttributeDefinition attrDef, Class<?> clazz, boolean ignoreExceptions )
    {
        if( attrDef.isSelectMultiple() )
        {
            throw new MetaDataException( "Internal enum of string values, which support the selection of multiple" +
                " values are not supported yet." );
        }
        else
        {
            return findPropertyGetMethod( attrDef, clazz, ignoreExceptions );
        }
    }

    @Override
    public Collection<Method> getInternalSetMethods( ObjectAttributeDefinition attrDef, Class<?> clazz,
                                                     boolean ignoreExceptions )
    {
        if( attrDef.isSelectMultiple() )
        {
            throw new MetaDataException( "Internal enum of string values, which support the selection of multiple" +
                    " values are not supported yet." );
        }

        // Reached only for single-select attributes, because the multi-select case has already
        // thrown; the searched parameter types are the string handler's STRING_TYPES.
        return findPropertySetMethods( attrDef, clazz, ExtensibleObjectAttributeStringHandler.STRING_TYPES, ignoreExceptions );
    }
}
