package com.dralelor.beehive.core.internal.jdbc;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A set that holds its elements weakly: an element that is no longer used anywhere else drops
 * out of the set. Used to track the open cursors of a thread without keeping them alive.
 *
 * @param <E> the element type
 */
public class WeakHashSet<E> extends AbstractSet<E>
{
    private final Map<E, Boolean> map = new WeakHashMap<E, Boolean>();

    @Override
    public boolean add(E element)
    {
        // Every value is Boolean.TRUE, so a null previous value means the element was not in the
        // set before.
        return map.put(element, Boolean.TRUE) == null;
    }

    @Override
    public boolean remove(Object element)
    {
        return map.remove(element) != null;
    }

    @Override
    public boolean contains(Object element)
    {
        return map.containsKey(element);
    }

    @Override
    public Iterator<E> iterator()
    {
        return map.keySet().iterator();
    }

    @Override
    public int size()
    {
        // The count can drop between calls without any remove, because entries whose keys were
        // collected are cleared.
        return map.size();
    }

    @Override
    public void clear()
    {
        map.clear();
    }
}
