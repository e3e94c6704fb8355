package com.dralelor.beehive.orm.internal.engine;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.List;

import com.dralelor.beehive.orm.capi.common.ORMQueryCollection;

/**
 * A query result read completely from its result set.
 *
 * @param <T> the element class
 */
public class ORMQueryResult<T> extends AbstractCollection<T> implements ORMQueryCollection<T>
{
    /**
     * The given list is used as it is, without a copy; close() therefore clears the caller's list
     * too.
     */
    private final List<T> elements;

    /**
     * Creates the result.
     *
     * @param elements the objects read
     */
    public ORMQueryResult(List<T> elements)
    {
        this.elements = elements;
    }

    @Override
    public T first()
    {
        return elements.isEmpty() ? null : elements.get(0);
    }

    @Override
    public void close()
    {
        // After close the result is empty: size() is 0, first() is null and iteration yields
        // nothing.
        elements.clear();
    }

    @Override
    public Iterator<T> sequence()
    {
        return elements.iterator();
    }

    @Override
    public Iterator<T> iterator()
    {
        return elements.iterator();
    }

    @Override
    public int size()
    {
        return elements.size();
    }
}
