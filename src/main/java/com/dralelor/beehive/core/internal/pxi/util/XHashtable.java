package com.dralelor.beehive.core.internal.pxi.util;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;

public class XHashtable extends Hashtable
{
    /**
     * Do not change.
     */
    private static final long serialVersionUID = 1946412097L;

    /**
     * Returns a vector of the Hashtable keys.
     */
    public XVector toKeyVector()
    {
        return toVector(keys());
    }

    /**
     * Returns a vector of the Hashtable values.
     */
    public XVector toElementVector()
    {
        return toVector(elements());
    }

    /**
     * Returns an array of the Hashtable keys.
     */
    public Object[] toKeyArray()
    {
        return toArray(keys(), null);
    }

    /**
     * Returns an array of the Hashtable values.
     */
    public Object[] toElementArray()
    {
        return toArray(elements(), null);
    }

    /**
     * Returns an array of the Hashtable keys cast to type of cls using
     * reflection.
     */
    public Object[] toKeyArray(Class cls)
    {
        return toArray(keys(), cls);
    }

    /**
     * Returns an array of the Hashtable values cast of type cls using reflection.
     */
    public Object[] toElementArray(Class cls)
    {
        return toArray(elements(), cls);
    }

    //
    // PRIVATE METHODS
    //

    /**
     * Transforms an Enumeration into a Vector.
     */
    private XVector toVector(Enumeration en)
    {
        // The vector is a new copy, so later changes to the table do not show in it.
        XVector v = new XVector();
        v.addEnumerationElements(en);
        return v;
    }

    /**
     * Transforms an Enumeration into an Array of the desired type; if
     * cls is null then elements are of type Object.
     */
    private Object[] toArray(Enumeration en, Class cls)
    {
        // An empty table yields null rather than a zero-length array, so callers must check for
        // null.
        int n = size();
        if (n == 0) {
            return null;
        }

        Object[] result;

        if (cls != null) {
            // Each key or value must be assignable to cls, or the store throws
            // ArrayStoreException.
            result = (Object[]) Array.newInstance(cls, n);
        }
        else {
            result = new Object[n];
        }

        // The array is sized from size() before enumerating, so the table must not change while
        // this runs or the enumeration can run short or leave trailing nulls.
        for (int i = 0; i < n; i++) { 
            result[i] = en.nextElement();
        }
                    
        return result;
    }
}
