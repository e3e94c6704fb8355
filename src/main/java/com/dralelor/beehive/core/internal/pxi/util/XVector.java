package com.dralelor.beehive.core.internal.pxi.util;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

public class XVector extends Vector implements Cloneable
{
    /**
     * This class implements java.io.Serializable.  Do not
     * change this serialVersionUID.
     */
    static final long serialVersionUID = -587643L;

    /**
     * Default constructor.
     */
    public XVector()
    {
        super();
    }
    /**
     * Populate the vector with the elements of the given array.
     */
    public XVector(Object[] array)
    {
        super();
        if (array != null)
            for (int i = 0; i < array.length; i++)
                addElement(array[i]);
    }

    public XVector(int initialCapacity)
    {
        super(initialCapacity);
    }

    public XVector(int initialCapacity, int capacityIncrement)
    {
        super(initialCapacity, capacityIncrement);
    }

    /**
     * Returns a clone of the vector.
     */
    @Override
    public synchronized Object clone()
    {
        // The clone is shallow: the elements are shared with this vector.
        return (XVector)super.clone();
    }

    /**
     * Returns array reference of the Vector.
     *
     * Allows faster access to the vector when a complete
     * listing is wanted than using getElement since no
     * lock is taken.
     *
     * @return a reference to the objects array
     */
    public Object[] getArray()
    {
        return elementData;
    }

    /**
     * Returns an array from the vector, not the array used to back the
     * vector itself.
     */
    @Override
    public Object[] toArray()
    {
        // Like Vector.toArray, an empty vector yields a zero-length array.
        int n = size();
        if (n == 0) 
            return new Object[0];

        Object[] result = new Object[n];
        System.arraycopy(elementData, 0, result, 0, n);
        return result;
    }

    /**
     * Returns an array from the vector, not the array used to back the
     * vector itself, cast to the type of cls using reflection.
     */
    public Object[] toArray(Class cls)
    {
        int n = size();
        if (n == 0)
            return null;

        // Every element must be assignable to cls, or arraycopy throws ArrayStoreException.
        Object[] result = (Object[])Array.newInstance(cls, n);
        System.arraycopy(elementData, 0, result, 0, n);
        return result;
    }

    /**
     * Returns a String array from the vector, not the array used to back the
     * vector itself.
     */
    public String[] toStringArray()
    {
        int n = size();
        if (n == 0)
            return null;

        String[] result = new String[n];
        // Throws ArrayStoreException if any element is not a String.
        System.arraycopy(elementData, 0, result, 0, n);
        return result;
    }

    /**
     * Add the elements of an Enumeration to this Vector.
     */
    public void addEnumerationElements(Enumeration en)
    {
        // A null enumeration adds nothing instead of failing.
        if (null != en)
        {
            while (en.hasMoreElements())
            {
                Object o = en.nextElement();
                addElement(o);
            }
        }
    }
}
