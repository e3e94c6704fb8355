package com.dralelor.beehive.orm.capi.common;

import java.util.Collection;
import java.util.Iterator;

/**
 * The result of a query: a collection of persistent objects.
 *
 * @param <T> the element class
 */
public interface ORMQueryCollection<T> extends Collection<T>
{
    /**
     * @return the first element, or null when the result is empty
     */
    T first();

    /**
     * Releases the result.
     */
    void close();

    /**
     * @return an iterator for a single pass over the result
     */
    Iterator<T> sequence();
}
