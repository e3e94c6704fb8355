package com.dralelor.component.foundation.internal.iterator;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.component.foundation.capi.common.NestedException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;

/**
 * Orders objects by the value of one named attribute, read through a public getter "get" + key or,
 * failing that, an ExtensibleObject attribute. A null value counts as smaller than any non-null
 * value, and a non-Comparable value as smaller than a Comparable one. Descending order flips every
 * result, including these.
 */
public class ComparatorAdapter implements Comparator {

    /**
     * Name of the attribute to compare by. Its values should 
     * implement interface <code>Comparable</code>
     */
    protected String compareKey = null;
    
    /**
     * Sorting order. If true: ascending. If false: descending.
     */
    protected boolean sortingOrder = true;
    
    public ComparatorAdapter( String aCompareKey, boolean aSortingOrder )
    {
        compareKey = aCompareKey;
        sortingOrder = aSortingOrder;
    }

    @Override
    public int compare( final Object o1, final Object o2 )
    {
        final Object attr1 = getAttribute(o1);
        final Object attr2 = getAttribute(o2);
        
        // Identity check: two nulls, or the same instance, compare equal before any null test is
        // needed.
        if (attr1 == attr2) {
            return 0;
        } else if (attr1 == null) {
            return sortingOrder ? -1 : 1;
        } else if (attr2 == null) {
            return sortingOrder ? 1 : -1;
        } else if (!(attr1 instanceof Comparable)) {
            // IF neither one of the object types are Comparable, sort them to be equal 
            // so we don't forcibly re-order them.
            if (!(attr2 instanceof Comparable)) {
                return 0;
            }
            // ELSE the second object is a Comparable, so sort the first object below 
            // the 2nd object
            return sortingOrder ? -1 : 1;
        } else if (!(attr2 instanceof Comparable)) {
            return sortingOrder ? 1 : -1;
        }

        // Always sort in ascending order, so invert the ordering based on the 
        // sorting order.
        final int returnValue = ((Comparable) attr1).compareTo( attr2 );
        // Negating is used rather than swapping the arguments. A compareTo that returns
        // Integer.MIN_VALUE stays negative after negation.
        if (!sortingOrder) {
            return returnValue * -1;
        }

        return returnValue;
    }

    @Override
    public boolean equals(final Object obj) {
        // Any two instances of the same class compare equal, whatever their key and order. This
        // does not match hashCode, which depends on both.
        return obj != null && getClass().equals(obj.getClass());
    }   

    @Override
    public int hashCode()
    {
        // Throws NullPointerException if the key is null. For example, key "Name" ascending gives
        // "Name".hashCode() * 27 + 312.
        return (compareKey.hashCode() * 27) + (sortingOrder ? 312 : -58);
    }
    
    /**
     * @param obj
     * 
     * @return value returned by method get+compareKey, or the extensible 
     *   attribute compareKey if there is no such method
     * 
     * @throws IllegalArgumentException if object does not have method 
     *   get+compareKey and is no ExtensibleObject
     */
    protected Object getAttribute( final Object obj )
    {
        try
        {
            // The key is appended as given, so "name" looks for getname() and not getName(). Only
            // public methods are found, and the null arrays mean a method with no parameters is
            // wanted.
            final Method getMethod = obj.getClass().getMethod( "get".concat( compareKey ), (Class[])null );
            return getMethod.invoke( obj, (Object[])null );
        }
        catch( InvocationTargetException ex )
        {
            throw new NestedException( ex );
        }
        catch( IllegalAccessException ex )
        {
            throw new NestedException( ex );
        }
        catch( NoSuchMethodException ex )
        {
            // The fallback is taken only when no such getter exists. Exceptions thrown by a getter
            // that does exist are wrapped and never fall back.
            if( obj instanceof ExtensibleObject ) {
                try
                {
                    return ((ExtensibleObject)obj).getAttribute( compareKey );
                }
                catch( SystemException ex1 )
                {
                    throw new NestedException( ex1 );
                }
            } else {
                // A null obj fails earlier, at getClass(), with NullPointerException rather than
                // this exception.
                throw new IllegalArgumentException( "'" + obj + "' does not has attribute '" + compareKey + "'" );
            }
        }
    }
}
