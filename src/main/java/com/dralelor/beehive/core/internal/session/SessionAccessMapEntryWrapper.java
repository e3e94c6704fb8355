/*
 * Wraps one Map.Entry so that its key, its value and the old value returned by setValue each pass
 * through SessionAccessWrapperUtils.convert, while the new value reaches the wrapped entry as
 * given.
 */
package com.dralelor.beehive.core.internal.session;

import java.util.Map;

public class SessionAccessMapEntryWrapper <K,V> implements Map.Entry<K, V>, ISessionAccessWrapper
{

    @SuppressWarnings("rawtypes")
    private Map.Entry innards;

    public SessionAccessMapEntryWrapper(Map.Entry<K, V> innards)
    {
        this.innards = innards;
    }

    @SuppressWarnings("unchecked")
    public K getKey() {
        return (K)SessionAccessWrapperUtils.convert(this.innards.getKey());
    }

    @SuppressWarnings("unchecked")
    public V getValue() {
        return (V)SessionAccessWrapperUtils.convert(this.innards.getValue());
    }

    @SuppressWarnings("unchecked")
    public V setValue(V value) {
        return (V)SessionAccessWrapperUtils.convert(this.innards.setValue(value));
    }
}
