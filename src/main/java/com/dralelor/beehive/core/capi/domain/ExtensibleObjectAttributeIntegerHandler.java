/*
 * Handles integer attributes, whether kept in the extensible attribute store or exposed as
 * internal getter and setter methods on the object's class. Stored values go through setIntValue,
 * which truncates any Number to an int. Internal reads use the base class's null-checking path,
 * which prefers a getXxxObj method for primitive getters. Internal writes pick a reflected setter:
 * a null value first tries setXxxObj(boolean), otherwise a setXxx taking Integer or int is used.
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
 * Attribute handler for integer value types.
 *
 */
public class ExtensibleObjectAttributeIntegerHandler extends ExtensibleObjectAttributeHandler
{
    /**
     * Order matters here: findPropertySetMethods tries Integer before int, so when both setters
     * exist the Integer one comes first in the candidate list and wins the first-match loop below.
     */
    static final Collection<? extends Class<?>> INTEGER_TYPES = Arrays.asList( Integer.class, Integer.TYPE );


    @Override
    public Object getInternalValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, AVContext context )
    {
        return getInternalValueWithNullCheck( eo, attrDef, context );
    }


    @Override
    public void setValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object newValue,
            AVContext context )
    {
        // setIntValue removes the value for null, throws for a non-Number and stores intValue(),
        // so 3.9 is saved as 3.
        setIntValue( eo, attrDef, newValue, ensureContext( attrDef, context ) );
    }


    @Override
    public void setInternalValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object value,
            AVContext context )
    {
        Method method = null;
        Object[] args;

        if ( requiresContext( attrDef ) )
        {
            // The argument array is built before the setter is chosen, and it adds the AVContext
            // argument that the base lookup expects for localizable or site-specific attributes.
            args = new Object[] {value, context};
        }
        else
        {
            args = new Object[] {value};
        }

        // if value is null, check whether a set...Obj(boolean) method exists
        if ( value == null )
        {
            try
            {
                // try to get the Obj method for the attribute
                StringBuilder methodName = new StringBuilder( 32 );
                methodName.append( "set" );

                methodName.append( StringUtils.capitalize( attrDef.getStorageName() ) );
                methodName.append( METHOD_SUFFIX_OBJ );
                method = ExtensibleObjectMethodProvider.lookupMethod( eo.getClass(), methodName.toString(), new Class<?>[] {boolean.class} );
                // The Obj setter takes a boolean rather than the value; it is called with true and
                // without context, which replaces the arguments built above.
                args = new Object[] {true};
            }
            catch ( NoSuchMethodException ex )
            {
                // Obj method does not exist -> fall back to Java-typed method call
            }
        }

        // if there is no Obj method, search for Java-typed calls
        if ( method == null )
        {
            // get instance type to be set
            Collection<? extends Class<?>> valueClasses = null != value && !INTEGER_TYPES.contains( value.getClass() ) ? Arrays.<Class<?>>asList( value.getClass() ) : INTEGER_TYPES;

            // Passing false throws when neither setter exists. If only setXxx(int) exists and the
            // value is null, invoke fails with IllegalArgumentException, which is reported as a
            // MetaDataException below.
            for ( Method m : getInternalSetMethods( attrDef, eo.getClass(), false ) )
            {
                if ( valueClasses.contains( m.getParameterTypes()[0] ) )
                {
                    method = m;
                    break;
                }
            }

        }

        if ( method == null )
        {
            throw new MetaDataException( "Couldn't find matching API update method for attribute definition '"
                    + LegacyUtils.safeGet( attrDef.getID() ) + "' of object type '"
                    + LegacyUtils.safeGet( attrDef.getTypeDefinition().getObjectClass() ) + "'." );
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
       return findPropertySetMethods( attrDef, clazz, INTEGER_TYPES, ignoreExceptions );
    }
 
}
