/*
 * Presents an existing HashSet as a HashSet while delegating each call to it. Elements read out
 * through iterator, toArray and the spliterator pass through SessionAccessWrapperUtils.convert,
 * and elements added are stored as given. The inherited set is not used by these methods, so
 * membership checks and removals compare against the stored elements of the wrapped set.
 */
package com.dralelor.beehive.core.internal.session;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;

public class SessionAccessHashSetWrapper<E> extends HashSet<E> implements ISessionAccessWrapper
{
    private HashSet<E> innards;

    public SessionAccessHashSetWrapper(HashSet<E> innards)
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
        // Returns the wrapped set's own clone: a plain HashSet that is not wrapped.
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

    public Spliterator<E> spliterator()
    {
        // Built over this wrapper, so it reads through iterator() and size() above and streams see
        // converted elements; DISTINCT matches the set's no-duplicates rule.
        return Spliterators.spliterator(this, Spliterator.DISTINCT);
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
        // including the null that HashSet writes after the last one.
        T[] array = this.innards.toArray(a);
        int n = array.length;

        for (int i = 0; i < n; i++)
        {
            array[i] = (T)SessionAccessWrapperUtils.convert(array[i]);
        }

        return array;
    }
}
