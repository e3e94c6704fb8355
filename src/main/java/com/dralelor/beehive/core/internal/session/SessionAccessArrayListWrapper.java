/*
 * Presents an existing ArrayList through the ArrayList type while routing calls to it. Elements
 * handed out are first passed through SessionAccessWrapperUtils.convert: those from get, set,
 * remove(int) and toArray, the iterators and subList, and the elements given to the callbacks of
 * forEach, removeIf and replaceAll. Values going in are stored as given. The list inherited from
 * ArrayList is created empty by the implicit super() call and is not used by the delegating
 * methods, so changes made through the wrapper and through the original reference are seen by
 * both. Comparisons in contains, indexOf and remove(Object) run against the stored, unconverted
 * elements.
 */
package com.dralelor.beehive.core.internal.session;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class SessionAccessArrayListWrapper<E> extends ArrayList<E> implements ISessionAccessWrapper
{
    /**
     * Held by reference and must be non-null, since the delegating methods dereference it.
     */
    private ArrayList<E> innards;

    public SessionAccessArrayListWrapper(ArrayList<E> innards)
    {
        this.innards = innards;
    }

    public boolean add(E e)
    {
        return this.innards.add(e);
    }

    public void add(int index, E element)
    {
        this.innards.add(index, element);
    }

    public boolean addAll(Collection<? extends E> c)
    {
        return this.innards.addAll(c);
    }

    public boolean addAll(int index, Collection<? extends E> c)
    {
        return this.innards.addAll(index, c);
    }

    public void clear()
    {
        this.innards.clear();
    }

    /**
     * Returns the wrapped list's own clone: a plain ArrayList that is not wrapped, so its elements
     * are not passed through convert on access.
     */
    public Object clone()
    {
        return this.innards.clone();
    }

    public boolean contains(Object o)
    {
        return this.innards.contains(o);
    }

    public void ensureCapacity(int minCapacity)
    {
        this.innards.ensureCapacity(minCapacity);
    }

    public E get(int index)
    {
        return (E)SessionAccessWrapperUtils.convert(this.innards.get(index));
    }

    public int indexOf(Object o)
    {
        return this.innards.indexOf(o);
    }

    public boolean isEmpty()
    {
        return this.innards.isEmpty();
    }

    public int lastIndexOf(Object o)
    {
        return this.innards.lastIndexOf(o);
    }

    public E remove(int index)
    {
        return (E)SessionAccessWrapperUtils.convert(this.innards.remove(index));
    }

    public boolean remove(Object o)
    {
        return this.innards.remove(o);
    }

    public E set(int index, E element)
    {
        // Returns the converted previous element, while the new element is stored unconverted.
        return (E)SessionAccessWrapperUtils.convert(this.innards.set(index, element));
    }

    public int size()
    {
        return this.innards.size();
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
        T[] array = this.innards.toArray(a);
        // The returned array can be longer than the list when the caller's array is larger;
        // ArrayList then writes null after the last element and leaves the rest, and this loop
        // converts those trailing slots as well.
        int n = array.length;

        for (int i = 0; i < n; i++)
        {
            array[i] = (T)SessionAccessWrapperUtils.convert(array[i]);
        }

        return array;
    }

    public void trimToSize()
    {
        this.innards.trimToSize();
    }

    public Iterator<E> iterator()
    {
        return (Iterator<E>)SessionAccessWrapperUtils.convert(this.innards.iterator());
    }

    public ListIterator<E> listIterator()
    {
        return (ListIterator<E>)SessionAccessWrapperUtils.convert(this.innards.listIterator());
    }

    public ListIterator<E> listIterator(int index)
    {
        return (ListIterator<E>)SessionAccessWrapperUtils.convert(this.innards.listIterator(index));
    }

    public List<E> subList(int fromIndex, int toIndex)
    {
        // The sublist is a view backed by the wrapped list, as ArrayList.subList defines it, and
        // is handed back through convert like the iterators.
        return (List<E>)SessionAccessWrapperUtils.convert(this.innards.subList(fromIndex, toIndex));
    }

    protected void removeRange(int fromIndex, int toIndex)
    {
    }

    public boolean containsAll(Collection<?> c)
    {
        return this.innards.containsAll(c);
    }

    public boolean removeAll(Collection<?> c)
    {
        return this.innards.removeAll(c);
    }

    public boolean retainAll(Collection<?> c)
    {
        return this.innards.retainAll(c);
    }

    public void forEach(Consumer<? super E> action)
    {
        this.innards.forEach(e -> action.accept((E)SessionAccessWrapperUtils.convert(e)));
    }

    public Spliterator<E> spliterator()
    {
        // Built over this wrapper rather than the wrapped list, so the spliterator reads through
        // iterator() and size() above and streams see converted elements.
        return Spliterators.spliterator(this, Spliterator.ORDERED);
    }

    public boolean removeIf(Predicate<? super E> filter)
    {
        // The filter sees the converted element, but the removal applies to the stored element at
        // that position.
        return this.innards.removeIf(e -> filter.test((E)SessionAccessWrapperUtils.convert(e)));
    }

    public void replaceAll(UnaryOperator<E> operator)
    {
        // The operator receives the converted element, and its result replaces the stored element
        // in the wrapped list.
        this.innards.replaceAll(e -> operator.apply((E)SessionAccessWrapperUtils.convert(e)));
    }

    public void sort(Comparator<? super E> c)
    {
        // The comparator compares the stored, unconverted elements, unlike the callbacks of
        // forEach, removeIf and replaceAll.
        this.innards.sort(c);
    }
}
