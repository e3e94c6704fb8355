/*
 * Reads and writes java.util.Date attributes on an extensible object. setValue resolves the
 * context with ensureContext and hands off to the inherited setDateValue. setInternalValue picks a
 * setter from getInternalSetMethods, which searches with DATE_TYPES, and invokes it by reflection.
 * DATE_TYPES is package-visible so the date-time handler searches for the same setter types.
 */
package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

/**
 * Generic attribute handler for {@link Date} attributes.
 */
public class ExtensibleObjectAttributeDateHandler extends ExtensibleObjectAttributeHandler
{
    /**
     * Fixed-size list of the setter parameter types searched for; the date-time handler reads it
     * too, so changing it changes both handlers.
     */
    static final Collection<? extends Class<?>> DATE_TYPES = Arrays.asList( Date.class );

    public ExtensibleObjectAttributeDateHandler()
    {
        // Nothing to do
    }

    @Override
    public Object getInternalValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, AVContext context )
    {
        return getInternalValueWithNullCheck(eo,attrDef, context);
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
        Method method = null;
        // A null value has no class, so it is matched as a Date; matching uses exact class
        // equality, so a value of a Date subclass only matches a setter declared with that same
        // subclass.
        Class<?> valueClass = (value == null) ? Date.class : value.getClass();

        // The first setter, in the returned collection's order, whose first parameter matches
        // wins.
        for(Method m : getInternalSetMethods(attrDef, eo.getClass(), false))
        {
            if(valueClass.equals(m.getParameterTypes()[0]))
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

        // An attribute that requires a context gets it as the setter's second argument; otherwise
        // the value is the only argument.
        Object[] args = ( requiresContext( attrDef )
                          ? new Object[] { value, context }
                          : new Object[] { value } );
        // A wrong argument, an inaccessible method or an exception thrown inside the setter is
        // each rethrown as a MetaDataException naming the attribute and object class, with the
        // original as cause.
        try
        {
            method.invoke( eo, args );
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
        return findPropertySetMethods( attrDef, clazz, DATE_TYPES, ignoreExceptions );
    }
}
