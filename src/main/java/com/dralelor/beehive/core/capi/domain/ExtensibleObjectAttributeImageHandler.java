/*
 * Converts image attributes between MediaFile values and stored path strings. For ordinary
 * attributes, setValue stores only the file's path in the extensible attribute store, and an empty
 * path removes the value. getValue wraps a stored string back into a SimpleMediaFile bound to the
 * object's media file domain. Internal attributes skip the store and use reflected getXxx/setXxx
 * methods on the object's class, found by the base class from the storage name. They are supported
 * only when the attribute is neither localizable nor site-specific.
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
 * Attribute handler for image value types.
 *
 */
public class ExtensibleObjectAttributeImageHandler extends ExtensibleObjectAttributeHandler
{
    /**
     * This is the only parameter type offered to findPropertySetMethods, so only setXxx(MediaFile)
     * candidates are looked up.
     */
    private final static Collection<? extends Class<?>> IMAGE_TYPES = Arrays.asList( MediaFile.class );


    @Override
    public Object getValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, AVContext context )
    {
        Object result = eo.getExtAttributeValue( attrDef.getAttributeStorageName(), ensureContext( attrDef, context ) );
        // A stored value that is not a String yields null, just as a missing value does.
        if ( result != null && result instanceof String )
        {
            return new SimpleMediaFile( eo.getMediaFileDomain(), (String) result );
        }
        return null;
    }


    @Override
    public Object getInternalValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, AVContext context )
    {
        // Context-dependent attributes are rejected up front, which is why the no-argument getter
        // looked up by findPropertyGetMethod can be invoked with an empty argument array below.
        if ( requiresContext( attrDef ) )
        {
            throw new MetaDataException(
                    "Localizable or site-specifc image attributes that are defined as internal are not supported yet." );
        }
        // Passing false makes a missing getter raise a MetaDataException instead of returning
        // null, so method is non-null here.
        final Method method = getInternalGetMethod( attrDef, eo.getClass(), false );
        Object[] args = new Object[0];

        try
        {
            return method.invoke( eo, args );
        }
        catch ( IllegalArgumentException ex )
        {
            throw new MetaDataException(
                    "Error retrieving attribute '" + LegacyUtils.safeGet( attrDef.getID() ) + "' of object type '" + LegacyUtils.safeGet( attrDef.getTypeDefinition().getObjectClass() )
                            + "'.", ex );
        }
        catch ( IllegalAccessException ex )
        {
            throw new MetaDataException(
                    "Error retrieving attribute '" + LegacyUtils.safeGet( attrDef.getID() ) + "' of object type '" + LegacyUtils.safeGet( attrDef.getTypeDefinition().getObjectClass() )
                            + "'.", ex );
        }
        catch ( InvocationTargetException ex )
        {
            throw new MetaDataException(
                    "Error retrieving attribute '" + LegacyUtils.safeGet( attrDef.getID() ) + "' of object type '" + LegacyUtils.safeGet( attrDef.getTypeDefinition().getObjectClass() )
                            + "'.", ex );
        }
    }


    @Override
    public void setValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object newValue,
            AVContext context )
    {
        // The context is resolved first, so a context given for an attribute that needs none is
        // replaced by the default one; the helper throws for values that are not MediaFile
        // instances and removes the attribute for null.
        setExtValueHlp( eo, attrDef, MediaFile.class, newValue, ensureContext( attrDef, context ),
                new Cast<MediaFile>()
                {
                    @Override
                    public Object cast( MediaFile t )
                    {
                        // Only the path is persisted, and a path of 10000 or more characters is
                        // checked against the string length quota. Returning null for an empty
                        // path makes the helper remove the attribute instead of storing an empty
                        // string.
                        final String path = t.getPath();
                        return StringUtils.isEmpty( path ) ? null : path;
                    }
                } );
    }


    @Override
    public void setInternalValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object value,
            AVContext context )
    {
        if ( requiresContext( attrDef ) )
        {
            throw new MetaDataException( "No support for localized or site-specifc internal image attributes" );
        }
        Method method = null;
        // A null value is matched as if it were a MediaFile, so a MediaFile setter is still chosen
        // and is then invoked with null.
        Class<?> valueClass = value == null ? MediaFile.class : value.getClass();

        for ( Method m : getInternalSetMethods( attrDef, eo.getClass(), false ) )
        {
            Class<?> clazz = m.getParameterTypes()[0];

            // Only MediaFile setters are candidates, so a value that is not a MediaFile or a
            // subtype leaves method null and leads to the exception below.
            if ( clazz.isAssignableFrom( valueClass ) )
            {
                method = m;
                break;
            }
        }

        if ( method == null )
        {
            throw new MetaDataException( "Couldn't find matching API update method for attribute definition '"
                    + LegacyUtils.safeGet( attrDef.getID() ) + "' of object type '"
                    + LegacyUtils.safeGet( attrDef.getTypeDefinition().getObjectClass() ) + "'." );
        }

        Object[] args = new Object[] {null};

        // A value whose toString() is empty is also passed as null, so the setter receives the
        // same clearing argument as for a null value.
        if ( value != null && value.toString().length() > 0 )
        {
            args[0] = value;
        }

        try
        {
            method.invoke( eo, args );
        }
        catch ( IllegalArgumentException ex )
        {
            throw new MetaDataException(
                    "Error updating attribute '" + LegacyUtils.safeGet( attrDef.getID() ) + "' of object type '" + LegacyUtils.safeGet( attrDef.getTypeDefinition().getObjectClass() )
                            + "'.", ex );
        }
        catch ( IllegalAccessException ex )
        {
            throw new MetaDataException(
                    "Error updating attribute '" + LegacyUtils.safeGet( attrDef.getID() ) + "' of object type '" + LegacyUtils.safeGet( attrDef.getTypeDefinition().getObjectClass() )
                            + "'.", ex );
        }
        catch ( InvocationTargetException ex )
        {
            throw new MetaDataException(
                    "Error updating attribute '" + LegacyUtils.safeGet( attrDef.getID() ) + "' of object type '" + LegacyUtils.safeGet( attrDef.getTypeDefinition().getObjectClass() )
                            + "'.", ex );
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
       return findPropertySetMethods( attrDef, clazz, IMAGE_TYPES, ignoreExceptions );
    }
}
