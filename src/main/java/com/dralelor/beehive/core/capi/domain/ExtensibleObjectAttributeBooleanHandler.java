package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;

/**
 * Attribute value handler for boolean meta data attributes.
 */
public class ExtensibleObjectAttributeBooleanHandler extends ExtensibleObjectAttributeHandler
{

    private static final Collection<? extends Class<?>> BOOLEAN_TYPES
        = Arrays.asList( Boolean.class, Boolean.TYPE );

    /**
     * Use attribute handler for the command pattern to resolve the value of the passed attribute.
     * @param eo the extensible object
     * @param attrDef the attribute definition
     * @param context the attribute value context
     * @return the value of the attribute
     */
    @Override
    public Object getInternalValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef,
                                    AVContext context )
    {
        Method method = this.getInternalGetMethod( attrDef, eo.getClass(), false );

        // A primitive boolean getter cannot report a missing site-specific value, so the call is
        // redirected to the "<getter>Obj" variant, which takes an AVContext.
        if ( attrDef.isSiteSpecific() && method.getReturnType().isPrimitive() )
        {
            //This site-specific attribute has a getter with a primitive return type.
            //In this case the method is resolved again: the desired method is the one
            //named with the suffix "Obj" that takes an AVContext parameter,
            //e.g. isSample() vs isSampleObj( AVContext ctx )
            StringBuilder methodName = new StringBuilder( 32 );
            methodName.append( method.getName() );
            methodName.append( "Obj" );

            try
            {
                method = ExtensibleObjectMethodProvider.lookupMethod(
                   eo.getClass(), methodName.toString(), new Class[]{ AVContext.class } );
            }

            catch ( NoSuchMethodException ex )
            {
                throw new MetaDataException( "Couldn't find matching API method '" + methodName + "()' for " +
                                             "site-specific attribute definition '" +
                                             LegacyUtils.safeGet( attrDef.getID() ) +
                                             "' of object type '" +
                                             LegacyUtils.safeGet(
                                                 attrDef.getTypeDefinition().getObjectClass() ) + "'.", ex );
            }

        }

        // After the redirect the method expects an AVContext; this relies on requiresContext being
        // true for site-specific attributes, otherwise invoke fails on an argument count mismatch.
        Object[] args = this.requiresContext( attrDef ) ? new Object[]{ context } : new Object[0];

        try
        {
            return method.invoke( eo, args );
        }

        catch ( IllegalArgumentException ex )
        {
            throw new MetaDataException( "Error retrieving attribute '" + LegacyUtils.safeGet( attrDef.getID() ) +
                                         "' of object type '" + LegacyUtils.safeGet(
                                             attrDef.getTypeDefinition().getObjectClass() ) + "'.", ex );
        }

        catch ( IllegalAccessException ex )
        {
            throw new MetaDataException( "Error retrieving attribute '" + LegacyUtils.safeGet( attrDef.getID() ) +
                                         "' of object type '" + LegacyUtils.safeGet(
                                             attrDef.getTypeDefinition().getObjectClass() ) + "'.", ex );
        }

        catch ( InvocationTargetException ex )
        {
            throw new MetaDataException( "Error retrieving attribute '" + LegacyUtils.safeGet( attrDef.getID() ) +
                                         "' of object type '" + LegacyUtils.safeGet(
                                             attrDef.getTypeDefinition().getObjectClass() ) + "'.", ex );
        }
    }

    /**
     * Sets the passed value for the specified attribute.
     * @param eo the extensible object
     * @param attrDef the attribute definition
     * @param newValue the new value of the attribute
     * @param context the attribute value context
     */
    @Override
    public void setValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object newValue,
                          AVContext context )
    {
        // Every value is set as a Boolean extension value, using a context ensured for this
        // attribute.
        this.setExtValueHlp( eo, attrDef, Boolean.class, newValue, this.ensureContext( attrDef, context ), null );
    }

    /**
     * Use attribute handler for the command pattern to update the value of the passed attribute
     * with the passed value.
     * @param eo the extensible object
     * @param attrDef the attribute definition
     * @param value the new value of the attribute
     * @param context the attribute value context
     */
    @Override
    public void setInternalValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object value,
                                  AVContext context )
    {
        Method method = null;
        final Collection<? extends Class<?>> valueClasses;

        // A null or Boolean/boolean value can go to a setter with either a boxed or a primitive
        // parameter. Any other value class needs an exact parameter match. Passing null to a
        // primitive setter makes invoke throw IllegalArgumentException.
        if ( value == null || BOOLEAN_TYPES.contains( value.getClass() ) )
        {
            valueClasses = BOOLEAN_TYPES;
        }
        else
        {
            valueClasses = Arrays.asList( value.getClass() );
        }

        // The first setter whose first parameter type matches is chosen, so the order returned by
        // findPropertySetMethods decides between a boolean and a Boolean overload.
        for ( final Method m : this.getInternalSetMethods( attrDef, eo.getClass(), false ) )
        {
            if ( valueClasses.contains( m.getParameterTypes()[ 0 ] ) )
            {
                method = m;
                break;
            }
        }

        if ( method == null )
        {
            throw new MetaDataException( "Couldn't find matching API update method for attribute definition '" +
                                         LegacyUtils.safeGet( attrDef.getID() ) + "' of object type '" +
                                         LegacyUtils.safeGet( attrDef.getTypeDefinition().getObjectClass() ) + "'." );
        }

        // The value comes first and the context second, matching the setter signature.
        final Object[] args = this.requiresContext( attrDef )
            ? new Object[]{ value, context }
            : new Object[]{ value };

        try
        {
            method.invoke( eo, args );
        }

        catch ( IllegalArgumentException ex )
        {
            throw new MetaDataException( "Error updating attribute '" + LegacyUtils.safeGet( attrDef.getID() ) +
                                         "' of object type '" + LegacyUtils.safeGet(
                                             attrDef.getTypeDefinition().getObjectClass() ) + "'.", ex );
        }

        catch ( IllegalAccessException ex )
        {
            throw new MetaDataException( "Error updating attribute '" + LegacyUtils.safeGet( attrDef.getID() ) +
                                         "' of object type '" + LegacyUtils.safeGet(
                                             attrDef.getTypeDefinition().getObjectClass() ) + "'.", ex );
        }

        catch ( InvocationTargetException ex )
        {
            throw new MetaDataException( "Error updating attribute '" + LegacyUtils.safeGet( attrDef.getID() ) +
                                         "' of object type '" + LegacyUtils.safeGet(
                                             attrDef.getTypeDefinition().getObjectClass() ) + "'.", ex );
        }
    }

    /**
     * Returns the get method for accessing the value of the specified attribute.
     *
     * @param   attrDef
     *          the attribute definition whose corresponding Java get method is needed.
     *
     * @param   clazz
     *          the ExtensibleObject class whose API is to be searched through.
     *
     * @param   ignoreExceptions
     *          if <code>true</code> the method does not throw an object type exception
     *          in case there is no such method.
     *
     * @return
     *  the get method for accessing the value of the specified attribute.
     */
    @Override
    public Method getInternalGetMethod( ObjectAttributeDefinition attrDef, Class<?> clazz,
                                        boolean ignoreExceptions )
    {
        // Boolean getters use the "is" prefix, e.g. isSample.
        return this.findPropertyGetMethod( attrDef, clazz, ignoreExceptions, "is" );
    }

    /**
     * Returns a collection of all internal set methods, which can be used to set the
     * specified attribute.
     *
     * @param   attrDef
     *          the attribute definition whose corresponding Java set methods are needed.
     *
     * @param   clazz
     *          the ExtensibleObject class whose API is to be searched through.
     *
     * @param   ignoreExceptions
     *          if <code>true</code> the method does not throw an object type exception
     *          in case there is no such method.
     *
     * @return
     *  a collection of all internal set methods, which can be used to set the
     *  specified attribute.
     */
    @Override
    public Collection<Method> getInternalSetMethods( ObjectAttributeDefinition attrDef, Class<?> clazz,
                                                     boolean ignoreExceptions )
    {
        return this.findPropertySetMethods( attrDef, clazz, BOOLEAN_TYPES, ignoreExceptions );
    }
}
