/*
 * Presents a List whose outgoing values are routed through SessionAccessWrapperUtils.convert:
 * elements from get, remove(int) and set, the iterators, sub-lists and array contents. Arguments
 * go in unchanged, so add, contains, indexOf and the bulk operations act on the wrapped list with
 * the caller's own objects. Views are wrapped anew on every call, so two calls to iterator() or
 * subList give two separate wrapper objects over the same data.
 */
package com.dralelor.beehive.core.internal.session;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class SessionAccessListWrapper<E> implements List<E>, ISessionAccessWrapper
{
    /**
     * Every read and write lands on this list and the wrapper keeps no state of its own, so
     * changes made through it or directly on the list are visible to both.
     */
    private List<E> innards;

    public SessionAccessListWrapper(List<E> innards)
    {
        this.innards = innards;
    }

    /* (non-Javadoc)
     * @see java.util.List#add(java.lang.Object)
     */
    public boolean add(E o) {
        return this.innards.add(o);
    }

    /* (non-Javadoc)
     * @see java.util.List#add(int, java.lang.Object)
     */
    public void add(int index, E element) {
        this.innards.add(index, element);
    }

    /* (non-Javadoc)
     * @see java.util.List#addAll(java.util.Collection)
     */
    public boolean addAll(Collection<? extends E> c) {
        return this.innards.addAll(c);
    }

    /* (non-Javadoc)
     * @see java.util.List#addAll(int, java.util.Collection)
     */
    public boolean addAll(int index, Collection<? extends E> c) {
        return this.innards.addAll(index, c);
    }

    /* (non-Javadoc)
     * @see java.util.List#clear()
     */
    public void clear() {
        this.innards.clear();
    }

    /* (non-Javadoc)
     * @see java.util.List#contains(java.lang.Object)
     */
    public boolean contains(Object o) {
        return this.innards.contains(o);
    }

    /* (non-Javadoc)
     * @see java.util.List#containsAll(java.util.Collection)
     */
    public boolean containsAll(Collection<?> c) {
        return this.innards.containsAll(c);
    }

    /* (non-Javadoc)
     * @see java.util.List#get(int)
     */
    @SuppressWarnings("unchecked")
    public E get(int index) {
        // An element of a session-safe type such as String, Number or Date comes back as is, a
        // nested list or map comes back wrapped, and null stays null.
        return (E)SessionAccessWrapperUtils.convert(this.innards.get(index));
    }

    /* (non-Javadoc)
     * @see java.util.List#indexOf(java.lang.Object)
     */
    public int indexOf(Object o) {
        return this.innards.indexOf(o);
    }

    /* (non-Javadoc)
     * @see java.util.List#isEmpty()
     */
    public boolean isEmpty() {
        return this.innards.isEmpty();
    }

    /* (non-Javadoc)
     * @see java.util.List#iterator()
     */
    @SuppressWarnings("unchecked")
    public Iterator<E> iterator() {
        // convert returns Object, so the raw cast restores the Iterator type for the wrapper built
        // around the list's own iterator.
        return (Iterator)SessionAccessWrapperUtils.convert(this.innards.iterator());
    }

    /* (non-Javadoc)
     * @see java.util.List#lastIndexOf(java.lang.Object)
     */
    public int lastIndexOf(Object o) {
        return this.innards.lastIndexOf(o);
    }

    /* (non-Javadoc)
     * @see java.util.List#listIterator()
     */
    @SuppressWarnings("unchecked")
    public ListIterator<E> listIterator() {
        return (ListIterator)SessionAccessWrapperUtils.convert(this.innards.listIterator());
    }

    /* (non-Javadoc)
     * @see java.util.List#listIterator(int)
     */
    @SuppressWarnings("unchecked")
    public ListIterator<E> listIterator(int index) {
        return (ListIterator)SessionAccessWrapperUtils.convert(this.innards.listIterator(index));
    }

    /* (non-Javadoc)
     * @see java.util.List#remove(java.lang.Object)
     */
    public boolean remove(Object o) {
        return this.innards.remove(o);
    }

    /* (non-Javadoc)
     * @see java.util.List#remove(int)
     */
    @SuppressWarnings("unchecked")
    public E remove(int index) {
        // The removed element is converted on its way out, so removing a nested collection hands
        // the caller a wrapper around something the list no longer holds.
        return (E)SessionAccessWrapperUtils.convert(this.innards.remove(index));
    }

    /* (non-Javadoc)
     * @see java.util.List#removeAll(java.util.Collection)
     */
    public boolean removeAll(Collection<?> c) {
        return this.innards.removeAll(c);
    }

    /* (non-Javadoc)
     * @see java.util.List#retainAll(java.util.Collection)
     */
    public boolean retainAll(Collection<?> c) {
        return this.innards.retainAll(c);
    }

    /* (non-Javadoc)
     * @see java.util.List#set(int, java.lang.Object)
     */
    @SuppressWarnings("unchecked")
    public E set(int index, E element) {
        return (E)SessionAccessWrapperUtils.convert(this.innards.set(index, element));
    }

    /* (non-Javadoc)
     * @see java.util.List#size()
     */
    public int size() {
        return this.innards.size();
    }

    /* (non-Javadoc)
     * @see java.util.List#subList(int, int)
     */
    @SuppressWarnings("unchecked")
    public List<E> subList(int fromIndex, int toIndex) {
        // The sub-list is a view of the wrapped list, and wrap chooses its wrapper from the view's
        // runtime type: ArrayList, RandomAccess or plain List.
        return (List)SessionAccessWrapperUtils.convert(this.innards.subList(fromIndex, toIndex));
    }

    /* (non-Javadoc)
     * @see java.util.List#toArray()
     */
    public Object[] toArray() {
        // toArray() returns a new array under the Collection contract, so replacing its slots with
        // converted values leaves the list itself untouched.
        Object[] array = this.innards.toArray();
        for (int i = 0, n = array.length; i < n; i++) {
            array[i] = SessionAccessWrapperUtils.convert(array[i]);
        }
        return array;
    }

    /* (non-Javadoc)
     * @see java.util.List#toArray(T[])
     */
    @SuppressWarnings("unchecked")
    public <T> T[] toArray(T[] a) {
        T[] array = this.innards.toArray(a);
        // A caller array that is large enough is filled in place, so this loop rewrites the
        // caller's array across its full length: with length 5 and 3 elements, slots 0 to 2 are
        // converted, the null at slot 3 stays null, and whatever slot 4 held is converted too.
        for (int i = 0, n = array.length; i < n; i++) {
            array[i] = (T)SessionAccessWrapperUtils.convert(array[i]);
        }
        return array;
    }

}
