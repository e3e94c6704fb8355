package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.kernel.quota.Quota;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles all common operations within the attribute value setter and getter methods of an extensible object.
 *
 */
public abstract class ExtensibleObjectAttributeHandler
{
    /** Reusable empty object array. */
    private static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

    /** Prefix for API getter method names. */
    protected static final String METHOD_PREFIX_GET = "get";

    /** Prefix for API setter method names. */
    protected static final String METHOD_PREFIX_SET = "set";

    /** Prefix for API is method names. */
    protected static final String METHOD_PREFIX_IS = "is";

    /** Suffix for optional object API getter methods. */
    protected static final String METHOD_SUFFIX_OBJ = "Obj";

    /** Suffix for optional null checker API methods. */
    protected static final String METHOD_SUFFIX_NULL = "Null";

    /** Suffix for optional simple value API getter methods. */
    protected static final String METHOD_SUFFIX_VALUE = "Value";

    /** Quota to check max length of string values being stored into extensible object attributes. */
    private static Quota stringLengthQuota =  Quota.get( "api.object.stringAttributeLength" );

    /** Maps type codes to attribute handlers. */
    private static Map<Integer,ExtensibleObjectAttributeHandler> handlers = null;

    // initialize handlers map
    static
    {
        // Keys are value type codes; a code with no entry gets no handler, and
        // getExtensibleObjectAttributeHandler then returns null. Handlers are shared singletons,
        // so they must hold no per-call state.
        handlers = new HashMap<Integer,ExtensibleObjectAttributeHandler>();
        handlers.put( MetaDataConstants.VALUE_TYPE_STRING, new ExtensibleObjectAttributeStringHandler() );
        handlers.put( 1, new ExtensibleObjectAttributeIntegerHandler() );
        handlers.put( MetaDataConstants.VALUE_TYPE_DOUBLE, new ExtensibleObjectAttributeDoubleHandler() );
        handlers.put( MetaDataConstants.VALUE_TYPE_TEXT, new ExtensibleObjectAttributeTextHandler() );
        handlers.put( MetaDataConstants.VALUE_TYPE_HTML, new ExtensibleObjectAttributeHTMLHandler() );
        handlers.put( MetaDataConstants.VALUE_TYPE_DATE, new ExtensibleObjectAttributeDateHandler() );
        handlers.put( MetaDataConstants.VALUE_TYPE_IMAGE, new ExtensibleObjectAttributeImageHandler() );
        handlers.put( MetaDataConstants.VALUE_TYPE_BOOLEAN, new ExtensibleObjectAttributeBooleanHandler() );
        handlers.put( MetaDataConstants.VALUE_TYPE_MONEY, new ExtensibleObjectAttributeMoneyHandler() );
        handlers.put( MetaDataConstants.VALUE_TYPE_QUANTITY, new ExtensibleObjectAttributeQuantityHandler() );
        handlers.put( MetaDataConstants.VALUE_TYPE_DATETIME, new ExtensibleObjectAttributeDateTimeHandler() );
        handlers.put( MetaDataConstants.VALUE_TYPE_EMAIL, new ExtensibleObjectAttributeEmailHandler() );
        handlers.put( MetaDataConstants.VALUE_TYPE_PASSWORD, new ExtensibleObjectAttributePasswordHandler() );
        handlers.put( MetaDataConstants.VALUE_TYPE_SET_OF_STRING, new ExtensibleObjectAttributeSetOfStringHandler() );
        handlers.put( MetaDataConstants.VALUE_TYPE_SET_OF_INT, new ExtensibleObjectAttributeSetOfIntegerHandler() );
        handlers.put( MetaDataConstants.VALUE_TYPE_SET_OF_DOUBLE, new ExtensibleObjectAttributeSetOfDoubleHandler() );
        handlers.put( MetaDataConstants.VALUE_TYPE_ENUM_OF_STRING, new ExtensibleObjectAttributeEnumOfStringHandler() );
        handlers.put( MetaDataConstants.VALUE_TYPE_ENUM_OF_INT, new ExtensibleObjectAttributeEnumOfIntegerHandler() );
    }


    /**
     * Simple helper interface to support "casting" values.
     *
     * @param <T> You may cast to a wrapper class or a class of your choice
     */
    protected static interface Cast<T>
    {
        /** Cast a non-null value to something different. map null value to {@code null} if treated as "unset". */
        Object cast( T t );
    }


    /**
     * Helper to get the instance for a given value type code.
     *
     * @param idx value type code
     *
     * @return instance for a given attribute type
     */
    public static ExtensibleObjectAttributeHandler getExtensibleObjectAttributeHandler( int idx )
    {
        // Returns null for any type code not registered in the static map; callers must handle
        // that.
        return handlers.get( idx );
    }


