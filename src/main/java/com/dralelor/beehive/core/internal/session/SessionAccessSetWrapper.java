/*
 * Presents a Set that forwards membership changes and queries to the wrapped set with the caller's
 * objects and converts only what flows out: the iterator and the contents of arrays. A Set has no
 * element getter, so these are the element-returning methods this class defines itself.
 */
package com.dralelor.beehive.core.internal.session;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class SessionAccessSetWrapper<E> implements ISessionAccessWrapper, Set<E>
{
    private Set<E> innards;

    public SessionAccessSetWrapper(Set<E> innards)
    {
        this.innards = innards;
    }

    /* (non-Javadoc)
     * @see java.util.Set#add(java.lang.Object)
     */
    public boolean add(E o) {
        return this.innards.add(o);
    }

    /* (non-Javadoc)
     * @see java.util.Set#addAll(java.util.Collection)
     */
    public boolean addAll(Collection<? extends E> c) {
        return this.innards.addAll(c);
    }

    /* (non-Javadoc)
     * @see java.util.Set#clear()
     */
    public void clear() {
        this.innards.clear();
    }

    /* (non-Javadoc)
     * @see java.util.Set#contains(java.lang.Object)
     */
    public boolean contains(Object o) {
        return this.innards.contains(o);
    }

    /* (non-Javadoc)
     * @see java.util.Set#containsAll(java.util.Collection)
     */
    public boolean containsAll(Collection<?> c) {
        return this.innards.containsAll(c);
    }

    /* (non-Javadoc)
     * @see java.util.Set#isEmpty()
     */
    public boolean isEmpty() {
        return this.innards.isEmpty();
    }

    /* (non-Javadoc)
     * @see java.util.Set#iterator()
     */
    @SuppressWarnings("unchecked")
    public Iterator<E> iterator() {
        // Each call wraps a fresh iterator of the wrapped set, so the wrapper keeps no iteration
        // position between calls.
        return (Iterator)SessionAccessWrapperUtils.convert(this.innards.iterator());
    }

    /* (non-Javadoc)
     * @see java.util.Set#remove(java.lang.Object)
     */
    public boolean remove(Object o) {
        return this.innards.remove(o);
    }

    /* (non-Javadoc)
     * @see java.util.Set#removeAll(java.util.Collection)
     */
    public boolean removeAll(Collection<?> c) {
        return this.innards.removeAll(c);
    }

    /* (non-Javadoc)
     * @see java.util.Set#retainAll(java.util.Collection)
     */
    public boolean retainAll(Collection<?> c) {
        return this.innards.retainAll(c);
    }

    /* (non-Javadoc)
     * @see java.util.Set#size()
     */
    public int size() {
        return this.innards.size();
    }

    /* (non-Javadoc)
     * @see java.util.Set#toArray()
     */
    public Object[] toArray() {
        // This array is new, so converting its slots leaves the set unchanged; a set holding a
        // String and a List yields the String and a list wrapper.
        Object[] array = this.innards.toArray();
        for (int i = 0, n = array.length; i < n; i++) {
            array[i] = SessionAccessWrapperUtils.convert(array[i]);
        }
        return array;
    }

    /* (non-Javadoc)
     * @see java.util.Set#toArray(T[])
     */
    @SuppressWarnings("unchecked")
    public <T> T[] toArray(T[] a) {
        T[] array = this.innards.toArray(a);
        // As in the list wrapper, a large enough caller array is filled and then rewritten in
        // place, with every slot up to its length converted, null slots included.
        for (int i = 0, n = array.length; i < n; i++) {
            array[i] = (T)SessionAccessWrapperUtils.convert(array[i]);
        }
        return array;
    }

}
