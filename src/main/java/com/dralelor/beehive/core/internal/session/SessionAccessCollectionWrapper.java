/*
 * Wraps any Collection behind the Collection interface and delegates each call to it. Only
 * iterator and the two toArray forms pass elements through SessionAccessWrapperUtils.convert,
 * while add, contains and remove work with the elements as stored. The wrapper holds a reference
 * rather than a copy, so changes made through it are visible in the wrapped collection.
 */
package com.dralelor.beehive.core.internal.session;

import java.util.Collection;
import java.util.Iterator;

public class SessionAccessCollectionWrapper<E> implements Collection<E>, ISessionAccessWrapper
{
    private Collection<E> innards = null;

    public SessionAccessCollectionWrapper(Collection<E> innards)
    {
        this.innards = innards;
    }

    public Iterator<E> iterator()
    {
        return (Iterator<E>)SessionAccessWrapperUtils.convert(this.innards.iterator());
    }

    public int size()
    {
        return this.innards.size();
    }

    public boolean add(E obj)
    {
        return this.innards.add(obj);
    }

    public boolean addAll(Collection<? extends E> c)
    {
        return this.innards.addAll(c);
    }

    public void clear()
    {
        this.innards.clear();
    }

    public boolean contains(Object obj)
    {
        return this.innards.contains(obj);
    }

    public boolean containsAll(Collection<?> c)
    {
        return this.innards.containsAll(c);
    }

    public boolean isEmpty()
    {
        return this.innards.isEmpty();
    }

    public boolean remove(Object obj)
    {
        return this.innards.remove(obj);
    }

    public boolean removeAll(Collection<?> c)
    {
        return this.innards.removeAll(c);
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
        // The loop covers the whole returned array, including any slots of a larger caller array
        // that lie past the collection's elements.
        T[] array = this.innards.toArray(a);
        int n = array.length;

        for (int i = 0; i < n; i++)
        {
            array[i] = (T)SessionAccessWrapperUtils.convert(array[i]);
        }

        return array;
    }
}
