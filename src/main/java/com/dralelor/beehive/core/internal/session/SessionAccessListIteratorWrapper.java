/*
 * Wraps a ListIterator so that elements reached by moving backward pass through
 * SessionAccessWrapperUtils.convert. Index queries, add and set go to the wrapped iterator
 * unchanged. Forward movement is left to the SessionAccessIteratorWrapper superclass, which is
 * given the same iterator.
 */
package com.dralelor.beehive.core.internal.session;

import java.util.ListIterator;

public class SessionAccessListIteratorWrapper<E> extends SessionAccessIteratorWrapper<E> implements ListIterator<E>, ISessionAccessWrapper
{

     /**
      * Typed as ListIterator so the backward and index methods below can reach it; the superclass
      * constructor receives the same object.
      */
     private ListIterator<E> innards;

    public SessionAccessListIteratorWrapper(ListIterator<E> innards)
    {
        super(innards);
        this.innards = innards;
    }
    /* (non-Javadoc)
     * @see java.util.ListIterator#add(java.lang.Object)
     */
    public void add(E obj) {
        this.innards.add(obj);
    }
    /* (non-Javadoc)
     * @see java.util.ListIterator#hasPrevious()
     */
    public boolean hasPrevious() {
        return this.innards.hasPrevious();
    }
    /* (non-Javadoc)
     * @see java.util.ListIterator#nextIndex()
     */
    public int nextIndex() {
        return this.innards.nextIndex();
    }
    /* (non-Javadoc)
     * @see java.util.ListIterator#previous()
     */
    @SuppressWarnings("unchecked")
    public E previous() {
        return (E)SessionAccessWrapperUtils.convert(this.innards.previous());
    }
    /* (non-Javadoc)
     * @see java.util.ListIterator#previousIndex()
     */
    public int previousIndex() {
        return this.innards.previousIndex();
    }
    /* (non-Javadoc)
     * @see java.util.ListIterator#set(java.lang.Object)
     */
    public void set(E obj) {
        this.innards.set(obj);
    }
}
