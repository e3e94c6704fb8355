/*
 * Presents an existing HashMap as a HashMap while delegating to it. Values pass through
 * SessionAccessWrapperUtils.convert when they come out of get, put, remove, getOrDefault,
 * putIfAbsent, the compute and merge methods and replace(key, value); the same applies to the
 * keySet, values and entrySet views and to the values given to forEach. Keys and values going in
 * are stored as given. The HashMap this class inherits is created empty and is not touched by
 * these methods, so the contents live only in the wrapped map and are shared with any other holder
 * of it.
 */
package com.dralelor.beehive.core.internal.session;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

public class SessionAccessHashMapWrapper<K, V> extends HashMap<K, V> implements ISessionAccessWrapper
{
    private HashMap<K, V> innards;

    public SessionAccessHashMapWrapper(HashMap<K, V> innards)
    {
        this.innards = innards;
    }

    public void clear()
    {
        this.innards.clear();
    }

    public Object clone()
    {
        // Returns the wrapped map's own clone: a plain HashMap whose values are not converted on
        // access.
        return this.innards.clone();
    }

    public boolean containsKey(Object key)
    {
        return this.innards.containsKey(key);
    }

    public boolean containsValue(Object value)
    {
        return this.innards.containsValue(value);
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

    public void putAll(Map<? extends K, ? extends V> m)
    {
        // Stores the given values unconverted, like put.
        this.innards.putAll(m);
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
        // When the key is absent, the default value itself goes through convert before being
        // returned.
        return (V)SessionAccessWrapperUtils.convert(this.innards.getOrDefault(key, defaultValue));
    }

    public V putIfAbsent(K key, V value)
    {
        return (V)SessionAccessWrapperUtils.convert(this.innards.putIfAbsent(key, value));
    }

    public void forEach(BiConsumer<? super K, ? super V> action)
    {
        this.innards.forEach((k, v) -> action.accept(k, (V)SessionAccessWrapperUtils.convert(v)));
    }

    /**
     * The remapping function sees the stored, unconverted value; only the result handed back to
     * the caller is converted, as in computeIfPresent and merge below.
     */
    public V compute(K key, BiFunction<? super K, ? super V, ? extends V> remappingFunction)
    {
        return (V)SessionAccessWrapperUtils.convert(this.innards.compute(key, remappingFunction));
    }

    public V computeIfAbsent(K key, Function<? super K, ? extends V> mappingFunction)
    {
        return (V)SessionAccessWrapperUtils.convert(this.innards.computeIfAbsent(key, mappingFunction));
    }

    public V computeIfPresent(K key, BiFunction<? super K, ? super V, ? extends V> remappingFunction)
    {
        return (V)SessionAccessWrapperUtils.convert(this.innards.computeIfPresent(key, remappingFunction));
    }

    public V merge(K key, V value, BiFunction<? super V, ? super V, ? extends V> remappingFunction)
    {
        return (V)SessionAccessWrapperUtils.convert(this.innards.merge(key, value, remappingFunction));
    }

    public V replace(K key, V value)
    {
        return (V)SessionAccessWrapperUtils.convert(this.innards.replace(key, value));
    }

    public boolean replace(K key, V oldValue, V newValue)
    {
        // Compares oldValue with the stored value, not with a converted one.
        return this.innards.replace(key, oldValue, newValue);
    }

    public void replaceAll(BiFunction<? super K, ? super V, ? extends V> function)
    {
        // The function receives stored values unconverted, unlike the values given to forEach.
        this.innards.replaceAll(function);
    }

    public boolean remove(Object key, Object value)
    {
        return this.innards.remove(key, value);
    }
}
