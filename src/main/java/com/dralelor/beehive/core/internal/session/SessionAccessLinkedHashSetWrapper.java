/*
 * Presents an existing LinkedHashSet as a LinkedHashSet while delegating each call to it. iterator
 * and the two toArray forms pass elements through SessionAccessWrapperUtils.convert in the wrapped
 * set's insertion order, while add, contains and remove use the elements as stored. Changes made
 * through the wrapper land in the wrapped set, which is held by reference.
 */
package com.dralelor.beehive.core.internal.session;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class SessionAccessLinkedHashSetWrapper<E> extends LinkedHashSet<E> implements ISessionAccessWrapper
{
    private LinkedHashSet<E> innards;

    public SessionAccessLinkedHashSetWrapper(LinkedHashSet<E> innards)
    {
        this.innards = innards;
    }

    public boolean add(E o)
    {
        return this.innards.add(o);
    }

    public void clear()
    {
        this.innards.clear();
    }

    public Object clone()
    {
        // Returns the wrapped set's own clone: a plain LinkedHashSet that is not wrapped.
        return this.innards.clone();
    }

    public boolean contains(Object o)
    {
        return this.innards.contains(o);
    }

    public boolean isEmpty()
    {
        return this.innards.isEmpty();
    }

    public Iterator<E> iterator()
    {
        return (Iterator<E>)SessionAccessWrapperUtils.convert(this.innards.iterator());
    }

    public boolean remove(Object o)
    {
        return this.innards.remove(o);
    }

    public int size()
    {
        return this.innards.size();
    }

    public boolean removeAll(Collection<?> c)
    {
        return this.innards.removeAll(c);
    }

    public boolean addAll(Collection<? extends E> c)
    {
        return this.innards.addAll(c);
    }

    public boolean containsAll(Collection<?> c)
    {
        return this.innards.containsAll(c);
    }

    public boolean retainAll(Collection<?> c)
    {
        return this.innards.retainAll(c);
    }

    public Object[] toArray()
    {
        Object[] array = this.innards.toArray();
        int n = array.length;

        for (int i = 0; i < n; i++)
        {
            array[i] = SessionAccessWrapperUtils.convert(array[i]);
        }

        return array;
    }

    public <T> T[] toArray(T[] a)
    {
        // The loop also converts any slots of a larger caller array beyond the set's elements,
        // including the null written after the last one.
        T[] array = this.innards.toArray(a);
        int n = array.length;

        for (int i = 0; i < n; i++)
        {
            array[i] = (T)SessionAccessWrapperUtils.convert(array[i]);
        }

        return array;
    }
}
