/*
 * Adds the SortedSet calls to the set wrapper. first and last are converted, and the head, tail
 * and sub-set views are wrapped again. Range bounds and the comparator are used as given.
 */
package com.dralelor.beehive.core.internal.session;

import java.util.Comparator;
import java.util.SortedSet;

public class SessionAccessSortedSetWrapper<E> extends SessionAccessSetWrapper<E> implements SortedSet<E>, ISessionAccessWrapper
{

    /**
     * Holds the same set the superclass wraps, kept as a SortedSet here because the superclass
     * field is private.
     */
    private SortedSet<E> innards;

    public SessionAccessSortedSetWrapper(SortedSet<E> innards)
    {
        super(innards);
        this.innards = innards;
    }

    /* (non-Javadoc)
     * @see java.util.SortedSet#comparator()
     */
    public Comparator<? super E> comparator() {
        return this.innards.comparator();
    }

    /* (non-Javadoc)
     * @see java.util.SortedSet#first()
     */
    @SuppressWarnings("unchecked")
    public E first() {
        // On an empty set the wrapped set throws before convert is reached.
        return (E)SessionAccessWrapperUtils.convert(this.innards.first());
    }

    /* (non-Javadoc)
     * @see java.util.SortedSet#headSet(java.lang.Object)
     */
    @SuppressWarnings("unchecked")
    public SortedSet<E> headSet(E toElement) {
        // The view is a SortedSet, which wrap tests before LinkedHashSet and HashSet, so it comes
        // back as another SessionAccessSortedSetWrapper.
        return (SortedSet)SessionAccessWrapperUtils.convert(this.innards.headSet(toElement));
    }

    /* (non-Javadoc)
     * @see java.util.SortedSet#last()
     */
    @SuppressWarnings("unchecked")
    public E last() {
        return (E)SessionAccessWrapperUtils.convert(this.innards.last());
    }

    /* (non-Javadoc)
     * @see java.util.SortedSet#subSet(java.lang.Object, java.lang.Object)
     */
    @SuppressWarnings("unchecked")
    public SortedSet<E> subSet(E fromElement, E toElement) {
        return (SortedSet)SessionAccessWrapperUtils.convert(this.innards.subSet(fromElement, toElement));
    }

    /* (non-Javadoc)
     * @see java.util.SortedSet#tailSet(java.lang.Object)
     */
    @SuppressWarnings("unchecked")
    public SortedSet<E> tailSet(E fromElement) {
        return (SortedSet)SessionAccessWrapperUtils.convert(this.innards.tailSet(fromElement));
    }

}