    /**
    *
    * Returns the value object for the attribute for the given object and context.
    *
    * @param eo object instance.
    * @param attrDef attribute definition instance.
    * @param context context.
    *
    * @return the value object for the attribute for the given object and context.
    */
    public Object getValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, AVContext context )
    {
        // The storage name, not the ID, keys the value. Any context is dropped in favour of the
        // default one unless the attribute needs a context.
        return eo.getExtAttributeValue( attrDef.getAttributeStorageName(), ensureContext( attrDef, context ) );
    }


    /**
    *
    * Returns the internal value object for the attribute for the given object and context.
    *
    * @param eo object instance.
    * @param attrDef attribute definition instance.
    * @param context context.
    *
    * @return the internal value object for the attribute for the given object and context.
    */
    public abstract Object getInternalValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, AVContext context );


    /**
     *
     * Sets the value of an object's attribute for a given context.
     *
     * @param eo object instance.
     * @param attrDef attribute definition instance.
     * @param newValue new value for the context-specific attribute.
     * @param context context.
     */
    public abstract void setValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object newValue, AVContext context );

    /**
    *
    * Sets the value of an object's internal attribute.
    *
    * @param eo object instance.
    * @param attrDef attribute definition instance.
    * @param newValue new value for the internal-type attribute.
    * @param context context.
    */
    public abstract void setInternalValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object newValue, AVContext context );

    
    /**
     * Resolves the API getter used for internal attributes; with ignoreExceptions set, a missing
     * method gives null instead of an exception.
     */
    public abstract Method getInternalGetMethod( ObjectAttributeDefinition attrDef, Class<?> clazz, boolean ignoreExceptions );
    

    /**
     * Resolves the candidate API setters for internal attributes, one per accepted parameter type
     * that exists.
     */
    public abstract Collection<Method> getInternalSetMethods( ObjectAttributeDefinition attrDef, Class<?> clazz, boolean ignoreExceptions );

    /**
     * Converts an object to a List.
     * <p>
     * If the value is already a list, nothing is required to be done.  If the value is an array, then it is converted
     * into a fixed-size list.
     *
     * @param o value expected to be a List or Array
     * @return a list
     * @throws ClassCastException if the value is not of the desired type
     */
    protected List<?> asList(Object o) throws ClassCastException {
        // A List is returned as is, not copied, so changes to the result write through to the
        // caller's list.
        if (o instanceof List) {
            return (List<?>) o;
        }
        // Any other non-null value must be an Object[]; a primitive array or other type throws
        // ClassCastException. The list is fixed-size and backed by the array.
        return Arrays.asList((Object[]) o);
    }


    /**
     *
     * Sets a value of a string-type attribute.
     *
     * @param eo object instance.
     * @param attrDef attribute definition instance.
     * @param newValue value to be set.
     * @param context context.
     */
    protected final void setStringValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object newValue, AVContext context )
    {
        // An empty string counts as unset, so it removes the stored value rather than storing "".
        if ( null == newValue || newValue.toString().length() == 0 )
        {
            eo.removeAttributeValue( attrDef.getAttributeStorageName(), context );
        }
        else
        {
            if ( newValue instanceof String )
            {
                // The quota is consulted only for strings of 10000 characters or more, so shorter
                // values skip the check. Non-String values are stored through toString() with no
                // length check.
                int length = ( (String) newValue ).length();
                if(length >= 10000){
                    stringLengthQuota.check(length);
                }
            }
            eo.setExtAttributeValue( attrDef.getAttributeStorageName(), attrDef.getValueTypeCode(), context, newValue.toString() );
        }
    }


    /**
     *
     * Sets a value of an integer-type attribute.
     *
     * @param eo object instance.
     * @param attrDef attribute definition instance.
     * @param newValue value to be set.
     * @param context context.
     */
    protected final void setIntValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object newValue, AVContext context )
    {
        // Null means unset and removes the stored value for this context.
        if ( null == newValue )
        {
            eo.removeAttributeValue( attrDef.getAttributeStorageName(), context );
            return;
        }
        if ( ! ( newValue instanceof Number) )
        {
            throw new MetaDataException( "Invalid value type provided for attribute '" + LegacyUtils.safeGet( attrDef.getID() ) + "'." );
        }
        // Any Number is accepted and narrowed with intValue(), so 3.9 is stored as 3 and a Long
        // above the int range wraps.
        int intVal = ( (Number) newValue ).intValue();
        eo.setExtAttributeValue( attrDef.getAttributeStorageName(), attrDef.getValueTypeCode(), context, intVal );
    }


    /**
     *
     * Sets a value of a date-type attribute.
     *
     * @param eo object instance.
     * @param attrDef attribute definition instance.
     * @param newValue value to be set.
     * @param context context.
     */
    protected final void setDateValue( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Object newValue, AVContext context )
    {
        if ( null == newValue )
        {
            eo.removeAttributeValue( attrDef.getAttributeStorageName(), context );
            return;
        }
        // Only java.util.Date values are accepted; the value is stored as given, not converted.
        if ( ! ( newValue instanceof Date ) )
        {
            throw new MetaDataException( "Invalid value type provided for attribute '" + LegacyUtils.safeGet( attrDef.getID() ) + "'." );
        }
        eo.setExtAttributeValue( attrDef.getAttributeStorageName(), attrDef.getValueTypeCode(), context, newValue );
    }


    /**
     * Tries to get the value of {@link #getInternalValue} including the Obj method (for Java integer types, which cannot be null usually).
     */
    protected final Object getInternalValueWithNullCheck( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, AVContext context )
    {
        // Throws if no getter exists, since ignoreExceptions is false.
        final Method method = getInternalGetMethod( attrDef, eo.getClass(), false );

        // On non-localized attributes with a primitive return type (e.g. int or float), we need to worry about null
        // values. We first check for an $ObjMethod (e.g. getFooObj()) and use it to get the Object, which may be null,
        // indicating that the value is missing.
        if ( !attrDef.isLocalizable() && method.getReturnType().isPrimitive() )
        {
            try
            {
                StringBuilder methodName = new StringBuilder( 32 );
                methodName.append( method.getName() );
                methodName.append( METHOD_SUFFIX_OBJ );

                Method objMethod = ExtensibleObjectMethodProvider.lookupMethod( eo.getClass(), methodName.toString(), new Class<?>[0] );

                // Any failure here, including a missing Obj method, falls through silently to the
                // plain getter below.
                return objMethod.invoke( eo, EMPTY_OBJECT_ARRAY );
            }
            catch ( Exception ex )
            {
                // ignore, and fall through to traditional logic below
            }
        }

        Object[] args;

        // Context-requiring attributes use getters that take an AVContext; passing the wrong
        // argument count would raise IllegalArgumentException.
        if ( requiresContext( attrDef ) )
        {
            args = new Object[] {context};
        }
        else
        {
            args = EMPTY_OBJECT_ARRAY;
        }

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


    /**
     * Tries to find the GET method for the attribute of java type 'X'.
     *
     * @param attrDef attribute definition
     * @param clazz class to be searched for
     * @param ignoreExceptions true to return null instead of throwing an error
     * @return the GET method for the property or null
     */
    protected final Method findPropertyGetMethod( ObjectAttributeDefinition attrDef, Class<?> clazz, boolean ignoreExceptions )
    {
        return findPropertyGetMethod( attrDef, clazz, ignoreExceptions, METHOD_PREFIX_GET );
    }

    
    /**
     * Tries to find the GET method for the attribute of java type 'X'.
     *
     * @param attrDef attribute definition
     * @param clazz class to be searched for
     * @param ignoreExceptions true to return null instead of throwing an error
     * @param prefix method prefix; i.e. "get", "is"
     * @return the GET method for the property or null
     */
    protected final Method findPropertyGetMethod( ObjectAttributeDefinition attrDef, Class<?> clazz, boolean ignoreExceptions, String prefix )
    {
        if ( attrDef == null || clazz == null )
        {
            return null;
        }
        
        StringBuilder methodName = new StringBuilder( 32 );
        methodName.append( prefix );

        // Method names come from the storage name, so a storage name of "foo" looks up getFoo or
        // isFoo.
        methodName.append( StringUtils.capitalize( attrDef.getStorageName() ) );

        try
        {
            if ( requiresContext( attrDef ) )
            {
                return ExtensibleObjectMethodProvider.lookupMethod( clazz, methodName.toString(), new Class<?>[] {AVContext.class} );
            }

            return ExtensibleObjectMethodProvider.lookupMethod( clazz, methodName.toString(), new Class<?>[0] );
        }
        catch ( SecurityException ex )
        {
            if ( !ignoreExceptions )
            {
                throw new MetaDataException( ex );
            }
        }
        catch ( NoSuchMethodException ex )
        {
            if ( !ignoreExceptions )
            {
                throw new MetaDataException(
                        "Couldn't find matching API '" + prefix + "' method for attribute definition '" + LegacyUtils.safeGet( attrDef.getID() ) + "' of object type '"
                                + LegacyUtils.safeGet( attrDef.getTypeDefinition().getObjectClass() ) + "'.", ex );
            }
        }

        // Reached only when a lookup failed and ignoreExceptions is true.
        return null;
    }


    /**
     * Tries to find suitable "setXXX" methods for a given attribute with the given requested value types.
     *
     * @param attrDef attribute definition
     * @param targetObjectClass class where the method should be found on
     * @param propertyTypes list of accepted parameter types
     * @param ignoreExceptions true to return an empty collection instead of throwing an error
     * @return the SET methods found for the property, possibly empty
     */
    protected final Collection<Method> findPropertySetMethods( ObjectAttributeDefinition attrDef, Class<?> targetObjectClass, Collection<? extends Class<?>> propertyTypes,
            boolean ignoreExceptions )
    {
        if ( attrDef == null || targetObjectClass == null )
        {
            return Collections.emptyList();
        }

        StringBuilder methodName = new StringBuilder( 32 );
        methodName.append( METHOD_PREFIX_SET );

        methodName.append( StringUtils.capitalize( attrDef.getStorageName() ) );
        Class<?>[] parameterTypes;
        if ( requiresContext( attrDef ) )
        {
            // Slot 0 is a placeholder that the loop below fills with each candidate parameter
            // type.
            parameterTypes = new Class<?>[] {null, AVContext.class};
        }
        else
        {
            parameterTypes = new Class<?>[] {null};
        }

        LinkedList<Method> methods = new LinkedList<Method>();

        for ( Class<?> pt : propertyTypes )
        {
            // The same array is reused for every lookup, so its order must stay value first, then
            // context.
            parameterTypes[0] = pt;

            try
            {
                Method m = ExtensibleObjectMethodProvider.lookupMethod( targetObjectClass, methodName.toString(), parameterTypes );

                // Lookup failures are swallowed per type, so the result holds only the setters
                // that exist, in propertyTypes order.
                if ( null != m )
                {
                    methods.add( m );
                }
            }
            catch ( Exception ex )
            {
                // ignore to try with different input parameters
            }
        }

        // An empty result is an error unless ignoreExceptions is set; then the empty list is
        // returned.
        if ( !ignoreExceptions && methods.isEmpty() )
        {
            throw new MetaDataException(
                    "Couldn't find matching API update method for attribute definition '" + LegacyUtils.safeGet( attrDef.getID() ) + "' of object type '"
                            + LegacyUtils.safeGet( attrDef.getTypeDefinition().getObjectClass() ) + "'." );
        }

        return methods;
    }


    /**
     * Common method for most extensible object attribute set methods.
     *
     * @param <T> type of the setter parameter
     * @param eo eo for setter
     * @param attrDef attribute definition for setter
     * @param expectedValueType expected value type
     * @param newValue new value to set
     * @param context context for setter
     * @param cast optional cast to use before storing the value
     */
    protected final static <T> void setExtValueHlp( ExtensibleObjectPOBase eo, ObjectAttributeDefinition attrDef, Class<T> expectedValueType, Object newValue, AVContext context,
            Cast<T> cast )
    {
        if ( null == newValue )
        {
            eo.removeAttributeValue( attrDef.getAttributeStorageName(), context );
            return;
        }
        // A value of the wrong type is rejected before any cast is applied, so the cast always
        // gets a T.
        if ( !expectedValueType.isInstance( newValue ) )
        {
            throw new MetaDataException( "Invalid value type provided for attribute '" + LegacyUtils.safeGet( attrDef.getID() ) + "'." );
        }

        if ( null != cast )
        {
            newValue = cast.cast( (T) newValue );

            // The cast may map a value to null to mean unset, which removes the attribute instead
            // of storing null.
            if ( newValue == null )
            {
                eo.removeAttributeValue( attrDef.getAttributeStorageName(), context );
                return;
            }

            if ( newValue instanceof String )
            {
                int length = ( (String) newValue ).length();
                // The length quota applies only to cast String results of 10000 or more
                // characters; without a cast, no length check is made.
                if(length >= 10000 ){
                    stringLengthQuota.check(length);
                }
            }
        }

        eo.setExtAttributeValue( attrDef.getAttributeStorageName(), attrDef.getValueTypeCode(), context, newValue );
    }


    /**
     * Ensures context handling. In case the attribute value is localizable or site specific the
     * given context will be used for the context-specific attribute value.
     *
     * @param attrDef attribute definition.
     * @param context optional context.
     *
     * @return the given context if one was provided and the attribute requires it, otherwise the default context.
     */
    protected AVContext ensureContext( ObjectAttributeDefinition attrDef, AVContext context )
    {
        // A null context, or an attribute that is neither localizable nor site-specific, always
        // falls back to the default context.
        final boolean accepted = context != null && requiresContext( attrDef );

        return accepted ? context : DefaultContext.getInstance();
    }


    /** Can be overwritten to relax the context usage requirement of localizable or site-specific attributes. */
    protected boolean requiresContext( ObjectAttributeDefinition attrDef )
    {
        // Subclasses overriding this change getter and setter lookups, argument lists and context
        // selection all at once.
        return attrDef.isLocalizable() || attrDef.isSiteSpecific();
    }
}
