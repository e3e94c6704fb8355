/*
 * Adds the SortedMap calls to the map wrapper. The first and last keys are converted, and the
 * head, tail and sub-map views are wrapped again, so reads through those views also pass through
 * convert. Range bounds and the comparator pass straight through.
 */
package com.dralelor.beehive.core.internal.session;

import java.util.Comparator;
import java.util.SortedMap;

public class SessionAccessSortedMapWrapper<K, V> extends SessionAccessMapWrapper<K, V> implements SortedMap<K, V>, ISessionAccessWrapper
{
    /**
     * The superclass field is private, so this field holds the same map, typed as SortedMap, for
     * the calls below.
     */
    private SortedMap<K, V> innards;

    public SessionAccessSortedMapWrapper(SortedMap<K, V> innards)
    {
        super(innards);
        this.innards = innards;
    }

    /* (non-Javadoc)
     * @see java.util.SortedMap#comparator()
     */
    public Comparator<? super K> comparator() {
        return this.innards.comparator();
    }

    /* (non-Javadoc)
     * @see java.util.SortedMap#firstKey()
     */
    @SuppressWarnings("unchecked")
    public K firstKey() {
        // An empty map makes the wrapped map throw here, before convert runs.
        return (K)SessionAccessWrapperUtils.convert(this.innards.firstKey());
    }

    /* (non-Javadoc)
     * @see java.util.SortedMap#headMap(java.lang.Object)
     */
    @SuppressWarnings("unchecked")
    public SortedMap<K, V> headMap(K toKey) {
        // The view is itself a SortedMap, which wrap tests before LinkedHashMap and HashMap, so
        // the caller gets another instance of this class over the view.
        return (SortedMap)SessionAccessWrapperUtils.convert(this.innards.headMap(toKey));
    }

    /* (non-Javadoc)
     * @see java.util.SortedMap#lastKey()
     */
    @SuppressWarnings("unchecked")
    public K lastKey() {
        return (K)SessionAccessWrapperUtils.convert(this.innards.lastKey());
    }

    /* (non-Javadoc)
     * @see java.util.SortedMap#subMap(java.lang.Object, java.lang.Object)
     */
    @SuppressWarnings("unchecked")
    public SortedMap<K, V> subMap(K fromKey, K toKey) {
        return (SortedMap)SessionAccessWrapperUtils.convert(this.innards.subMap(fromKey, toKey));
    }

    /* (non-Javadoc)
     * @see java.util.SortedMap#tailMap(java.lang.Object)
     */
    @SuppressWarnings("unchecked")
    public SortedMap<K, V> tailMap(K fromKey) {
        return (SortedMap)SessionAccessWrapperUtils.convert(this.innards.tailMap(fromKey));
    }

}
