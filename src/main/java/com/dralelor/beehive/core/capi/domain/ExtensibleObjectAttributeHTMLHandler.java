/*
 * Maps HTML attributes between a stored plain string and MarkupText objects. getValue wraps a
 * stored string in a MarkupText tied to the entity's media file domain. setValue passes a
 * MarkupText to the inherited setExtValueHlp with a cast that unwraps it to its source text.
 * setInternalValue calls a MarkupText setter on the entity by reflection. Both write paths store
 * an empty source as null.
 */
package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * Generic attribute handler for HTML strings.
 */
public class ExtensibleObjectAttributeHTMLHandler extends ExtensibleObjectAttributeHandler
{
    /**
     * MarkupText is the only parameter type searched for when looking up setters.
     */
    private static final Collection<? extends Class<?>> HTML_TYPES = Arrays.asList( MarkupText.class );

    public ExtensibleObjectAttributeHTMLHandler()
    {
        // Nothing to do
    }

    @Override
    public Object getValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, AVContext context )
    {
        Object result = eo.getExtAttributeValue( attrDef.getAttributeStorageName(),
                                                 ensureContext( attrDef, context ) );

        // Any other result, including null or a non-string value, yields null, so callers never
        // receive the raw stored object.
        if(result != null && result instanceof String )
        {
            //provide the value as a string markup text
            return new MarkupText(eo.getMediaFileDomain(), (String) result);
        }

        return null;
    }

    @Override
    public Object getInternalValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef,
                                    AVContext context )
    {
        return getInternalValueWithNullCheck( eo, attrDef, context );
    }

    @Override
    public void setValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object newValue,
                          AVContext context )
    {
        // The cast turns a MarkupText into its source string. StringUtils.isEmpty treats both a
        // null and a zero-length source as empty, so either is stored as null, while a source of
        // one space is kept.
        setExtValueHlp( eo, attrDef, MarkupText.class, newValue, ensureContext( attrDef, context ),
                        new Cast<MarkupText>() {
                            @Override
                            public Object cast( MarkupText t )
                            {
                                String source = t.getSource();
                                return StringUtils.isEmpty( source ) ? null : source;
                            }
                        } );
    }

    @Override
    public void setInternalValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object value,
                                  AVContext context )
    {
        Method method = null;
        // A null value is matched as MarkupText; matching uses exact class equality, and the first
        // matching setter in the returned collection wins.
        Class<?> valueClass = (value == null ) ? MarkupText.class : value.getClass();

        for(Method m : getInternalSetMethods( attrDef, eo.getClass(), false ) )
        {
            if(valueClass.equals( m.getParameterTypes()[0]))
            {
                method = m;
                break;
            }
        }

        if( method == null )
        {
            throw new MetaDataException( "Couldn't find matching API update method for attribute definition " +
                "'" + LegacyUtils.safeGet(attrDef.getID()) + "' of object type '" + LegacyUtils.safeGet(attrDef.getTypeDefinition().getObjectClass()) + "'." );
        }

        // An attribute that requires a context gets it as the setter's second argument.
        Object[] args = ( requiresContext( attrDef )
                          ? new Object[] { value, context }
                          : new Object[] { value } );

        // Only a zero-length source is cleared: the first argument becomes null while any context
        // argument stays. A null value reaches the setter as null, unchanged.
        String strVal = ( value != null ) ? ((MarkupText)value).getSource() : null;
        if( strVal != null && strVal.length() == 0 )
        {
            //
            //empty markup is stored as null
            //
            args[0] = null;
        }

        // Invocation failures of every kind are rethrown as MetaDataException with the attribute
        // ID, the object class and the original exception as cause.
        try
        {
            method.invoke( eo, args );
        }
        catch( IllegalArgumentException ex )
        {
            throw new MetaDataException( "Error updating attribute '" + LegacyUtils.safeGet(attrDef.getID()) + "' of object type '" + LegacyUtils.safeGet(attrDef.getTypeDefinition().getObjectClass()) + "'.", ex );
        }
        catch( IllegalAccessException ex )
        {
            throw new MetaDataException( "Error updating attribute '" + LegacyUtils.safeGet(attrDef.getID()) + "' of object type '" + LegacyUtils.safeGet(attrDef.getTypeDefinition().getObjectClass()) + "'.", ex );
        }
        catch( InvocationTargetException ex )
        {
            throw new MetaDataException( "Error updating attribute '" + LegacyUtils.safeGet(attrDef.getID()) + "' of object type '" + LegacyUtils.safeGet(attrDef.getTypeDefinition().getObjectClass()) + "'.", ex );
        }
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
        return  findPropertySetMethods( attrDef, clazz, HTML_TYPES, ignoreExceptions );
    }
}
