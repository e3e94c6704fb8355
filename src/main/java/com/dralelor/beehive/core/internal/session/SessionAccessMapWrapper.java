/*
 * Presents a Map whose looked-up, removed and replaced values and whose key, value and entry views
 * are returned through SessionAccessWrapperUtils.convert. Keys, values and maps passed in go to
 * the wrapped map unchanged, so lookups use the caller's key objects directly.
 */
package com.dralelor.beehive.core.internal.session;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class SessionAccessMapWrapper<K, V> implements ISessionAccessWrapper, Map<K, V>
{
    private Map<K, V> innards;

    public SessionAccessMapWrapper(Map<K, V> innards)
    {
        this.innards = innards;
    }

    public void clear() {
        this.innards.clear();
    }

    public boolean containsKey(Object key) {
        return this.innards.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return this.innards.containsValue(value);
    }

    @SuppressWarnings("unchecked")
    public Set<Map.Entry<K, V>> entrySet() {
        // The entry set comes back in a set wrapper; an entry is turned into a Map.Entry wrapper
        // only where something calls convert on it, such as that wrapper's toArray.
        return (Set)SessionAccessWrapperUtils.convert(this.innards.entrySet());
    }

    @SuppressWarnings("unchecked")
    public V get(Object key) {
        // A missing key and a key mapped to null both give null here, and convert returns null
        // unchanged.
        V inner = this.innards.get(key);

        return (V)SessionAccessWrapperUtils.convert(inner);
    }

    public boolean isEmpty() {
        return this.innards.isEmpty();
    }

    @SuppressWarnings("unchecked")
    public Set<K> keySet() {
        return (Set)SessionAccessWrapperUtils.convert(this.innards.keySet());
    }

    @SuppressWarnings("unchecked")
    public V put(K key, V value) {
        return (V)SessionAccessWrapperUtils.convert(this.innards.put(key, value));
    }

    public void putAll(Map<? extends K, ? extends V> t) {
        this.innards.putAll(t);
    }

    @SuppressWarnings("unchecked")
    public V remove(Object key) {
        return (V)SessionAccessWrapperUtils.convert(this.innards.remove(key));
    }

    public int size() {
        return this.innards.size();
    }

    @SuppressWarnings("unchecked")
    public Collection<V> values() {
        return (Collection)SessionAccessWrapperUtils.convert(this.innards.values());
    }
}
