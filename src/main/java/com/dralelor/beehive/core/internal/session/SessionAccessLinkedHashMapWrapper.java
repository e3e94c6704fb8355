/*
 * Presents an existing LinkedHashMap as a LinkedHashMap while delegating to it. Values read out
 * pass through SessionAccessWrapperUtils.convert: those from get, put, remove, putIfAbsent and
 * merge, from the keySet, values and entrySet views, and from forEach. Values stored go in
 * unconverted. Iteration order is that of the wrapped map, and the inherited map this class
 * extends is created empty and is not used by these methods.
 */
package com.dralelor.beehive.core.internal.session;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

public class SessionAccessLinkedHashMapWrapper<K, V> extends LinkedHashMap<K, V> implements ISessionAccessWrapper
{
    private LinkedHashMap<K, V> innards;

    public SessionAccessLinkedHashMapWrapper(LinkedHashMap<K, V> innards)
    {
        this.innards = innards;
    }

    public void clear()
    {
        this.innards.clear();
    }

    public boolean containsKey(Object key)
    {
        return this.innards.containsKey(key);
    }

    public boolean containsValue(Object value)
    {
        return this.innards.containsValue(value);
    }

    /**
     * Returns the wrapped map's own clone: a plain LinkedHashMap that is not wrapped.
     */
    public Object clone()
    {
        return this.innards.clone();
    }

    public Set<Map.Entry<K, V>> entrySet()
    {
        return (Set<Map.Entry<K, V>>)SessionAccessWrapperUtils.convert(this.innards.entrySet());
    }

    public V get(Object key)
    {
        V inner = this.innards.get(key);
        return (V)SessionAccessWrapperUtils.convert(inner);
    }

    public boolean isEmpty()
    {
        return this.innards.isEmpty();
    }

    public Set<K> keySet()
    {
        return (Set<K>)SessionAccessWrapperUtils.convert(this.innards.keySet());
    }

    public V put(K key, V value)
    {
        return (V)SessionAccessWrapperUtils.convert(this.innards.put(key, value));
    }

    public void putAll(Map<? extends K, ? extends V> t)
    {
        this.innards.putAll(t);
    }

    public V remove(Object key)
    {
        return (V)SessionAccessWrapperUtils.convert(this.innards.remove(key));
    }

    public int size()
    {
        return this.innards.size();
    }

    public Collection<V> values()
    {
        return (Collection<V>)SessionAccessWrapperUtils.convert(this.innards.values());
    }

    public V getOrDefault(Object key, V defaultValue)
    {
        // Looks the key up twice. When the key is present, even with a null value, the result
        // comes from get and is converted; otherwise defaultValue is returned as given, whereas
        // SessionAccessHashMapWrapper converts the default too.
        return this.innards.containsKey(key) ? get(key) : defaultValue;
    }

    public void forEach(BiConsumer<? super K, ? super V> action)
    {
        this.innards.forEach((k, v) -> action.accept(k, (V)SessionAccessWrapperUtils.convert(v)));
    }

    public V putIfAbsent(K key, V value)
    {
        return (V)SessionAccessWrapperUtils.convert(this.innards.putIfAbsent(key, value));
    }

    public V merge(K key, V value, BiFunction<? super V, ? super V, ? extends V> remappingFunction)
    {
        // The remapping function sees the stored value; only the result returned here is
        // converted.
        return (V)SessionAccessWrapperUtils.convert(this.innards.merge(key, value, remappingFunction));
    }
}
