/*
 * Reads and writes numeric attributes whose entity setters take double, Double or BigDecimal.
 * setValue routes through the inherited setExtValueHlp with Number as the expected class.
 * setInternalValue calls a setter by reflection: for a null value it first tries a dedicated
 * set...Null(boolean) method. Otherwise it uses the first setter from getInternalSetMethods whose
 * parameter type fits and converts the number to that type.
 */
package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.sun.xml.ws.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;

/**
 * Generic attribute handler for {@link Double} attributes.
 */
public class ExtensibleObjectAttributeDoubleHandler extends ExtensibleObjectAttributeHandler
{
    /**
     * Serves both as the filter passed to findPropertySetMethods and as the set of parameter types
     * that trigger numeric conversion in setInternalValue.
     */
    private static final Collection<? extends Class<?>> DOUBLE_TYPES = Arrays.asList( double.class, BigDecimal.class, Double.class );

    public ExtensibleObjectAttributeDoubleHandler()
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

        setExtValueHlp( eo, attrDef, Number.class, newValue, context, null );
    }

    @Override
    public void setInternalValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object value, AVContext context )
    {
        Method method = null;
        // Built before the null-method lookup; later code only overwrites the first element, so a
        // context in the second slot stays in place.
        Object[] argObjs = requiresContext( attrDef ) ? new Object[]{ value, context } : new Object[]{ value };

        // When the value is with null value, it always tried to find method set#{Attribute-Name}Null(boolean)
        if( value == null )
        {
            try
            {
                StringBuilder sb = new StringBuilder( 32 );
                sb.append( "set" );
                sb.append( StringUtils.capitalize( attrDef.getStorageName() ) );
                sb.append( "Null" );
                // The method name is "set", the capitalized storage name, then "Null". If it
                // exists, it is called with true as its only argument, without any context, and
                // the generic setter search below is skipped. If it is missing, the exception is
                // ignored and the search runs instead.
                method = ExtensibleObjectMethodProvider.lookupMethod( eo.getClass(),
                                                              sb.toString(), new Class<?>[]{ boolean.class } );
                argObjs = new Object[]{ true };
            }
            catch( NoSuchMethodException e ) {} // NOPMD: nothing to do when no method is found
        }

        if( method == null )
        {
            // A null, Double or BigDecimal value may match any of the three numeric types. Any
            // other class, such as Integer, must match a setter parameter of exactly that class
            // and is passed unconverted.
            Collection<? extends Class<?>> valueClasses = (value == null || DOUBLE_TYPES.contains( value.getClass() ))
                                                            ? DOUBLE_TYPES
                                                            : Arrays.asList( new Class<?>[] { value.getClass() });

            for(Method m : getInternalSetMethods(attrDef, eo.getClass(), false))
            {
                if(valueClasses.contains(m.getParameterTypes()[0]))
                {
                    method = m;
                    // The identity check tells which branch built valueClasses. For example, a
                    // Double 2.5 sent to a BigDecimal setter becomes BigDecimal.valueOf(2.5), and
                    // a BigDecimal 1.1 sent to a double or Double setter becomes Double 1.1, which
                    // reflection unboxes for a primitive parameter. A null value is left as null.
                    if( value != null && valueClasses == DOUBLE_TYPES )
                    {
                        argObjs[0] = m.getParameterTypes()[0] == BigDecimal.class
                                     ? (value instanceof BigDecimal ? value : BigDecimal.valueOf( ((Number) value).doubleValue() ))
                                     : Double.valueOf( ((Number) value).doubleValue() );
                    }
                    break;
                }
            }
        }

        if( method == null )
        {
            throw new MetaDataException( "Couldn't find matching API update method for attribute definition " +
                                            "'" + LegacyUtils.safeGet(attrDef.getID()) + "' of object type " +
                                            "'" + LegacyUtils.safeGet(attrDef.getTypeDefinition().getObjectClass()) + "'." );
        }

        // Reflection errors are rethrown as MetaDataException with the attribute ID, the object
        // class and the original exception as cause. This includes a null passed to a primitive
        // double parameter, which invoke rejects with IllegalArgumentException.
        try
        {
            method.invoke( eo, argObjs );
        }
        catch( IllegalArgumentException ex )
        {
            throw new MetaDataException( "Error updating attribute '" + LegacyUtils.safeGet(attrDef.getID()) + "' of object type " +
                                            "'" + LegacyUtils.safeGet(attrDef.getTypeDefinition().getObjectClass()) + "'.", ex );
        }
        catch( IllegalAccessException ex )
        {
            throw new MetaDataException( "Error updating attribute '" + LegacyUtils.safeGet(attrDef.getID()) + "' of object type " +
                                            "'" + LegacyUtils.safeGet(attrDef.getTypeDefinition().getObjectClass()) + "'.", ex );
        }
        catch( InvocationTargetException ex )
        {
            throw new MetaDataException( "Error updating attribute '" + LegacyUtils.safeGet(attrDef.getID()) + "' of object type " +
                                            "'" + LegacyUtils.safeGet(attrDef.getTypeDefinition().getObjectClass()) + "'.", ex );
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
        return findPropertySetMethods( attrDef, clazz, DOUBLE_TYPES, ignoreExceptions );
    }
}
